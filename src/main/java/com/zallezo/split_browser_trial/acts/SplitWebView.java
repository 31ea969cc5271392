/*
 * Browser pane that configures a WebView for one tab and routes its page events to the owning
 * MainAct, taken from the constructor's context. The chrome client reports progress, titles,
 * icons, new windows, fullscreen video and location prompts. The view client records each finished
 * page in HistoryManager and passes auth, SSL and URL changes to the activity. The flags
 * titleSaved and faviconSaved are cleared in onPageStarted, set by the title and icon callbacks,
 * and read in onPageFinished to choose a history call. loadUrl sends app links and media files
 * elsewhere and loads everything else after a network check.
 */
package com.zallezo.split_browser_trial.acts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zallezo.split_browser_trial.AppUtils;
import com.zallezo.split_browser_trial.HistoryManager;
import com.zallezo.split_browser_trial.R;

import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SplitWebView extends WebView {

    /**
     * True once HistoryManager accepted an icon for the page now loading. It is cleared at each
     * page start.
     */
    private boolean faviconSaved;
    /**
     * The title counterpart of faviconSaved. Together the two flags pick the addVisit variant used
     * when the page finishes.
     */
    private boolean titleSaved;
    private MainAct activity;

    public SplitWebView(Context context) {
        super(context);
        configure(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configure(Context context) {
        // Every callback below reaches the activity through this field, so the context given to
        // the constructor must be a MainAct.
        activity = (MainAct) context;

        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setBuiltInZoomControls(true);
        // These three stored preferences default to off when unset.
        getSettings().setDisplayZoomControls(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ZOOM_BTNS", false));
        getSettings().setSaveFormData(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("SAVE_FORM", false));
        getSettings().setSavePassword(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("SAVE_PWD", false));
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setPluginState(WebSettings.PluginState.ON);
        getSettings().setGeolocationEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setSupportMultipleWindows(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setAppCachePath(activity.getCacheDir().getPath());
        // The application cache is capped at 5 * 1024 * 1024 = 5,242,880 bytes and kept in the
        // app's cache directory.
        getSettings().setAppCacheMaxSize(5 * 1024 * 1024);

        getSettings().setDatabaseEnabled(true);
        // Web database storage goes into a storage_api folder under the app's files directory.
        getSettings().setDatabasePath(activity.getFilesDir().getPath() + "/storage_api");

        setWebChromeClient(new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                return LayoutInflater.from(activity).inflate(R.layout.prog_lyt, null);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // A page's request for a new window is served by a background tab from the
                // activity. The new view is placed in the transport and the message is sent so
                // WebView loads into it. Returning true tells WebView the window was created.
                WebView newWebView = activity.createBackgroundTab();
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // OK, Cancel and dismissing the dialog each answer the callback, so every way of
                // closing it gives WebView an answer. The final false means the choice is not
                // retained.
                new AlertDialog.Builder(activity)
                        .setTitle(origin)
                        .setMessage("This site wants to use your location.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }

            @Override
            public void onHideCustomView() {
                activity.closeFullscreenVideos();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is reported by view id so the activity can tell which pane it belongs
                // to.
                activity.updateProgress(view.getId(), newProgress);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                // Records whether HistoryManager stored the icon under the current URL, for
                // onPageFinished to read later.
                faviconSaved = HistoryManager.getInstance().updateIcon(view.getUrl(), icon);
                activity.onPageUpdated(view);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleSaved = HistoryManager.getInstance().updateTitle(view.getUrl(), title);
                activity.refreshTabLists();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // This view's own id, not the callback's view, tells the activity which pane is
                // going fullscreen.
                activity.showFullscreenVideo(getId(), view, callback);
            }
        });

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Picks one of four history calls from the two flags. For example, a saved title
                // with no saved icon leads to addVisitWithTitle.
                if (titleSaved && faviconSaved) {
                    HistoryManager.getInstance().addVisitWithTitleAndIcon(url, view.getTitle(), view.getFavicon());
                } else if (titleSaved) {
                    HistoryManager.getInstance().addVisitWithTitle(url, view.getTitle());
                } else if (faviconSaved) {
                    HistoryManager.getInstance().addVisitWithIcon(url, view.getFavicon());
                } else {
                    HistoryManager.getInstance().addVisit(url);
                }
                activity.onUrlChanged(view.getId(), url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Both flags are cleared so that values from the previous page cannot leak into
                // this page's history entry.
                titleSaved = faviconSaved = false;
                activity.onUrlChanged(view.getId(), url);
                activity.resetFavicon(view.getId());
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                activity.showHttpAuth(handler, host, realm);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The decision on the SSL error is left to the activity, keyed by this pane's id.
                activity.showSslWarning(view.getId(), handler);
            }

            // Returning null always leaves loading to WebView. The extra thread sends its own GET
            // so this callback is not held up, and showCastPrompt is called on that thread, not
            // the UI thread.
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                // Checks in the background whether the requested resource is a video
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && activity.castManager.isMediaPlayerReady()) {
                    // This runs only on KitKat or later while the cast manager reports its media
                    // player ready; otherwise the request passes through untouched.
                    new Thread() {
                        @Override
                        public void run() {
                            HttpClient httpClient = new DefaultHttpClient();
                            try {
                                HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
                                HttpEntity httpEntity = httpResponse.getEntity();
                                if (httpEntity != null) {
                                    if (httpEntity.getContentType() != null && httpEntity.getContentType().getValue() != null) {
                                        // Matches "video" anywhere in the lower-cased
                                        // Content-Type, for example video/mp4. A missing entity or
                                        // header, or any exception, ends the thread quietly, and
                                        // the connection manager is shut down in every case.
                                        if (httpEntity.getContentType().getValue().toLowerCase(Locale.US).contains("video")) {
                                            activity.showCastPrompt(view, url);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // no-op
                            } finally {
                                httpClient.getConnectionManager().shutdown();
                            }
                        }
                    }.start();
                }
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link tapped while imageLongPress is set is stored in linkUrl and the flag is
                // cleared, with no load. Otherwise the URL goes through this class's loadUrl, so
                // its app, media and network handling apply. Returning true in both cases stops
                // WebView from loading the URL itself.
                if (activity.imageLongPress) {
                    activity.linkUrl = url;
                    activity.imageLongPress = false;
                } else {
                    loadUrl(url);
                }
                return true;
            }
        });

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        // Both down and up mark this pane active, store the touch point on the
                        // activity and request focus. Returning false lets WebView still receive
                        // the event.
                        activity.setActivePane(v.getId());
                        activity.touchX = event.getX();
                        activity.touchY = event.getY();
                        v.requestFocus();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focus gained from any source, not only touch, also makes this pane the
                    // active one.
                    activity.setActivePane(v.getId());
                }
            }
        });

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Uses the same media pattern as loadUrl. A URL whose path ends in one of these
                // extensions, optionally followed by a query such as ".mp4?x=1", is opened as
                // media instead of being downloaded.
                if (url.toLowerCase(Locale.US).matches("^.*(\\.3gp|\\.mp4|\\.mpg|\\.mkv|\\.webm|\\.aac|\\.m4a|\\.mp3|\\.ts|\\.flac|\\.mid|\\.xmf|\\.mxmf|\\.rtttl|\\.rtx|\\.ota|\\.imy|\\.ogg|\\.wav)(\\?.*|$)")) {
                    activity.openVideo(getId(), url);
                } else {
                    AppUtils appUtils = new AppUtils();
                    String fileName = appUtils.getFileName(url);
                    String headerFilename = appUtils.getQueryValue(contentDisposition);
                    // When getQueryValue returns a value from the Content-Disposition text, it
                    // replaces the name getFileName took from the URL.
                    fileName = headerFilename == null ? fileName : headerFilename;
                    activity.onDownloadRequested(url, fileName, contentLength);
                }
            }
        });
    }

    /**
     * Sets the desktop mode user agent if enabled and the default zoom level
     */
    public void applyUserAgentAndZoom() {
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("DESKTOP_MODE", false)) {
            getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; Intel Mac OS X 10.6; rv:7.0.1) Gecko/20100101 Chrome/28.0.1468.0");
        } else {
            // Null restores WebView's default user agent.
            getSettings().setUserAgentString(null);
        }
        // The stored value must be an exact ZoomDensity constant name such as FAR, MEDIUM or
        // CLOSE; any other value makes valueOf throw IllegalArgumentException. When unset, the
        // default is MEDIUM.
        getSettings().setDefaultZoom(WebSettings.ZoomDensity.valueOf(PreferenceManager.getDefaultSharedPreferences(activity).getString("ZOOM_OUT_LEVEL", "MEDIUM")));
    }

    /**
     * Starts an app based on the intent action and URI passed
     *
     * @param intent the intent action
     * @param uri    the URI to view
     */
    protected void startApp(String intent, String uri) {
        try {
            // Any failure, including no app being able to handle the intent, is logged and shown
            // as a short toast instead of propagating.
            activity.startActivity(new Intent(intent, Uri.parse(uri)));
        } catch (Exception e) {
            Log.e("SPLIT_BRO_TRIAL", "SplitWebView.startApp ERROR!", e);
            Toast.makeText(activity, R.string.no_app, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getTitle() {
        // A page with no title yet reports the new-tab label instead, so callers such as the tab
        // list never get null here.
        return (super.getTitle() == null) ? activity.getString(R.string.new_tab) : super.getTitle();
    }

    @Override
    public void loadUrl(String url) {
        // A null URL is ignored. Every other URL first reapplies the user agent and zoom from
        // preferences, so preference changes take effect on the next load.
        if (url == null) {
            return;
        }
        applyUserAgentAndZoom();
        if (url.startsWith("file:///android_asset") || "about:blank".equals(url)) {
            // Bundled and blank pages need no network check.
            super.loadUrl(url);
        } else if (url.toLowerCase(Locale.US).matches("^(vnd.youtube:|mailto:|market:|tel:|geo:).*")) {
            // The scheme test is case-insensitive, so a URL such as TEL: or market: is handed to
            // an external app through ACTION_VIEW and is never loaded in this view.
            startApp(Intent.ACTION_VIEW, url);
        } else if (url.toLowerCase(Locale.US).matches("^.*(\\.3gp|\\.mp4|\\.mpg|\\.mkv|\\.webm|\\.aac|\\.m4a|\\.mp3|\\.ts|\\.flac|\\.mid|\\.xmf|\\.mxmf|\\.rtttl|\\.rtx|\\.ota|\\.imy|\\.ogg|\\.wav)(\\?.*|$)")) {
            // Media URLs go to the activity's player for this pane instead of being loaded as a
            // page.
            activity.openVideo(getId(), url);
        } else {
            // checkNetwork runs only for URLs this view actually loads, and always before
            // super.loadUrl.
            activity.checkNetwork();
            super.loadUrl(url);
        }
    }
}
