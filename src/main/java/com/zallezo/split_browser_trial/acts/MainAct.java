/*
 * Runs a two-pane web browser: two WebViews sit side by side or stacked, split by a draggable bar,
 * and each pane can also show bookmarks, a tab list, a notepad or a video, plus a remote-control
 * pane for a Cast media session. loadLayoutForOrientation and initViews build the screen. The
 * WebViews and notepads are created once and, on rotation, detachViews and rebuildLayout move them
 * into the new layout. The global layout listener caches the browser's screen position;
 * positionSplitBar turns splitRatio into touch coordinates for moveSplitBar, which calls
 * setSplitBarPosition to store the ratio back. Pages not shown in a pane wait in the shared tabs
 * list, and the two panes are found by view ids 3201 and 3202 throughout. A background thread
 * refreshes the cast controls every second on the UI thread, while AsyncTasks read and write
 * bookmarks through DbBookmark and reload them into one shared list.
 */
package com.zallezo.split_browser_trial.acts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.MediaRouteButton;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zallezo.split_browser_trial.App;
import com.zallezo.split_browser_trial.AppUtils;
import com.zallezo.split_browser_trial.CastManager;
import com.zallezo.split_browser_trial.CastService;
import com.zallezo.split_browser_trial.HistoryManager;
import com.zallezo.split_browser_trial.PageItem;
import com.zallezo.split_browser_trial.R;
import com.zallezo.split_browser_trial.TrialService;
import com.zallezo.split_browser_trial.acts.cast.CastDialogFactory;
import com.zallezo.split_browser_trial.db.DbBookmark;
import com.raldavia.sdk.core.manager.MultiWindowManager;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MainAct extends FragmentActivity implements View.OnTouchListener {
	// Views
	public SplitWebView webView1;
	/**
	 * Page shown in the second pane, given id 3202 whenever it is placed there.
	 */
	public SplitWebView webView2;
	private AutoCompleteTextView addressBar1;
	private AutoCompleteTextView addressBar2;
	private View backButton1;
	private View forwardButton1;
	private View refreshButton1;
	private View tabsButton1;
	private View optionsButton1;
	private View anchor1;
	private View header1;
	private View toolBar1;
	private View bottomToolBar1;
	private View portToolBar1;
	private View topToolBar1;
	private ViewGroup webFrame1;
	private ViewGroup padFrame1;
	private ViewGroup videoFrame1;
	private View webPane1;
	private View newTabPane1;
	private View bookmarkPane1;
	private View tabPane1;
	/**
	 * Created once in initWebViews and re-added to padFrame1 on every rebuild; its tag "SHOWN"
	 * records that the notepad pane is open, so restorePanes can reopen it after rotation.
	 */
	private LinedEditText notePad1;
	private ListView bookmarkList1;
	private ListView tabList1;
	private ProgressBar progressBar1;
	private ImageView splitBar1;
	private View backButton2;
	private View forwardButton2;
	private View refreshButton2;
	private View tabsButton2;
	private View optionsButton2;
	private View anchor2;
	private View header2;
	private View toolBar2;
	private View bottomToolBar2;
	private View portToolBar2;
	private View topToolBar2;
	private ViewGroup webFrame2;
	private ViewGroup padFrame2;
	private ViewGroup videoFrame2;
	private View webPane2;
	private View newTabPane2;
	private View bookmarkPane2;
	private View tabPane2;
	private LinedEditText notePad2;
	private ListView bookmarkList2;
	private ListView tabList2;
	private ProgressBar progressBar2;
	private ImageView splitBar2;
	/**
	 * Set by the padSave and padShare cases just before saveNotes or shareNotes; saveNotesFile
	 * runs later from a dialog button and writes whichever pad was set last.
	 */
	private LinedEditText activeNotePad;
	public MediaRouteButton castButton;
	private View remotePane;
	private MediaRouteButton remoteCastButton;
	private View remoteTool;
	private View remoteButtons;
	private View remotePlayerBox;
	private View remoteTitleBox;
	private TextView remotePlayerText;
	private ImageView remoteFavicon;
	private TextView remoteTitleText;
	private ImageView speakerIcon;
	private SeekBar volumeSeekBar;
	private View muteButton;
	private CheckBox useVolumeKeysBox;
	private View playButton;
	private View stopButton;
	private View rewindButton;
	private View fastForwardButton;
	private TextView seekPositionText;
	private TextView seekMaxText;
	private SeekBar positionSeekBar;
	/**
	 * View currently placed in a video frame: either the layout inflated by playVideo or the
	 * custom view passed to showFullscreenVideo; removeFullscreenVideos keeps it for a rebuild,
	 * closeFullscreenVideos drops it.
	 */
	private View fullscreenView = null;
	/**
	 * Callback from WebChromeClient for a custom fullscreen view; invoked once when the view is
	 * closed or removed, then set to null so it is not called twice.
	 */
	private WebChromeClient.CustomViewCallback fullscreenCallback = null;
	private VideoView videoView = null;
	// UI stuff
	private int splitBarSize;
	private PopupMenu optionsMenu1;
	private PopupMenu optionsMenu2;
	private boolean layoutReady;
	/**
	 * Split bar position as a fraction of the browser's height (portrait) or width (landscape); 0
	 * means no position yet, and positionSplitBar then centres the bar.
	 */
	public float splitRatio;
	private int lastBrowserLeft;
	private int lastBrowserTop;
	private int lastBrowserWidth;
	private int lastBrowserHeight;
	private View browserLayout;
	/**
	 * When false, getBrowserHeight measures from browserTop down to the bottom of the screen
	 * instead of using the layout's own height.
	 */
	private boolean appOnTop;
	private int screenHeight;
	private int browserLeft;
	private int browserTop;
	private boolean bookmarkPanelOpen1;
	private boolean bookmarkPanelOpen2;
	private boolean tabPanelOpen1;
	private boolean tabPanelOpen2;
	/**
	 * Persisted as "ROTATED"; when true, isPortrait reports the opposite of the device
	 * orientation, so the panes are laid out crosswise.
	 */
	private boolean rotated;
	/**
	 * Set to true by onCreateContextMenu when the long-pressed item is an image inside a link.
	 */
	public boolean imageLongPress;
	private MultiWindowManager taskMonitor;
	// Dynamic stuff
	private AlertDialog currentDialog;
	/**
	 * Set by rebuildLayout so the layout listener positions the bar once the new layout has real
	 * sizes.
	 */
	private boolean pendingRelayout;
	/**
	 * Pages not shown in either pane. The same list is handed to App.tabs and to both TabAdapters,
	 * so each change here is followed by notifyDataSetChanged on both adapters.
	 */
	private List<SplitWebView> tabs = new ArrayList<SplitWebView>();
	/**
	 * URL of an HTML5 video read through reflection in extractHtml5Video; when still set during a
	 * rebuild, restorePanes replays it in a native VideoView.
	 */
	private String videoUrl = null;
	private boolean videoAutoPlay;
	/**
	 * Playback position and play state saved by removeFullscreenVideos before a rebuild, read back
	 * by restorePanes.
	 */
	private int videoSeekPosition;
	/**
	 * Pane that held the video when it was saved: 1 or 2, with 0 after closeFullscreenVideos.
	 */
	private int videoPane;
	private App app;
	private int savedOrientation;
	/**
	 * True for three seconds after the first back press that had nothing else to do; a second
	 * press in that window exits.
	 */
	private boolean backPressedOnce;
	/**
	 * Link URL of the last long-pressed link or bookmark suggestion. Null after an image link, in
	 * which case the link menu items start a LinkerTask that waits for this field to become
	 * non-null.
	 */
	public String linkUrl;
	private String imageUrl;
	private AppUtils utils = new AppUtils();
	private List<PageItem> bookmarks = new ArrayList<PageItem>();
	private BookmarkAdapter bookmarkAdapter;
	/**
	 * Last touch coordinates, public so code outside this class can update them;
	 * onCreateContextMenu and LinkerTask replay a tap at this point.
	 */
	public float touchX, touchY;
	/**
	 * Index into tabs of the long-pressed tab row, taken from the row's tag; read by every tab
	 * context menu item.
	 */
	private int contextTabIndex;
	private SuggestAdapter dropAdapter1;
	private SuggestAdapter dropAdapter2;
	/**
	 * Suggestion item stored by showBookmarkContextMenu and copied into a new bookmark by the
	 * mnuAddBkDrop item.
	 */
	private PageItem selectedBookmark;
	/**
	 * Pane the user last acted on. Set by setActivePane and by the context menus; many actions use
	 * its id to pick "this" pane or "the other" pane.
	 */
	private SplitWebView currentWebView;
	private TabAdapter tabAdapter1;
	private TabAdapter tabAdapter2;
	protected CastManager castManager;
	private String castTitle = null;
	/**
	 * True while the remote pane is shown. It survives a rebuild, so restorePanes reopens the
	 * pane; it also gates refreshRemote and updateRemoteControls.
	 */
	private boolean remoteActive;
	/**
	 * Newest entry first, at most ten entries, stored in preferences as CLIP_0 to CLIP_9.
	 */
	private List<String> clipboardHistory = new ArrayList<String>();
	private ClipboardManager clipboardManager;
	private ClipboardManager.OnPrimaryClipChangedListener clipListener;
	// Cast stuff
	private String pageTitle;
	private Drawable pageFavicon;
	/**
	 * Polling thread started in initCast and interrupted in onDestroy.
	 */
	private Thread castUpdater = null;
	/**
	 * Media URL handed to the receiver by castCurrentMedia; refreshed from the cast manager while
	 * a media session exists.
	 */
	private String castMediaUrl = null;
	/**
	 * MediaPlayer of an HTML5 video read through reflection; removeFullscreenVideos uses it to
	 * save position and play state.
	 */
	private MediaPlayer html5Player = null;

	/**
	 * Registered on browserLayout in every initViews and removed in detachViews, so only one
	 * instance is attached to the current layout.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Update cached values of the positioning info
			int[] loc = new int[2];
			// Screen coordinates are used because the split bar's touch handler reads getRawX and
			// getRawY; moveSplitBar subtracts browserLeft and browserTop again.
			browserLayout.getLocationOnScreen(loc);
			browserLeft = loc[0];
			browserTop = loc[1];
			// The bar lies horizontally in portrait, so its height is its thickness there, and its
			// width in landscape.
			splitBarSize = (isPortrait()
					? splitBar1.getHeight()
					: splitBar1.getWidth());
			// Check if the position or size of the browser changed
			if (lastBrowserLeft != browserLeft || lastBrowserTop != browserTop || lastBrowserWidth != browserLayout.getWidth() ||
					lastBrowserHeight != browserLayout.getHeight()) {
				lastBrowserLeft = browserLeft;
				lastBrowserTop = browserTop;
				lastBrowserWidth = browserLayout.getWidth();
				lastBrowserHeight = browserLayout.getHeight();
				appOnTop = false;
				// Only on SDK 19 and lower, and only when the MultiWindowManager check passes, are the
				// task lists searched. Otherwise appOnTop stays false and the browser height is
				// taken down to the bottom of the screen.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && MultiWindowManager.isSupported(MainAct.this)) {
					// Look for this app on top of the multi-window task lists
					for (ActivityManager.RunningTaskInfo t : taskMonitor.getRunningTasks(4)) {
						// Compares the package of each task's top activity with this app's
						// package; the first match sets appOnTop and ends the loop.
						if (getComponentName().getPackageName().equals(t.topActivity.getPackageName())) {
							appOnTop = true;
							break;
						}
					}
					// Each later task list is searched only when the earlier ones found no match.
					if (!appOnTop) {
						for (ActivityManager.RunningTaskInfo t : taskMonitor.getRunningTasks(5)) {
							if (getComponentName().getPackageName().equals(t.topActivity.getPackageName())) {
								appOnTop = true;
								break;
							}
						}
					}
					if (!appOnTop) {
						for (ActivityManager.RunningTaskInfo t : taskMonitor.getRunningTasks(2)) {
							if (getComponentName().getPackageName().equals(t.topActivity.getPackageName())) {
								appOnTop = true;
								break;
							}
						}
					}
					if (!appOnTop) {
						for (ActivityManager.RunningTaskInfo t : taskMonitor.getRunningTasks(0)) {
							if (getComponentName().getPackageName().equals(t.topActivity.getPackageName())) {
								appOnTop = true;
								break;
							}
						}
					}
					if (!appOnTop) {
						for (ActivityManager.RunningTaskInfo t : taskMonitor.getRunningTasks(1)) {
							if (getComponentName().getPackageName().equals(t.topActivity.getPackageName())) {
								appOnTop = true;
								break;
							}
						}
					}
				}
				// With the app on top, the bar is placed again from the stored ratio; otherwise
				// only the toolbar visibility is recomputed from the bar's current margins.
				if (appOnTop) positionSplitBar();
				else updateToolVisibility();
				// After a rebuild the bar is positioned once here even when appOnTop is false, so
				// the new layout picks up the stored (and possibly mirrored) ratio.
				if (pendingRelayout) {
					positionSplitBar();
					pendingRelayout = false;
				}
			}
			// On the first layout after creation or after the rotate menu item, sizes exist for
			// the first time, so positionSplitBar can run.
			if (!layoutReady) {
				positionSplitBar();
				layoutReady = true;
				// handleIntent tags the bar "BAR_REDO!" when it moved it before layout. Example
				// with bar 20, browserLeft 0, browserTop 50, height 1000: moveSplitBar(40, 1010)
				// passes the portrait bounds 76 to 1024 and sets margins (20, 940).
				if ("BAR_REDO!".equals(splitBar1.getTag())) {
					moveSplitBar(
						browserLeft + (splitBarSize * 2),
						browserTop + getBrowserHeight() - (splitBarSize * 2));
					// Forces the remote tools visible again, since moving the bar close to an edge
					// may have hidden them.
					updateRemoteControls(true, true);
					splitBar1.setTag(null);
				}
			}
		}
	};

	/**
	 * Registered in onCreate for DownloadManager completion broadcasts and unregistered in
	 * onDestroy; each completed download offers to open the system download list.
	 */
	BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			showDialog(new AlertDialog.Builder(MainAct.this).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// When no activity handles the download list, startActivity throws; the
						// catch turns that into a toast.
						startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
					}
					catch (Exception e) {
						Log.e("SPLIT_BRO_TRIAL", "MainAct.dmCompleteRcvr.startActivity", e);
						Toast.makeText(MainAct.this, R.string.no_app, Toast.LENGTH_SHORT).show();
					}
				}
			}).setNegativeButton(R.string.no, null).setTitle(R.string.complete_title).setMessage(R.string.complete_msg).show());
		}
	};

	/* BASIC ACTIVITY LIFECYCLE --------------------------------------------------- */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();
		utils.checkPlayServices(this);
		// Read before loadLayoutForOrientation, because isPortrait and therefore the choice of
		// layout depend on it.
		rotated = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ROTATED", false);
		// initViews binds the cast buttons to castManager.routeSelector, so the cast manager must
		// exist first.
		initCast();// Init Cast API before loading views
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("HW_ACCEL_OFF_MODE", false)) getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);// Enable HW Accel
		// Publishes this activity through the App object.
		app.mainActivity = this;
		// Used by the layout listener to search the multi-window task lists.
		taskMonitor = new MultiWindowManager(this);
		// Must run before initViews, because initWebViews reads START_PG1 and START_PG2 for the
		// first pages.
		setDefaultPreferences();
		loadLayoutForOrientation();
		initViews();
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// Runs after initViews because it may load URLs into the WebViews, open the remote pane or
		// move the split bar.
		handleIntent(getIntent());
		// The service is stopped again in onDestroy; an intent carrying the EXPIRED extra is
		// handled in handleIntent.
		startService(new Intent(this, TrialService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on each resume until the EULA is accepted.
		showEulaIfNeeded();
		backPressedOnce = false;
		// Refreshes address bars, favicons, progress and navigation buttons, since pages may have
		// changed while the activity was paused.
		onUrlChanged(3201, webView1.getUrl());
		onUrlChanged(3202, webView2.getUrl());
		checkNetwork();
		// Records text copied elsewhere if it differs from the newest history entry.
		checkClipboard();
		// false: stops the foreground cast service if it runs and reconnects to the last saved
		// device.
		updateCastSession(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Persists the clipboard history before the activity may be killed.
		saveClipboardHistory();
		closeFullscreenVideos();
		// true: starts the cast service when media is loaded and saves the current device id.
		updateCastSession(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Route discovery callbacks are active only between onStart and onStop.
		castManager.mediaRouter.addCallback(castManager.routeSelector, castManager.routerCallback, 4);
	}

	@Override
	protected void onStop() {
		castManager.mediaRouter.removeCallback(castManager.routerCallback);
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// Interrupting wakes the poller from its sleep; the InterruptedException lands in its
		// catch, which breaks the loop.
		if (castUpdater != null) castUpdater.interrupt();
		try {
			// Stop and release WebViews
			webView1.getSettings().setBuiltInZoomControls(false);
			webView1.stopLoading();
			webView1.clearView();
			webView1.freeMemory();
			webFrame1.removeAllViews();
			webView1.destroy();
			webView2.getSettings().setBuiltInZoomControls(false);
			webView2.stopLoading();
			webView2.clearView();
			webView2.freeMemory();
			webFrame2.removeAllViews();
			webView2.destroy();
			// Background tabs are destroyed as well, since they are never attached to a frame.
			for (SplitWebView webView : tabs) {
				webView.freeMemory();
				webView.destroy();
			}
			// Matches the single listener added in loadClipboardHistory.
			clipboardManager.removePrimaryClipChangedListener(clipListener);
			unregisterReceiver(downloadReceiver);
			stopService(new Intent(this, TrialService.class));
		}
		catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "MainAct.onDestroy", e);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Each press takes only the first applicable step: close a video, hide the remote pane,
		// return from a side panel to the web pane, go back in history, then exit on a second
		// press.
		if (closeFullscreenVideos()) return;
		else if (hideRemotePane()) return;
		else if (currentWebView != null && currentWebView.getId() == 3201 && webPane1.getVisibility() == View.GONE) showMainPane1();
		else if (currentWebView != null && currentWebView.getId() == 3202 && webPane2.getVisibility() == View.GONE) showMainPane2();
		else if (currentWebView != null && currentWebView.canGoBack()) currentWebView.goBack();
		else if (backPressedOnce) {
			// Exiting clears cache, history and cookies only as far as the CLEAR_ preferences ask.
			clearPrivateData();
			super.onBackPressed();
		}
		else {
			// First press with nothing else to do only arms the exit and tells the user to press
			// again.
			backPressedOnce = true;
			Toast.makeText(this, R.string.press_again, Toast.LENGTH_SHORT).show();
			// Clears the flag after 3000 ms, so two presses further apart never exit.
			new Handler().postDelayed(
				new Runnable() {
					public void run() {
						backPressedOnce = false;
					}
				},
				3000);
		}
	}

	// Rebuild the layout only when the orientation really changed
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// When the orientation is unchanged (for example a keyboard change) the current views are
		// kept as they are.
		if (savedOrientation == newConfig.orientation) super.onConfigurationChanged(newConfig);
		else {
			// Views are detached before the new layout is loaded so the same WebViews and notepads
			// can be added to the new frames, since a view with a parent cannot be added
			// elsewhere.
			detachViews();
			super.onConfigurationChanged(newConfig);
			rebuildLayout();
		}
	}

	/* CONTAINERS AND MENUS --------------------------------------------------------- */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.mnuSettings: {
				startActivity(new Intent(this, SettingsAct.class));
				break;
			}
			case R.id.mnuExit: {
				// Clears private data before finishing, like the second back press.
				clearPrivateData();
				finish();
				break;
			}
		}
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		switch (e.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP: {
				// Volume keys drive the cast volume only with a media status and USE_VOL_KEYS set;
				// otherwise the break reaches the final return false, and only other keys are
				// passed to super.dispatchKeyEvent.
				if (e.getAction() == KeyEvent.ACTION_DOWN && castManager.hasMediaStatus() && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
					"USE_VOL_KEYS",
					false)) {
					// The value read from the player is raised by 0.05 and capped at 1; for
					// example 0.98 becomes 1.03 and is stored as 1.
					double currentVolume = castManager.mediaPlayer.b().g();
					currentVolume += 0.05;
					if (currentVolume > 1) currentVolume = 1;
					castManager.mediaPlayer.setStreamVolume(castManager.apiClient, currentVolume);
					return true;
				}
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				if (e.getAction() == KeyEvent.ACTION_DOWN && castManager.hasMediaStatus() && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
					"USE_VOL_KEYS",
					false)) {
					// Lowered by 0.05 and floored at 0; for example 0.02 becomes -0.03 and is
					// stored as 0.
					double currentVolume = castManager.mediaPlayer.b().g();
					currentVolume -= 0.05;
					if (currentVolume < 0) currentVolume = 0;
					castManager.mediaPlayer.setStreamVolume(castManager.apiClient, currentVolume);
					return true;
				}
				break;
			}
			default: {
				return super.dispatchKeyEvent(e);
			}
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only pages currently in a pane carry id 3201 or 3202; parked tabs have 3200 and get no
		// link or image menu.
		if (v.getId() == 3201 || v.getId() == 3202) {
			WebView.HitTestResult result = ((WebView) v).getHitTestResult();
			// For a plain link the hit-test extra is the link URL itself.
			if (result != null && result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
				currentWebView = (SplitWebView) v;
				linkUrl = result.getExtra();
				menu.setHeaderTitle(linkUrl);
				getMenuInflater().inflate(R.menu.ctx_link_menu, menu);
			}
			else if (result != null && result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
				// For an image inside a link the extra is the image URL and the link URL is
				// unknown, so linkUrl is cleared; link items then go through LinkerTask.
				currentWebView = (SplitWebView) v;
				imageUrl = result.getExtra();
				linkUrl = null;
				imageLongPress = true;
				// Simulate a tap at the last touch point
				MotionEvent downEvent = MotionEvent.obtain(
					SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis(),
					MotionEvent.ACTION_DOWN,
					touchX,
					touchY,
					0);
				// Each event is recycled after dispatch because MotionEvent.obtain hands out
				// pooled objects.
				currentWebView.dispatchTouchEvent(downEvent);
				downEvent.recycle();
				MotionEvent upEvent = MotionEvent.obtain(
					SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis(),
					MotionEvent.ACTION_UP,
					touchX,
					touchY,
					0);
				currentWebView.dispatchTouchEvent(upEvent);
				upEvent.recycle();
				menu.setHeaderTitle(R.string.link_img_opt);
				getMenuInflater().inflate(R.menu.ctx_img_link_menu, menu);
			}
			else if (result != null && result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
				// For a bare image, only imageUrl is set; linkUrl keeps its previous value.
				currentWebView = (SplitWebView) v;
				imageUrl = result.getExtra();
				menu.setHeaderTitle(imageUrl);
				getMenuInflater().inflate(R.menu.ctx_img_menu, menu);
			}
		}
		else if (v.getId() == R.id.back1 || v.getId() == R.id.fwd1) {
			// Long-pressing back or forward opens the page history of that pane instead of a menu.
			currentWebView = webView1;
			showTabHistory();
		}
		else if (v.getId() == R.id.back2 || v.getId() == R.id.fwd2) {
			currentWebView = webView2;
			showTabHistory();
		}
		else if (v.getId() == R.id.anchor1) {
			// anchor1's menu is opened by showBookmarkContextMenu, which sets linkUrl just before.
			menu.setHeaderTitle(linkUrl);
			getMenuInflater().inflate(R.menu.ctx_drop_menu, menu);
		}
		else if (v.getId() == R.id.bList1) {
			menu.setHeaderTitle(R.string.bkmarks);
			getMenuInflater().inflate(R.menu.ctx_bkmark1_menu, menu);
		}
		else if (v.getId() == R.id.bList2) {
			menu.setHeaderTitle(R.string.bkmarks);
			getMenuInflater().inflate(R.menu.ctx_bkmark2_menu, menu);
		}
		else if (v.getId() == R.id.lytTab1) {
			// The row's tag holds its index into tabs.
			contextTabIndex = (Integer) v.getTag();
			menu.setHeaderTitle(R.string.tabs);
			getMenuInflater().inflate(R.menu.ctx_tab1_menu, menu);
		}
		else if (v.getId() == R.id.lytTab2) {
			contextTabIndex = (Integer) v.getTag();
			menu.setHeaderTitle(R.string.tabs);
			getMenuInflater().inflate(R.menu.ctx_tab2_menu, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.mnuOpenBk1: {
				// The position indexes bookmarks directly, because both bookmark lists show the
				// same adapter over that list.
				int index = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
				webView1.loadUrl(bookmarks.get(index).getUrl());
				showMainPane1();
				break;
			}
			// "Other half" items target the opposite pane; closeFullscreenVideos empties both
			// video frames so the target web pane is visible.
			case R.id.mnuOpenOtherHalfBk1: {
				int index = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
				webView2.loadUrl(bookmarks.get(index).getUrl());
				closeFullscreenVideos();
				showMainPane2();
				break;
			}
			// openNewTab creates the page and swaps it into pane 3201; the page it replaces is
			// parked in tabs.
			case R.id.mnuOpenNewTabBk1: {
				int index = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
				openNewTab(3201, bookmarks.get(index).getUrl());
				showMainPane1();
				break;
			}
			case R.id.mnuOpenOtherHalfNewTabBk1: {
				int index = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
				openNewTab(3202, bookmarks.get(index).getUrl());
				closeFullscreenVideos();
				showMainPane2();
				break;
			}
			case R.id.mnuEditBk: {
				int index = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
				showBookmarkEditor(bookmarks.get(index));
				break;
			}
			case R.id.mnuDeleteBk: {
				int index = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
				new DeleteBookmarkTask().execute(bookmarks.get(index));
				break;
			}
			case R.id.mnuDeleteAllBk: {
				confirmDeleteAllBookmarks();
				break;
			}
			case R.id.mnuOpenBk2: {
				int index = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
				webView2.loadUrl(bookmarks.get(index).getUrl());
				showMainPane2();
				break;
			}
			case R.id.mnuOpenOtherHalfBk2: {
				int index = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
				webView1.loadUrl(bookmarks.get(index).getUrl());
				closeFullscreenVideos();
				showMainPane1();
				break;
			}
			case R.id.mnuOpenNewTabBk2: {
				int index = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
				openNewTab(3202, bookmarks.get(index).getUrl());
				showMainPane2();
				break;
			}
			case R.id.mnuOpenOtherHalfNewTabBk2: {
				int index = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
				openNewTab(3201, bookmarks.get(index).getUrl());
				closeFullscreenVideos();
				showMainPane1();
				break;
			}
			case R.id.mnuOpenOtherHalfLink: {
				// linkUrl is null after an image link; LinkerTask replays taps, then re-runs this
				// item by its id in onPostExecute.
				if (linkUrl == null) new LinkerTask().execute(item.getItemId());
				else {
					// The URL goes to the pane that is not currentWebView, and both panes are then
					// shown as web panes.
					closeFullscreenVideos();
					(currentWebView.getId() == 3201 ? webView2 : webView1).loadUrl(linkUrl);
					showMainPane1();
					showMainPane2();
				}
				break;
			}
			case R.id.mnuOpenNewTabLink: {
				if (linkUrl == null) new LinkerTask().execute(item.getItemId());
				else openNewTab(currentWebView.getId(), linkUrl);
				break;
			}
			case R.id.mnuOpenOtherHalfNewTabLink: {
				if (linkUrl == null) new LinkerTask().execute(item.getItemId());
				else {
					closeFullscreenVideos();
					openNewTab((currentWebView.getId() == 3201
							? 3202
							: 3201), linkUrl);
					showMainPane1();
					showMainPane2();
				}
				break;
			}
			case R.id.mnuCopyLink: {
				if (linkUrl == null) new LinkerTask().execute(item.getItemId());
				else {
					clipboardManager.setPrimaryClip(ClipData.newPlainText(getString(R.string.link), linkUrl));
					Toast.makeText(this, R.string.copied_link, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.mnuShareLink: {
				if (linkUrl == null) new LinkerTask().execute(item.getItemId());
				else try {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, linkUrl);
					startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
				}
				catch (Exception e) {
					Log.e("SPLIT_BRO_TRIAL", "MainAct.mnuShareLink.startActivity", e);
					Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.mnuDownloadLink: {
				if (linkUrl == null) new LinkerTask().execute(item.getItemId());
				else downloadLink(linkUrl);
				break;
			}
			case R.id.mnuAddBkDrop: {
				// A fresh PageItem is built from the selected suggestion instead of passing the
				// suggestion item itself to the editor.
				if (isBookmarked(linkUrl)) Toast.makeText(this, R.string.bk_exists, Toast.LENGTH_SHORT).show();
				else showBookmarkEditor(new PageItem(selectedBookmark.getTitle(), selectedBookmark.getUrl(), selectedBookmark.getIcon()));
				break;
			}
			case R.id.mnuBkmarkLink: {
				if (linkUrl == null) new LinkerTask().execute(item.getItemId());
				else if (isBookmarked(linkUrl)) Toast.makeText(this, R.string.bk_exists, Toast.LENGTH_SHORT).show();
				else showBookmarkEditor(new PageItem(null, linkUrl));
				break;
			}
			case R.id.mnuViewImg: {
				currentWebView.loadUrl(imageUrl);
				break;
			}
			case R.id.mnuViewOtherHalfImg: {
				closeFullscreenVideos();
				(currentWebView.getId() == 3201 ? webView2 : webView1).loadUrl(imageUrl);
				showMainPane1();
				showMainPane2();
				break;
			}
			case R.id.mnuViewNewTabImg: {
				openNewTab(currentWebView.getId(), imageUrl);
				break;
			}
			case R.id.mnuViewOtherHalfNewTabImg: {
				closeFullscreenVideos();
				openNewTab((currentWebView.getId() == 3201
						? 3202
						: 3201), imageUrl);
				showMainPane1();
				showMainPane2();
				break;
			}
			case R.id.mnuCopyImg: {
				clipboardManager.setPrimaryClip(ClipData.newPlainText(getString(R.string.link), imageUrl));
				Toast.makeText(this, R.string.copied_img, Toast.LENGTH_SHORT).show();
				break;
			}
			case R.id.mnuShareImg: {
				try {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, imageUrl);
					startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
				}
				catch (Exception e) {
					Log.e("SPLIT_BRO_TRIAL", "MainAct.mnuShareLink.startActivity", e);
					Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.mnuDownloadImg: {
				downloadLink(imageUrl);
				break;
			}
			case R.id.mnuWallImg: {
				// The image is fetched and set as wallpaper on a background thread, using
				// imageUrl.
				new SetWallpaperTask().execute();
				break;
			}
			case R.id.mnuOpenTab1: {
				// Open: the chosen tab enters the pane and the page that was there is parked in
				// tabs.
				swapTabIntoPane(3201, tabs.get(contextTabIndex));
				showMainPane1();
				break;
			}
			case R.id.mnuOpenOtherTab1: {
				swapTabIntoPane(3202, tabs.get(contextTabIndex));
				closeFullscreenVideos();
				showMainPane2();
				break;
			}
			case R.id.mnuReplaceTab1: {
				// Replace: the chosen tab enters the pane and the page that was there is destroyed
				// instead of parked.
				pullTabIntoPane(3201, tabs.get(contextTabIndex));
				showMainPane1();
				break;
			}
			case R.id.mnuReplaceOtherTab1: {
				pullTabIntoPane(3202, tabs.get(contextTabIndex));
				showMainPane2();
				break;
			}
			case R.id.mnuAddBkTab: {
				if (isBookmarked(tabs.get(contextTabIndex).getUrl())) Toast.makeText(this, R.string.bk_exists, Toast.LENGTH_SHORT).show();
				else showBookmarkEditor(new PageItem(
					tabs.get(contextTabIndex).getTitle(),
					tabs.get(contextTabIndex).getUrl(),
					tabs.get(contextTabIndex).getFavicon()));
				break;
			}
			case R.id.mnuCloseTab: {
				closeTab(contextTabIndex);
				break;
			}
			case R.id.mnuCloseAllTab: {
				// Parked tabs have id 3200, so releaseWebView destroys each one before the list is
				// cleared.
				for (SplitWebView webView : tabs) releaseWebView(webView);
				tabs.clear();
				updateTabButtons();
				tabAdapter1.notifyDataSetChanged();
				tabAdapter2.notifyDataSetChanged();
				break;
			}
			case R.id.mnuOpenTab2: {
				swapTabIntoPane(3202, tabs.get(contextTabIndex));
				showMainPane2();
				break;
			}
			case R.id.mnuOpenOtherTab2: {
				swapTabIntoPane(3201, tabs.get(contextTabIndex));
				closeFullscreenVideos();
				showMainPane1();
				break;
			}
			case R.id.mnuReplaceTab2: {
				pullTabIntoPane(3202, tabs.get(contextTabIndex));
				showMainPane2();
				break;
			}
			case R.id.mnuReplaceOtherTab2: {
				pullTabIntoPane(3201, tabs.get(contextTabIndex));
				showMainPane1();
				break;
			}
		}
		return true;
	}

	private void initOptionsMenus() {
		// One listener serves both popups; the option1 and option2 clicks call setActivePane
		// first, so currentWebView is the pane whose menu was opened.
		PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.mnuSettings: {
						startActivity(new Intent(MainAct.this, SettingsAct.class));
						break;
					}
					case R.id.mnuExit: {
						clearPrivateData();
						finish();
						break;
					}
					case R.id.mnuNewTab: {
						// The default must match the one written by setDefaultPreferences.
						openNewTab(
							currentWebView.getId(),
							PreferenceManager.getDefaultSharedPreferences(MainAct.this)
								.getString("NEW_TAB_PG", "http://www.yahoo.com"));
						break;
					}
					case R.id.mnuClipboard: {
						if (clipboardHistory.isEmpty()) Toast.makeText(MainAct.this, R.string.empty_clipboard, Toast.LENGTH_SHORT).show();
						else showClipboardDialog();
						break;
					}
					case R.id.mnuRotate: {
						rotated = !rotated;// Swap the orientation flag
						PreferenceManager.getDefaultSharedPreferences(MainAct.this).edit().putBoolean("ROTATED", rotated).commit();
						// The rotate item rebuilds in place, like an orientation change, using the
						// flipped flag.
						detachViews();
						rebuildLayout();
						// Cleared after the rebuild so the next layout pass positions the bar in
						// the new layout.
						layoutReady = false;
						break;
					}
					case R.id.mnuAddBk: {
						if (isBookmarked(currentWebView.getUrl())) Toast.makeText(MainAct.this, R.string.bk_exists, Toast.LENGTH_SHORT).show();
						else showBookmarkEditor(new PageItem(
							currentWebView.getTitle(),
							currentWebView.getUrl(),
							currentWebView.getFavicon()));
						break;
					}
					case R.id.mnuFindPg: {
						currentWebView.showFindDialog(null, false);
						break;
					}
					case R.id.mnuSharePg: {
						try {
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, currentWebView.getUrl());
							startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
						}
						catch (Exception e) {
							Log.e("SPLIT_BRO_TRIAL", "MainAct.mnuSharePg.startActivity", e);
							Toast.makeText(MainAct.this, R.string.no_app, Toast.LENGTH_SHORT).show();
						}
						break;
					}
					// Loads the current pane's URL into the other pane.
					case R.id.mnuCopyPg: {
						closeFullscreenVideos();
						(currentWebView.getId() == 3201
								? webView2
								: webView1).loadUrl(currentWebView.getUrl());
						showMainPane1();
						showMainPane2();
						break;
					}
					// Exchanges the two pages between panes; their ids are reassigned so every
					// id-based lookup follows the pane rather than the page.
					case R.id.mnuSwapHalves: {
						closeFullscreenVideos();
						SplitWebView tempPage = webView1;
						// Saved because a page with no URL yet is shown by the typed address
						// instead.
						String tempUrl = addressBar1.getText().toString();
						webFrame1.removeAllViews();
						webFrame2.removeAllViews();
						webView1 = webView2;
						webView1.setId(3201);
						webFrame1.addView(webView1);
						// When the moved page has no URL, the other pane's address text is carried
						// across.
						onUrlChanged(
							3201,
							(webView1.getUrl() == null
									? addressBar2.getText().toString()
									: webView1.getUrl()));
						webView2 = tempPage;
						webView2.setId(3202);
						webFrame2.addView(webView2);
						onUrlChanged(
							3202,
							(webView2.getUrl() == null
									? tempUrl
									: webView2.getUrl()));
						showMainPane1();
						showMainPane2();
						break;
					}
					case R.id.mnuTools: {
						showToolMenu();
						break;
					}
					case R.id.mnuHistory: {
						// The request code is matched in onActivityResult.
						startActivityForResult(new Intent(MainAct.this, HistoryAct.class), 15064);
						break;
					}
				}
				return true;
			}
		};
		optionsMenu1 = new PopupMenu(this, anchor1);
		optionsMenu1.getMenuInflater().inflate(R.menu.opt_menu, optionsMenu1.getMenu());
		optionsMenu1.setOnMenuItemClickListener(menuListener);
		optionsMenu2 = new PopupMenu(this, anchor2);
		optionsMenu2.getMenuInflater().inflate(R.menu.opt_menu, optionsMenu2.getMenu());
		optionsMenu2.setOnMenuItemClickListener(menuListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 15064: {
				// The extras are checked in order: HIST_URL loads into the current pane, HIST_1ST
				// into pane 1, HIST_2ND into pane 2; only the first present key is used.
				if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
					if (data.getExtras().get("HIST_URL") != null) currentWebView.loadUrl((String) data.getExtras().get("HIST_URL"));
					else if (data.getExtras().get("HIST_1ST") != null) webView1.loadUrl((String) data.getExtras().get("HIST_1ST"));
					else if (data.getExtras().get("HIST_2ND") != null) webView2.loadUrl((String) data.getExtras().get("HIST_2ND"));
				}
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Raw screen coordinates, matching browserLeft and browserTop cached from
		// getLocationOnScreen.
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		switch (event.getAction()) {
			// Both bar images switch to their pressed look together, as the bar is drawn in two
			// parts.
			case MotionEvent.ACTION_DOWN: {// Change image on press/release
				splitBar1.setImageResource((isPortrait()
						? R.drawable.bar1_port_pr
						: R.drawable.bar1_land_pr));
				splitBar2.setImageResource((isPortrait()
						? R.drawable.bar2_port_pr
						: R.drawable.bar2_land_pr));
				break;
			}
			case MotionEvent.ACTION_UP: {
				splitBar1.setImageResource((isPortrait()
						? R.drawable.bar1_port
						: R.drawable.bar1_land));
				splitBar2.setImageResource((isPortrait()
						? R.drawable.bar2_port
						: R.drawable.bar2_land));
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				moveSplitBar(x, y);
				break;
			}
		}
		// Consumes every event so the bar keeps receiving the MOVE events of the drag.
		return true;
	}

	/* MISCELLANEOUS ----------------------------------------------- */
	private void hideKeyboard(View view) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Picks the pane from the address bar's id, turns the text into a URL with buildUrl, loads it
	 * and hides the keyboard.
	 */
	private void loadAddressBarUrl(TextView addressBar) {
		(addressBar.getId() == R.id.adrs1 ? webView1 : webView2).loadUrl(buildUrl(addressBar.getText().toString()));
		hideKeyboard(addressBar);
	}

	// Turns the typed text into an URL or a search query
	private String buildUrl(String text) {
		// Text that already starts with http, https or file (in lower or upper case) is returned
		// unchanged.
		if (!text.matches("^(https?|HTTPS?|file|FILE):///?.*")) {
			if (text.matches("^[A-Za-z0-9-]+(\\.[A-Za-z0-9-:]+)+([/?].*)?$")) text = "http://" + text;
			else text = "http://www.google.com/search?nota=1&q=" + Uri.encode(text);
		}
		return text;
	}

	public void showBookmarkContextMenu(int targetPage, PageItem page) {
		// Stores the suggestion for mnuAddBkDrop, points currentWebView at the pane that asked,
		// then opens anchor1's context menu, which onCreateContextMenu fills with the drop menu.
		selectedBookmark = page;
		linkUrl = page.getUrl();
		currentWebView = (targetPage == 3201
				? webView1
				: webView2);
		anchor1.showContextMenu();
	}

	private void initCast() {
		// One CastManager instance is shared through the App object.
		app.castManager = CastManager.getInstance();
		castManager = app.castManager;
		castManager.setupCast(this);
		// The poller calls updateCast once a second until interrupted; any exception, including
		// the InterruptedException from sleep, breaks the loop, since catching that exception
		// clears the thread's interrupt flag.
		castUpdater = new Thread(
			new Runnable() {
				public void run() {
					while (!Thread.currentThread().isInterrupted()) {
						try {
							updateCast();
							Thread.sleep(1000);
						}
						catch (Exception e) {
							Log.e("SPLIT_BRO_TRIAL", "castUpdater interrupted: " + e);
							break;
						}
					}
				}
			});
		castUpdater.start();
	}

	public void updateCast() {
		// The work is posted to the UI thread because it changes views; the poller thread only
		// schedules it.
		runOnUiThread(
			new Runnable() {
				public void run() {
					try {
						updateCastButton();
						refreshRemote(false);
					}
					catch (Exception e) {
						Log.e("SPLIT_BRO_TRIAL", "updateCast.Exception: " + e);
					}
				}
			});
	}

	private void updateCastSession(boolean updateDeviceID) {
		// true is passed from onPause, false from onResume.
		if (updateDeviceID) {
			if (castManager.getMediaTitle() != null) {
				startCastService(castManager.getMediaTitle());
			}
			// Stores the value from castDevice.a(), or null when no device is connected, under
			// CAST_DEVICE_ID for the reconnect on resume.
			PreferenceManager.getDefaultSharedPreferences(this)
				.edit()
				.putString("CAST_DEVICE_ID", (castManager.castDevice != null
						? castManager.castDevice.a()
						: null))
				.commit();
		}
		else {
			// Close the foreground Cast service
			if (castManager.castServiceRunning) {
				stopService(new Intent(this, CastService.class));
				castManager.castServiceRunning = false;
			}
			// Reconnect to the last used device
			String lastDeviceID = PreferenceManager.getDefaultSharedPreferences(this).getString("CAST_DEVICE_ID", null);
			// Reconnects only when no device is connected now and an id was saved.
			if (castManager.castDevice == null && lastDeviceID != null) castManager.connectToRoute(lastDeviceID);
		}
	}

	/**
	 * Formats milliseconds as m:ss, or h:mm:ss from one hour up. Example: 3725000 gives 3725 s, 1
	 * h, 62 - 60 = 2 min, 3725 - 3720 = 5 s, so "1:02:05"; 65000 gives "1:05".
	 */
	private String formatTime(long millis) {
		String time = "";
		try {
			millis /= 1000;
			long hrs = TimeUnit.SECONDS.toHours(millis);
			long min = TimeUnit.SECONDS.toMinutes(millis) - (hrs * 60);
			// toSeconds returns its input here, so sec is the total seconds minus the whole
			// minutes.
			long sec = TimeUnit.SECONDS.toSeconds(millis) - (TimeUnit.SECONDS.toMinutes(millis) * 60);
			if (hrs == 0) time = String.format(Locale.US, "%d:%02d", min, sec);
			else time = String.format(Locale.US, "%d:%02d:%02d", hrs, min, sec);
		}
		catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "MainAct.doTime", e);
		}
		return time;
	}

	private void playVideo(int targetPage, String url, int startPosition, boolean playNow) {
		try {
			// Only one video is shown at a time, so any earlier one is closed first.
			closeFullscreenVideos();
			fullscreenView = LayoutInflater.from(this).inflate(R.layout.video_lyt, null);
			videoView = (VideoView) fullscreenView.findViewById(R.id.vdoView);
			// On prepare the loading text is hidden, and playback starts only if videoAutoPlay is
			// still true at that moment.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					fullscreenView.findViewById(R.id.msgLoad).setVisibility(View.GONE);
					if (videoAutoPlay) videoView.start();
				}
			});
			MediaController mediaController = new MediaController(this);
			mediaController.setAnchorView(videoView);
			videoView.setMediaController(mediaController);
			// Set before setVideoURI so the prepared listener sees the value.
			videoAutoPlay = playNow;
			videoView.setVideoURI(Uri.parse(url));
			// Seeking before preparation lets restorePanes resume at the saved position.
			if (startPosition > 0) videoView.seekTo(startPosition);
			showVideoPane(targetPage);
		}
		catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "MainAct.playVideo ERROR!", e);
		}
	}

	public void openVideo(int targetPage, String url) {
		// With a ready cast player the video is cast instead of played locally.
		if (castManager.isMediaPlayerReady()) castPage(targetPage, url);
		else playVideo(targetPage, url, 0, true);
	}

	private void showVideoPane(int targetPage) {
		// The target pane shows the video frame instead of its web pane, and the other pane is
		// forced back to its web pane.
		if (targetPage == 3201) {
			videoFrame1.addView(fullscreenView);
			videoFrame1.setVisibility(View.VISIBLE);
			webPane1.setVisibility(View.GONE);
			videoFrame2.setVisibility(View.GONE);
			webPane2.setVisibility(View.VISIBLE);
		}
		else {
			videoFrame2.addView(fullscreenView);
			videoFrame1.setVisibility(View.GONE);
			webPane1.setVisibility(View.VISIBLE);
			videoFrame2.setVisibility(View.VISIBLE);
			webPane2.setVisibility(View.GONE);
		}
	}

	private void initBookmarkAndTabLists() {
		// Bookmark list of panel #1 ----------------------------------------
		bookmarkAdapter = new BookmarkAdapter(this, R.layout.bkmark_list_itm, bookmarks);
		bookmarkList1 = (ListView) findViewById(R.id.bList1);
		// The empty view's text is set by LoadBookmarksTask to loading, empty or error.
		bookmarkList1.setEmptyView(findViewById(R.id.bkStatus1));
		// Both lists share one adapter over bookmarks, so a single notifyDataSetChanged refreshes
		// both.
		bookmarkList1.setAdapter(bookmarkAdapter);
		bookmarkList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				webView1.loadUrl(bookmarks.get(position).getUrl());
				showMainPane1();
			}
		});
		registerForContextMenu(bookmarkList1);
		// Bookmark list of panel #2 ----------------------------------------
		bookmarkList2 = (ListView) findViewById(R.id.bList2);
		bookmarkList2.setEmptyView(findViewById(R.id.bkStatus2));
		bookmarkList2.setAdapter(bookmarkAdapter);
		bookmarkList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				webView2.loadUrl(bookmarks.get(position).getUrl());
				showMainPane2();
			}
		});
		registerForContextMenu(bookmarkList2);
		// The list stays empty until the load finishes on the UI thread.
		new LoadBookmarksTask().execute();// Load the bookmarks from the database
		// Tab list of panel #1 ------------------------------------------
		tabList1 = (ListView) findViewById(R.id.tList1);
		tabList1.setEmptyView(findViewById(R.id.tbStatus1));
		// Both tab adapters share the tabs list and differ only in row layout and pane id.
		tabAdapter1 = new TabAdapter(this, R.layout.tab_list1_itm, tabs, 3201);
		tabList1.setAdapter(tabAdapter1);
		// Tab list of panel #2 ------------------------------------------
		tabList2 = (ListView) findViewById(R.id.tList2);
		tabList2.setEmptyView(findViewById(R.id.tbStatus2));
		tabAdapter2 = new TabAdapter(this, R.layout.tab_list2_itm, tabs, 3202);
		tabList2.setAdapter(tabAdapter2);
	}

	private void setDefaultPreferences() {
		// Each default is written only when the key is absent, so user choices are kept.
		if (PreferenceManager.getDefaultSharedPreferences(this).getString("START_PG1", null) == null) {
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("START_PG1", "http://www.youtube.com").commit();
		}
		if (PreferenceManager.getDefaultSharedPreferences(this).getString("START_PG2", null) == null) {
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("START_PG2", "http://www.google.com").commit();
		}
		if (PreferenceManager.getDefaultSharedPreferences(this).getString("NEW_TAB_PG", null) == null) {
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("NEW_TAB_PG", "http://www.yahoo.com").commit();
		}
		// Store the default only if the value is not set yet
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("WIDEN_ADRS", true) && !PreferenceManager.getDefaultSharedPreferences(this)
			.getBoolean("WIDEN_ADRS", false)) {
			// The condition is true only when the key is absent: absent gives true and not false;
			// stored true gives true and not true; stored false gives false.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("WIDEN_ADRS", true).commit();
		}
		if (PreferenceManager.getDefaultSharedPreferences(this).getString("ZOOM_OUT_LEVEL", null) == null) {
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("ZOOM_OUT_LEVEL", "MEDIUM").commit();
		}
	}

	private void loadLayoutForOrientation() {
		// Cached for getBrowserHeight when the app is not on top.
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Compared in onConfigurationChanged to tell a real orientation change from other changes.
		savedOrientation = getResources().getConfiguration().orientation;
		// isPortrait includes the rotated flag, so a landscape device with the flag set loads the
		// portrait layout.
		if (isPortrait()) setContentView(R.layout.main_act_port);
		else setContentView(R.layout.main_act_land);
	}

	@SuppressLint("NewApi")
	private void detachViews() {
		// The layout flips on rotation, so the ratio is mirrored
		if (remoteActive) splitRatio = 1f - splitRatio;
		// removeFullscreenVideos, unlike closeFullscreenVideos, keeps the video view and its saved
		// state so restorePanes can show it again in the new layout.
		removeFullscreenVideos();
		// Frames are emptied so the same WebViews and notepads can be added to the new layout's
		// frames.
		webFrame1.removeAllViews();
		webFrame2.removeAllViews();
		padFrame1.removeAllViews();
		padFrame2.removeAllViews();
		// The popups are anchored to views of the old layout; initOptionsMenus creates new ones.
		optionsMenu1.dismiss();
		optionsMenu2.dismiss();
		try {
			// removeGlobalOnLayoutListener is the older name of the same call below JELLY_BEAN.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) browserLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
			else browserLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		}
		catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "MainAct.onConfigurationChanged", e);
		}
	}

	private void rebuildLayout() {
		// Order matters: the new content view first, then the views are bound and the kept pages
		// attached, then the flag asks the layout listener to place the bar.
		loadLayoutForOrientation();
		initViews();
		// The bar cannot be positioned here because the new layout has no sizes yet.
		pendingRelayout = true;
	}

	private void positionSplitBar() {
		// Both coordinates come from the same ratio; moveSplitBar uses only y in portrait and only
		// x in landscape.
		int x, y;
		// Position the splitter at proportional ratio
		if (splitRatio != 0 && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("RESET_HALVES", false)) {
			x = browserLeft + (int)(splitRatio * browserLayout.getWidth());
			// Near either edge x is clamped just inside moveSplitBar's 1.4-bar bounds. Example:
			// width 1000, bar 20, ratio 0.02 gives 20 px, below 36, so x = browserLeft + 28 + 1,
			// one pixel past the lower bound.
			if (splitRatio < 0.05f || splitRatio * browserLayout.getWidth() < splitBarSize * 1.8) x = browserLeft +
					(int)(splitBarSize * 1.4) + 1;
			else if (splitRatio > 0.95f || (1 - splitRatio) * browserLayout.getWidth() < splitBarSize * 1.8) x = browserLeft +
					(int)(browserLayout.getWidth() - splitBarSize * 1.4) - 1;
			// Example: height 800, ratio 0.5 gives y = browserTop + 400; the same edge clamping
			// follows with a 1.3-bar margin.
			y = browserTop + (int)(splitRatio * getBrowserHeight());
			if (splitRatio < 0.05f || splitRatio * getBrowserHeight() < splitBarSize * 1.3) y = browserTop + (int)(splitBarSize * 1.3) + 1;
			else if (splitRatio > 0.95f || (1 - splitRatio) * getBrowserHeight() < splitBarSize * 1.3) y = browserTop +
					(int)(getBrowserHeight() - splitBarSize * 1.3) - 1;
		}
		else {
			// With no stored ratio or with RESET_HALVES set, the bar goes to the centre.
			x = (browserLayout.getWidth() / 2) + browserLeft;
			y = (getBrowserHeight() / 2) + browserTop;
		}
		moveSplitBar(x, y);
	}

	private int getBrowserHeight() {
		// Height of the area the bar may move in: the layout's own height when the app is on top,
		// otherwise from the browser's top edge to the bottom of the screen.
		return (appOnTop ? browserLayout.getHeight() : screenHeight - browserTop);
	}

	private void updateToolVisibility() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) splitBar1.getLayoutParams();
		// Margin plus thickness plus origin turns the bar's stored margins back into the screen
		// coordinate that moveSplitBar received.
		int barX = params.leftMargin + splitBarSize + browserLeft;
		int barY = params.topMargin + splitBarSize + browserTop;
		toolBar1.setVisibility(View.VISIBLE);// Reset visibility
		toolBar2.setVisibility(View.VISIBLE);
		portToolBar1.setVisibility(View.VISIBLE);
		portToolBar2.setVisibility(View.VISIBLE);
		bottomToolBar1.setVisibility(View.VISIBLE);
		bottomToolBar2.setVisibility(View.VISIBLE);
		topToolBar1.setVisibility(View.VISIBLE);
		topToolBar2.setVisibility(View.VISIBLE);
		// Upper half
		if ((isPortrait() && barY < browserTop + splitBarSize * 4.5) || (!isPortrait() &&
				barX < browserLeft + (splitBarSize * 16))) {
			// Toolbars of pane 1 are hidden when the bar is within 4.5 bar thicknesses of the top
			// (portrait) or 16 of the left (landscape); with a 20 px bar that is 90 px or 320 px.
			toolBar1.setVisibility(View.INVISIBLE);
			portToolBar1.setVisibility(View.INVISIBLE);
			bottomToolBar1.setVisibility(View.INVISIBLE);
			topToolBar1.setVisibility(View.INVISIBLE);
		}
		// Lower half
		if ((isPortrait() && barY > browserTop + getBrowserHeight() - splitBarSize * 4.5) || (!isPortrait() && barX >
				browserLeft + browserLayout.getWidth()
						- (splitBarSize * 16))) {
			// The same rule hides pane 2's toolbars near the bottom or right edge.
			toolBar2.setVisibility(View.INVISIBLE);
			portToolBar2.setVisibility(View.INVISIBLE);
			bottomToolBar2.setVisibility(View.INVISIBLE);
			topToolBar2.setVisibility(View.INVISIBLE);
		}
	}

	/* BROWSER TOOLKIT --------------------------------------------- */
	private void shareNotes() {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.notes_mail));
			sendIntent.putExtra(Intent.EXTRA_TEXT, activeNotePad.getText().toString());
			startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
		}
		catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "MainAct.share", e);
			Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show();
		}
	}

	private void showMainPane1() {
		// Clearing the tag stops restorePanes from reopening the notepad after a rebuild; the
		// panel flags are cleared for the same reason.
		notePad1.setTag(null);
		newTabPane1.setVisibility(View.GONE);
		bookmarkPanelOpen1 = false;
		bookmarkPane1.setVisibility(View.GONE);
		tabPanelOpen1 = false;
		tabPane1.setVisibility(View.GONE);
		webPane1.setVisibility(View.VISIBLE);
	}

	private void showMainPane2() {
		notePad2.setTag(null);
		newTabPane2.setVisibility(View.GONE);
		bookmarkPanelOpen2 = false;
		bookmarkPane2.setVisibility(View.GONE);
		tabPanelOpen2 = false;
		tabPane2.setVisibility(View.GONE);
		webPane2.setVisibility(View.VISIBLE);
	}

	public void openTabFromList(int targetPage, int position) {
		// Entry point for opening a tab from a tab list row into the given pane.
		swapTabIntoPane(targetPage, tabs.get(position));
		if (targetPage == 3201) showMainPane1();
		else showMainPane2();
	}

	// Reads the video URI and player of the HTML5 video through reflection
	private void extractHtml5Video() {
		try {
			// Cleared first so a failed read leaves both null and showFullscreenVideo does not
			// cast a stale URL.
			videoUrl = null;
			html5Player = null;
			// Only below KITKAT; on newer versions both stay null and nothing is cast.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				for (int i = 0; i < ((ViewGroup) fullscreenView).getChildCount(); i++) {
					if (((ViewGroup) fullscreenView).getChildCount() > 0 && ((ViewGroup) fullscreenView).getFocusedChild() != null) {
						// "this$0" is the field a Java inner class uses for its enclosing
						// instance; the enclosing object's superclass is expected to hold mUri and
						// mPlayer.
						Field videoViewField = ((ViewGroup) fullscreenView).getFocusedChild().getClass().getDeclaredField("this$0");
						videoViewField.setAccessible(true);
						Class<?> videoViewClass = videoViewField.getType().getSuperclass();
						Field uriField = videoViewClass.getDeclaredField("mUri");
						uriField.setAccessible(true);
						Field playerField = videoViewClass.getDeclaredField("mPlayer");
						playerField.setAccessible(true);
						Object videoView = videoViewField.get(((ViewGroup) fullscreenView).getFocusedChild());
						videoUrl = ((Uri) uriField.get(videoView)).toString();
						html5Player = (MediaPlayer) playerField.get(videoView);
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "MainAct.extractHTML5Video ERROR!", e);
			// The toast appears only when a cast player is ready.
			if (castManager.isMediaPlayerReady()) Toast.makeText(this, getString(R.string.no_cast_page), Toast.LENGTH_SHORT).show();
		}
	}

	// Gets the current orientation of the layout
	private boolean isPortrait() {
		// Returns the device's portrait state, inverted when the rotated flag is set.
		if (rotated) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) return false;
			else return true;
		}
		else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) return true;
			else return false;
		}
	}

	private void confirmDeleteAllBookmarks() {
		showDialog(new AlertDialog.Builder(this).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new DeleteAllBookmarksTask().execute();
			}
		}).setNegativeButton(R.string.no, null).setTitle(R.string.delete_all_bk).setMessage(R.string.you_sure).show());
	}

	private void clearPrivateData() {
		// Each kind of data is cleared only when its preference is set, each in its own try, so
		// one failure does not stop the others.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("CLEAR_CACHE", false)) {
			try {
				// The WebView cache is per application, so clearing it through one WebView covers
				// all pages.
				webView1.clearCache(true);
			}
			catch (Exception e) {
				Log.e("SPLIT_BRO_TRIAL", "MainAct.clearData", e);
			}
		}
		// History is cleared in both panes, in every parked tab and in the shared HistoryManager.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("CLEAR_HISTORY", false)) {
			try {
				webView1.clearHistory();
				webView2.clearHistory();
				for (SplitWebView webView : tabs) {
					webView.clearHistory();
				}
				HistoryManager.getInstance().clearHistory();
			}
			catch (Exception e) {
				Log.e("SPLIT_BRO_TRIAL", "MainAct.clearData", e);
			}
		}
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("CLEAR_COOKIES", false)) {
			try {
				CookieManager.getInstance().removeAllCookie();
			}
			catch (Exception e) {
				Log.e("SPLIT_BRO_TRIAL", "MainAct.clearData", e);
			}
		}
	}

	private void showEulaIfNeeded() {
		// Show EULA if not yet accepted
		if (!utils.isEulaAccepted(this)) {
			// The dialog cannot be cancelled; declining marks the EULA unaccepted and finishes the
			// activity.
			View eulaView = LayoutInflater.from(this).inflate(R.layout.eula_dlg, null);
			TextView licenseText = (TextView) eulaView.findViewById(R.id.txtEula);
			licenseText.setText(Html.fromHtml(getString(R.string.eula_text)));
			licenseText.setMovementMethod(LinkMovementMethod.getInstance());
			showDialog(new AlertDialog.Builder(this).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					utils.setEulaAccepted(MainAct.this, true);
				}
			}).setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					utils.setEulaAccepted(MainAct.this, false);
					MainAct.this.finish();
				}
			}).setView(eulaView).setCancelable(false).setTitle(getString(R.string.eula_title)).show());
		}
	}

	/**
	 * Called only from the first initWebViews, so a single clip listener is added; onDestroy
	 * removes it.
	 */
	private void loadClipboardHistory() {
		// Slots hold "" when unused, so only non-empty strings are loaded, in slot order, newest
		// first.
		clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// Pull the history from the SharedPreferences
		for (int i = 0; i < 10; i++) {
			// Example: CLIP_0 "a", CLIP_1 "", CLIP_2 "b" load as ["a", "b"].
			if (!"".equals(PreferenceManager.getDefaultSharedPreferences(this).getString("CLIP_" + i, ""))) clipboardHistory.add(PreferenceManager
				.getDefaultSharedPreferences(this)
				.getString("CLIP_" + i, ""));
		}
		// Copy the latest from history to the empty clipboard
		if (!clipboardHasText() && !clipboardHistory.isEmpty()) clipboardManager.setPrimaryClip(ClipData.newPlainText(
			clipboardHistory.get(0),
			clipboardHistory.get(0)));
		// Add listener for new items
		clipboardManager.addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
			@Override
			public void onPrimaryClipChanged() {
				// The same test as checkClipboard: only non-empty text that differs from the
				// newest entry is added; the listener is kept in clipListener so onDestroy can
				// remove it.
				if (clipboardHasText() && clipboardIsNew()) captureClipboard();
			}
		});
	}

	private void saveClipboardHistory() {
		int count = 0;
		for (String item : clipboardHistory) {
			// Each slot is written with its own commit; slots past the current count are blanked
			// so removed entries are not loaded again. Example: three items fill CLIP_0 to CLIP_2
			// and blank CLIP_3 to CLIP_9.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("CLIP_" + count, item).commit();
			count++;
		}
		for (int i = count; i < 10; i++) {
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("CLIP_" + i, "").commit();
		}
	}

	private void checkClipboard() {
		if (clipboardHasText() && clipboardIsNew()) captureClipboard();
	}

	private void captureClipboard() {
		// The newest text goes to index 0.
		clipboardHistory.add(0, clipboardManager.getPrimaryClip().getItemAt(0).coerceToText(this).toString());
		// Anything beyond ten entries, the oldest ones, is dropped.
		if (clipboardHistory.size() > 10) clipboardHistory.subList(10, clipboardHistory.size()).clear();
	}

	private boolean clipboardHasText() {
		// A null clip, a null first item, null coerced text and empty text all count as no text.
		return (clipboardManager.getPrimaryClip() != null && clipboardManager.getPrimaryClip().getItemAt(0) != null &&
				clipboardManager.getPrimaryClip().getItemAt(0).coerceToText(this) != null &&
				!"".equals(clipboardManager.getPrimaryClip().getItemAt(0).coerceToText(this).toString()));
	}

	private boolean clipboardIsNew() {
		// Only the newest entry is compared, so text equal to an older entry is added again as a
		// new item.
		return (clipboardHistory.isEmpty() || !clipboardHistory.get(0).equals(clipboardManager.getPrimaryClip().getItemAt(0).coerceToText(this)
			.toString()));
	}

	private void showClipboardDialog() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.list_menu_lyt, null);
		ListView listView = (ListView) dialogView.findViewById(R.id.listMenu);
		List<String> clipboardWithMarks = new ArrayList<String>();
		boolean isFirst = true;
		// The first entry, which matches the current clip, gets the arrow prefix; the others get
		// the blank prefix.
		for (String str : clipboardHistory) {
			clipboardWithMarks
				.add(((isFirst
						? getString(R.string.arrow)
						: getString(R.string.blank)))
						+ str);
			isFirst = false;
		}
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_menu_itm, clipboardWithMarks));
		final AlertDialog dialog =
				new AlertDialog.Builder(this).setView(dialogView)
					.setTitle(R.string.clipboard)
					.setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Clearing puts an empty clip on the clipboard, which clipboardHasText
							// rejects, so the listener records nothing.
							clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""));
							clipboardHistory.clear();
						}
					})
					.show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen entry is removed and set as the primary clip; the clip listener then
				// finds it differs from the new head and re-adds it at index 0, moving it to the
				// top.
				String clipContent = clipboardHistory.get(position);
				clipboardHistory.remove(position);
				clipboardManager.setPrimaryClip(ClipData.newPlainText(clipContent, clipContent));
				dialog.dismiss();
				Toast.makeText(MainAct.this, R.string.ready_paste, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void downloadFile(String url, String filename) {
		// The file goes to the public Downloads directory under the given name.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
		// The WebView's cookies for the URL are sent along so downloads that need the page's
		// session work.
		request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
		request.setTitle(filename);
		// Above HONEYCOMB_MR2 the notification stays after completion; older versions only show it
		// while running.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		else request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
	}

	private void swapTabIntoPane(int targetPage, SplitWebView clickedWebView) {
		if (targetPage == 3201) {
			// The outgoing page is marked 3200 as parked and appended to tabs before the chosen
			// page is removed. Example: tabs [A, B], pane 1 showing P, choose A: tabs become [B,
			// P] and pane 1 shows A.
			webView1.setId(3200);
			tabs.add(webView1);
			tabs.remove(clickedWebView);
			webView1 = clickedWebView;
			webView1.setId(3201);
			// The frame holds only the pane's page, so it is emptied before the new page is added.
			webFrame1.removeAllViews();
			webFrame1.addView(webView1);
			onUrlChanged(3201, webView1.getUrl());
		}
		else {
			webView2.setId(3200);
			tabs.add(webView2);
			tabs.remove(clickedWebView);
			webView2 = clickedWebView;
			webView2.setId(3202);
			webFrame2.removeAllViews();
			webFrame2.addView(webView2);
			onUrlChanged(3202, webView2.getUrl());
		}
		// Both adapters read the same tabs list, so both are refreshed.
		tabAdapter1.notifyDataSetChanged();
		tabAdapter2.notifyDataSetChanged();
	}

	/**
	 * Same as swapTabIntoPane, except the page leaving the pane is not kept in tabs: it is released
	 * and destroyed.
	 */
	private void pullTabIntoPane(int targetPage, SplitWebView clickedWebView) {
		// Captured before the pane fields are reassigned.
		SplitWebView leaving = (targetPage == 3201) ? webView1 : webView2;
		if (targetPage == 3201) {
			tabs.remove(clickedWebView);
			webView1 = clickedWebView;
			webView1.setId(3201);
			webFrame1.removeAllViews();
			webFrame1.addView(webView1);
			onUrlChanged(3201, webView1.getUrl());
		}
		else {
			tabs.remove(clickedWebView);
			webView2 = clickedWebView;
			webView2.setId(3202);
			webFrame2.removeAllViews();
			webFrame2.addView(webView2);
			onUrlChanged(3202, webView2.getUrl());
		}
		// The leaving page still carries its pane id, so releaseWebView does not destroy it; the
		// explicit destroy follows.
		releaseWebView(leaving);
		leaving.destroy();
		tabAdapter1.notifyDataSetChanged();
		tabAdapter2.notifyDataSetChanged();
	}

	public void closeTab(int position) {
		// releaseWebView destroys the page only when its id is 3200, the id swapTabIntoPane gives
		// each page it parks.
		releaseWebView(tabs.get(position));
		tabs.remove(position);
		updateTabButtons();
		tabAdapter1.notifyDataSetChanged();
		tabAdapter2.notifyDataSetChanged();
	}

	public void setActivePane(int targetPage) {
		// The header colours mark which pane menu actions will target.
		if (targetPage == 3201) {
			currentWebView = webView1;
			header1.setBackgroundResource(R.color.gray2);
			header2.setBackgroundResource(R.color.gray1);
		}
		else {
			currentWebView = webView2;
			header2.setBackgroundResource(R.color.gray2);
			header1.setBackgroundResource(R.color.gray1);
		}
	}

	private void setSplitBarPosition(int x, int y) {
		// x and y arrive relative to the browser, already shifted back by one bar thickness; only
		// y is used in portrait and only x in landscape.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) splitBar1.getLayoutParams();
		if (isPortrait()) {
			params.topMargin = y;
			// The ratio uses the finger position. Example: bar 20, height 800, y 380 gives (380 +
			// 20) / 800 = 0.5.
			splitRatio = (y + (1.0f * splitBarSize)) / getBrowserHeight();
			// Positions within one thickness of the start store 0.02, and within 2.5 thicknesses
			// of the end store 0.98, so positionSplitBar later clamps to the edge.
			if (y < splitBarSize) splitRatio = 0.02f;
			else if (getBrowserHeight() - y < splitBarSize * 2.5) splitRatio = 0.98f;
		}
		else {
			params.leftMargin = x;
			splitRatio = (x + (1.0f * splitBarSize)) / browserLayout.getWidth();
			if (x < splitBarSize) splitRatio = 0.02f;
			else if (browserLayout.getWidth() - x < splitBarSize * 2.5) splitRatio = 0.98f;
		}
		splitBar1.setLayoutParams(params);
		// Requests a redraw after the margin change.
		browserLayout.invalidate();
	}

	private void moveSplitBar(int x, int y) {
		// The bar moves only while the point is inside the bounds (1.3 thicknesses in portrait,
		// 1.4 in landscape); outside them the bar stays put but the toolbars are still recomputed.
		if ((isPortrait() && y > browserTop + (splitBarSize * 1.3) && y < (browserTop + getBrowserHeight() - (splitBarSize * 1.3))) || (!isPortrait() &&
				x > browserLeft + (splitBarSize * 1.4) && x < (browserLeft + browserLayout.getWidth() - (splitBarSize * 1.4)))) setSplitBarPosition(
			x - splitBarSize - browserLeft,
			y - splitBarSize - browserTop);
		toolBar1.setVisibility(View.VISIBLE);// Reset visibility
		toolBar2.setVisibility(View.VISIBLE);
		portToolBar1.setVisibility(View.VISIBLE);
		portToolBar2.setVisibility(View.VISIBLE);
		bottomToolBar1.setVisibility(View.VISIBLE);
		bottomToolBar2.setVisibility(View.VISIBLE);
		topToolBar1.setVisibility(View.VISIBLE);
		topToolBar2.setVisibility(View.VISIBLE);
		// Remote tools are first shown and then hidden below when the bar covers their half.
		updateRemoteControls(true, true);
		// The raw touch point is tested here, not the clamped bar position.
		if ((isPortrait() && y < browserTop + splitBarSize * 4.5) || !isPortrait() && x < (browserLeft + (splitBarSize * 16))) {
			toolBar1.setVisibility(View.INVISIBLE);
			portToolBar1.setVisibility(View.INVISIBLE);
			bottomToolBar1.setVisibility(View.INVISIBLE);
			topToolBar1.setVisibility(View.INVISIBLE);
			// updateRemoteControls hides the remote tools for the upper half only in portrait.
			updateRemoteControls(false, true);
		}
		if ((isPortrait() && y > browserTop + getBrowserHeight() - (splitBarSize * 4.5)) || (!isPortrait() && x > browserLeft +
				browserLayout.getWidth() - (splitBarSize * 16))) {
			toolBar2.setVisibility(View.INVISIBLE);
			portToolBar2.setVisibility(View.INVISIBLE);
			bottomToolBar2.setVisibility(View.INVISIBLE);
			topToolBar2.setVisibility(View.INVISIBLE);
			// For the lower half the remote tools are hidden only in landscape.
			updateRemoteControls(false, false);
		}
	}

	public void updateTabButtons() {
		// Both tab buttons turn grey when no pages are parked.
		tabsButton1.setBackgroundResource((tabs.isEmpty()
				? R.drawable.tabk_gry_btn
				: R.drawable.tabk_btn));
		tabsButton2.setBackgroundResource((tabs.isEmpty()
				? R.drawable.tabk_gry_btn
				: R.drawable.tabk_btn));
	}

	public void refreshTabLists() {
		tabAdapter1.notifyDataSetChanged();
		tabAdapter2.notifyDataSetChanged();
	}

	public void doTool(View view) {
		// Every click hides the keyboard and re-checks connectivity before dispatching on the view
		// id.
		hideKeyboard(view);
		checkNetwork();
		switch (view.getId()) {
			case R.id.back1: {
				setActivePane(3201);
				if (webView1.canGoBack()) webView1.goBack();
				break;
			}
			case R.id.fwd1: {
				setActivePane(3201);
				if (webView1.canGoForward()) webView1.goForward();
				break;
			}
			case R.id.refresh1: {
				setActivePane(3201);
				// The refresh button doubles as stop: updateProgress sets the "STOP" tag while a
				// page loads.
				if ("STOP".equals(refreshButton1.getTag())) {
					webView1.stopLoading();
					refreshButton1.setTag(null);
					refreshButton1.setBackgroundResource(R.drawable.refresh_btn);
				}
				else {
					// The user agent and zoom settings are applied again before each reload.
					webView1.applyUserAgentAndZoom();
					webView1.reload();
				}
				break;
			}
			// Opening the tab panel hides the web pane; tClose or showMainPane1 brings it back.
			case R.id.wTab1: {
				setActivePane(3201);
				tabPanelOpen1 = true;
				tabPane1.setVisibility(View.VISIBLE);
				webPane1.setVisibility(View.GONE);
				break;
			}
			case R.id.option1: {
				setActivePane(3201);
				optionsMenu1.show();
				break;
			}
			case R.id.padSave1: {
				activeNotePad = notePad1;
				saveNotes();
				break;
			}
			case R.id.padShare1: {
				activeNotePad = notePad1;
				shareNotes();
				break;
			}
			case R.id.padClose1: {
				notePad1.setTag(null);
				newTabPane1.setVisibility(View.GONE);
				webPane1.setVisibility(View.VISIBLE);
				break;
			}
			// Both add buttons open the same editor with an empty bookmark, whichever pane they
			// sit in.
			case R.id.bAdd1:
			case R.id.bAdd2: {
				showBookmarkEditor(new PageItem());
				break;
			}
			case R.id.bTab1: {
				bookmarkPanelOpen1 = false;
				bookmarkPane1.setVisibility(View.GONE);
				tabPanelOpen1 = true;
				tabPane1.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.bClose1: {
				bookmarkPanelOpen1 = false;
				bookmarkPane1.setVisibility(View.GONE);
				webPane1.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.tAdd1: {
				openNewTab(3201, PreferenceManager.getDefaultSharedPreferences(this).getString("NEW_TAB_PG", "http://www.yahoo.com"));
				showMainPane1();
				break;
			}
			case R.id.tBk1: {
				bookmarkPanelOpen1 = true;
				bookmarkPane1.setVisibility(View.VISIBLE);
				tabPanelOpen1 = false;
				tabPane1.setVisibility(View.GONE);
				break;
			}
			case R.id.tClose1: {
				tabPanelOpen1 = false;
				tabPane1.setVisibility(View.GONE);
				webPane1.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.back2: {
				setActivePane(3202);
				if (webView2.canGoBack()) webView2.goBack();
				break;
			}
			case R.id.fwd2: {
				setActivePane(3202);
				if (webView2.canGoForward()) webView2.goForward();
				break;
			}
			case R.id.refresh2: {
				setActivePane(3202);
				if ("STOP".equals(refreshButton2.getTag())) {
					webView2.stopLoading();
					refreshButton2.setTag(null);
					refreshButton2.setBackgroundResource(R.drawable.refresh_btn);
				}
				else {
					webView2.applyUserAgentAndZoom();
					webView2.reload();
				}
				break;
			}
			case R.id.wTab2: {
				setActivePane(3202);
				tabPanelOpen2 = true;
				tabPane2.setVisibility(View.VISIBLE);
				webPane2.setVisibility(View.GONE);
				break;
			}
			case R.id.option2: {
				setActivePane(3202);
				optionsMenu2.show();
				break;
			}
			case R.id.rClose: {
				hideRemotePane();
				break;
			}
			// The checkbox state is stored and read by dispatchKeyEvent on each volume key press.
			case R.id.rUseVolKey: {
				PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("USE_VOL_KEYS", ((CheckBox) view).isChecked()).commit();
				break;
			}
			case R.id.rMute: {
				toggleMute();
				break;
			}
			case R.id.rPlay: {
				playRemote();
				break;
			}
			case R.id.rStop: {
				stopRemote();
				break;
			}
			case R.id.rQkRwnd: {
				seekRemote(false);
				break;
			}
			case R.id.rQkFwd: {
				seekRemote(true);
				break;
			}
			case R.id.padSave2: {
				activeNotePad = notePad2;
				saveNotes();
				break;
			}
			case R.id.padShare2: {
				activeNotePad = notePad2;
				shareNotes();
				break;
			}
			case R.id.padClose2: {
				notePad2.setTag(null);
				newTabPane2.setVisibility(View.GONE);
				webPane2.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.bTab2: {
				bookmarkPanelOpen2 = false;
				bookmarkPane2.setVisibility(View.GONE);
				tabPanelOpen2 = true;
				tabPane2.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.bClose2: {
				bookmarkPanelOpen2 = false;
				bookmarkPane2.setVisibility(View.GONE);
				webPane2.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.tAdd2: {
				openNewTab(3202, PreferenceManager.getDefaultSharedPreferences(this).getString("NEW_TAB_PG", "http://www.yahoo.com"));
				showMainPane2();
				break;
			}
			case R.id.tBk2: {
				bookmarkPanelOpen2 = true;
				bookmarkPane2.setVisibility(View.VISIBLE);
				tabPanelOpen2 = false;
				tabPane2.setVisibility(View.GONE);
				break;
			}
			case R.id.tClose2: {
				tabPanelOpen2 = false;
				tabPane2.setVisibility(View.GONE);
				webPane2.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/* BOOKMARK MANAGEMENT */
	private class UpdateBookmarkIconTask extends AsyncTask<PageItem, Void, Void> {
		@Override
		protected Void doInBackground(PageItem... params) {
			try {
				// Writes the icon off the UI thread; a failure is only logged and the list is not
				// reloaded.
				DbBookmark db = new DbBookmark(MainAct.this);
				db.open();
				db.updateIcon(params[0]);
				db.close();
			}
			catch (Exception e) {
				Log.e("SPLIT_BRO_TRIAL", "MainAct.UpdateBookmarkIconTask", e);
			}
			return null;
		}
	}

	public boolean isBookmarked(String url) {
		boolean isBookmarked = false;
		for (PageItem bookmark : bookmarks) {
			// URLs match without regard to case; a null URL never matches.
			if (url != null && url.equalsIgnoreCase(bookmark.getUrl())) {
				isBookmarked = true;
				break;
			}
		}
		return isBookmarked;
	}

	private class DeleteBookmarkTask extends AsyncTask<PageItem, Void, Boolean> {
		@Override
		protected Boolean doInBackground(PageItem... params) {
			try {
				DbBookmark db = new DbBookmark(MainAct.this);
				db.open();
				db.delete(params[0]);
				db.close();
				return true;
			}
			catch (Exception e) {
				Log.e("SPLIT_BRO_TRIAL", "MainAct.DeleteBookmarkTask", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// On success the list is reloaded from the database instead of being edited in memory.
			if (success) new LoadBookmarksTask().execute();// Reload the bookmark list
			else Toast.makeText(MainAct.this, R.string.error_del_bk, Toast.LENGTH_SHORT).show();
		}
	}

	private class DeleteAllBookmarksTask extends AsyncTask<PageItem, Void, Boolean> {
		@Override
		protected Boolean doInBackground(PageItem... params) {
			try {
				DbBookmark db = new DbBookmark(MainAct.this);
				db.open();
				// The shared bookmarks list is passed to the database on the background thread.
				db.deleteAll(bookmarks);
				db.close();
				return true;
			}
			catch (Exception e) {
				Log.e("SPLIT_BRO_TRIAL", "MainAct.DeleteBookmarkTask", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) new LoadBookmarksTask().execute();
			else Toast.makeText(MainAct.this, R.string.error_del_bks, Toast.LENGTH_SHORT).show();
		}
	}

	private class SaveBookmarkTask extends AsyncTask<PageItem, Void, Boolean> {
		@Override
		protected Boolean doInBackground(PageItem... params) {
			try {
				DbBookmark db = new DbBookmark(MainAct.this);
				db.open();
				db.save(params[0]);
				db.close();
				return true;
			}
			catch (Exception e) {
				Log.e("SPLIT_BRO_TRIAL", "MainAct.SaveBookmarkTask", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// The editor's changes appear only after the reload from the database.
			if (success) {
				Toast.makeText(MainAct.this, R.string.bk_saved, Toast.LENGTH_SHORT).show();
				new LoadBookmarksTask().execute();// Reload the bookmark list
			}
			else Toast.makeText(MainAct.this, R.string.error_save_bk, Toast.LENGTH_SHORT).show();
		}
	}

	private class LoadBookmarksTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Results are built off the UI thread and copied into the shared list only in
		 * onPostExecute, so the adapter's list changes on the UI thread.
		 */
		private List<PageItem> loadedBookmarks = new ArrayList<PageItem>();

		private void loadFavIcons() {
			for (PageItem bookmark : loadedBookmarks) {
				// Icons are decoded from app-private files named by each bookmark;
				// try-with-resources closes the stream, and a missing file is logged and skipped.
				if (bookmark.getIconFileName() != null) try (FileInputStream fis = openFileInput(bookmark.getIconFileName())) {
					bookmark.setIcon(BitmapFactory.decodeStream(fis));
				}
				catch (IOException e) {
					Log.e("SPLIT_BRO_TRIAL", "MainAct.loadFavIcons", e);
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				DbBookmark db = new DbBookmark(MainAct.this);
				db.open();
				loadedBookmarks = db.loadAll();
				db.close();
				loadFavIcons();
				return true;
			}
			catch (Exception e) {
				Log.e("SPLIT_BRO_TRIAL", "MainAct.GetBookmarksTask", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				// clear and addAll keep the same list object that bookmarkAdapter and other
				// holders reference.
				bookmarks.clear();
				bookmarks.addAll(loadedBookmarks);
				loadedBookmarks.clear();
				bookmarkAdapter.notifyDataSetChanged();
				// The status text is only seen through the lists' empty views, when the list is
				// empty.
				if (bookmarks.isEmpty()) {
					utils.setTextFromResource(MainAct.this, R.id.bkStatus1, R.string.no_bkmarks);
					utils.setTextFromResource(MainAct.this, R.id.bkStatus2, R.string.no_bkmarks);
				}
				else {
					utils.setTextFromResource(MainAct.this, R.id.bkStatus1, R.string.loading_bkmarks);
					utils.setTextFromResource(MainAct.this, R.id.bkStatus2, R.string.loading_bkmarks);
				}
			}
			else {
				// On failure the old bookmarks stay in the list.
				utils.setTextFromResource(MainAct.this, R.id.bkStatus1, R.string.error_load);
				utils.setTextFromResource(MainAct.this, R.id.bkStatus2, R.string.error_load);
			}
		}
	}

	public List<PageItem> getBookmarks() {
		// Returns the live list, not a copy; changes made through it show in the adapters on the
		// next refresh.
		return bookmarks;
	}

	/* DOWNLOAD MANAGEMENT */
	public void onDownloadRequested(final String url, final String filename, long contentLength) {
		// External storage must be mounted, because downloadFile writes to the public Downloads
		// directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			showDialog(new AlertDialog.Builder(this).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					downloadFile(url, filename);
				}
			}).setNegativeButton(R.string.no, null).setTitle(R.string.download_title).setMessage(
				getString(R.string.download_msg, filename, utils.formatSize(contentLength))).show());
		}
		else Toast.makeText(this, R.string.unable_download, Toast.LENGTH_SHORT).show();
	}

	private void downloadLink(String linkUrl) {// Such as for links and images
		// The file name is derived from the URL by utils.getFileName.
		downloadFile(linkUrl, utils.getFileName(linkUrl));
	}

	public void saveNotes() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			View saveView = LayoutInflater.from(this).inflate(R.layout.save_lyt, null);
			// The suggested path can be edited in the dialog before saving.
			String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Notes/untitled.txt";
			final EditText fileName = (EditText) saveView.findViewById(R.id.edtFile);
			fileName.setText(defaultPath);
			// Puts the cursor at the end of the suggested path.
			fileName.setSelection(defaultPath.length());
			showDialog(new AlertDialog.Builder(this).setView(saveView).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					saveNotesFile(fileName.getText().toString());
				}
			}).setNegativeButton(android.R.string.cancel, null).setTitle(R.string.save_notes).show());
		}
		else Toast.makeText(this, R.string.unable_download, Toast.LENGTH_SHORT).show();
	}

	private void saveNotesFile(String fileName) {
		BufferedWriter buffer = null;
		try {
			// Parent directories are created first; a bare name with no parent makes getParent
			// return null and new File(null) throw, which ends in the error toast.
			new File(new File(fileName).getParent()).mkdirs();
			buffer = new BufferedWriter(new FileWriter(fileName));
			buffer.write(activeNotePad.getText().toString());
			// Closed here on success and again in finally; closing a BufferedWriter a second time
			// has no effect.
			buffer.close();
			Toast.makeText(this, R.string.success_save, Toast.LENGTH_SHORT).show();
		}
		catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "MainAct.save", e);
			Toast.makeText(this, R.string.error_save, Toast.LENGTH_SHORT).show();
		}
		finally {
			if (buffer != null) {
				try {
					buffer.close();
				}
				catch (IOException e) {
					Log.e("SPLIT_BRO_TRIAL", "MainAct.saveFile", e);
				}
			}
		}
	}

	/* MISCELLANEOUS ------------------------------------------------------- */
	private void initViews() {
		// panel #1------------------------------------------------------------
		browserLayout = findViewById(R.id.browser);
		// Added on every initViews; detachViews removes it from the old layout before a rebuild.
		browserLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		webPane1 = findViewById(R.id.webPane1);
		newTabPane1 = findViewById(R.id.ntPane1);
		bookmarkPane1 = findViewById(R.id.bkPane1);
		tabPane1 = findViewById(R.id.tbPane1);
		webFrame1 = (ViewGroup) findViewById(R.id.webFrame1);
		videoFrame1 = (ViewGroup) findViewById(R.id.vdo1);
		padFrame1 = (ViewGroup) findViewById(R.id.padFrame1);
		header1 = findViewById(R.id.header1);
		toolBar1 = findViewById(R.id.tool1);
		portToolBar1 = findViewById(R.id.ptool1);
		bottomToolBar1 = findViewById(R.id.btool1);
		topToolBar1 = findViewById(R.id.ttool1);
		progressBar1 = (ProgressBar) findViewById(R.id.prog1);
		anchor1 = findViewById(R.id.anchor1);
		addressBar1 = (AutoCompleteTextView) findViewById(R.id.adrs1);
		backButton1 = findViewById(R.id.back1);
		registerForContextMenu(backButton1);
		forwardButton1 = findViewById(R.id.fwd1);
		registerForContextMenu(forwardButton1);
		refreshButton1 = findViewById(R.id.refresh1);
		tabsButton1 = findViewById(R.id.wTab1);
		optionsButton1 = findViewById(R.id.option1);
		splitBar1 = (ImageView) findViewById(R.id.bar1);
		// Both bar images share the activity's onTouch handler.
		splitBar1.setOnTouchListener(this);
		splitBar2 = (ImageView) findViewById(R.id.bar2);
		splitBar2.setOnTouchListener(this);
		// panel #2------------------------------------------------------------
		webPane2 = findViewById(R.id.webPane2);
		newTabPane2 = findViewById(R.id.ntPane2);
		bookmarkPane2 = findViewById(R.id.bkPane2);
		tabPane2 = findViewById(R.id.tbPane2);
		webFrame2 = (ViewGroup) findViewById(R.id.webFrame2);
		videoFrame2 = (ViewGroup) findViewById(R.id.vdo2);
		padFrame2 = (ViewGroup) findViewById(R.id.padFrame2);
		header2 = findViewById(R.id.header2);
		toolBar2 = findViewById(R.id.tool2);
		portToolBar2 = findViewById(R.id.ptool2);
		bottomToolBar2 = findViewById(R.id.btool2);
		topToolBar2 = findViewById(R.id.ttool2);
		progressBar2 = (ProgressBar) findViewById(R.id.prog2);
		anchor2 = findViewById(R.id.anchor2);
		addressBar2 = (AutoCompleteTextView) findViewById(R.id.adrs2);
		backButton2 = findViewById(R.id.back2);
		registerForContextMenu(backButton2);
		forwardButton2 = findViewById(R.id.fwd2);
		registerForContextMenu(forwardButton2);
		refreshButton2 = findViewById(R.id.refresh2);
		tabsButton2 = findViewById(R.id.wTab2);
		optionsButton2 = findViewById(R.id.option2);
		castButton = (MediaRouteButton) findViewById(R.id.cast);
		castButton.setRouteSelector(castManager.routeSelector);
		castButton.setDialogFactory(new CastDialogFactory());
		// Initial visibility; later updates come from updateCastButton on the poller.
		castButton.setVisibility(castManager.mediaRouter.isRouteAvailable(castManager.routeSelector, 0)
			? View.VISIBLE
			: View.GONE);
		// Pane 1 hosts the remote pane in portrait and pane 2 in landscape, so the click activates
		// that pane first.
		castButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setActivePane((isPortrait()
						? 3201
						: 3202));
				if (castManager.isMediaPlayerReady()) {
					showRemotePane();
					// A non-null tag stops updateCastButton from changing the button's visibility.
					castButton.setTag("NO_DIALOG");
				}
				else {
					castButton.setTag(null);
				}
			}
		});
		// Order matters: initWebViews creates the notepads that restorePanes reads and the drop
		// adapters that setupAddressBars binds, and the options menus need the anchors found
		// above.
		initRemoteControls();
		initWebViews();
		restorePanes();
		setupAddressBars();
		initOptionsMenus();
		initBookmarkAndTabLists();
	}

	private void initWebViews() {
		try {
			// webView1 is null only on the first call; later rebuilds reuse the same pages,
			// notepads and adapters.
			if (webView1 == null) {
				dropAdapter1 = new SuggestAdapter(this, R.layout.drop_list_itm, new ArrayList<PageItem>(), 3201);
				dropAdapter2 = new SuggestAdapter(this, R.layout.drop_list_itm, new ArrayList<PageItem>(), 3202);
				HistoryManager.getInstance().load(this);
				loadClipboardHistory();
				// Required to persist favicons
				WebIconDatabase.getInstance().open(getDir("favicon", MODE_PRIVATE).getPath());
				// The App object shares the tabs list instance.
				app.tabs = tabs;
				// Initialize webviews ----------------------------------------
				webView1 = new SplitWebView(this);
				webView1.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
				// The start pages come from preferences written by setDefaultPreferences.
				webView1.loadUrl(PreferenceManager.getDefaultSharedPreferences(this).getString("START_PG1", "http://www.youtube.com"));
				webView1.setId(3201);
				// Enables the link and image context menus on long press.
				registerForContextMenu(webView1);
				webView2 = new SplitWebView(this);
				webView2.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
				webView2.loadUrl(PreferenceManager.getDefaultSharedPreferences(this).getString("START_PG2", "http://www.google.com"));
				webView2.setId(3202);
				registerForContextMenu(webView2);
				// Initialize notepads ----------------------------------------
				notePad1 = new LinedEditText(this, null, true);
				// No extracted fullscreen editor opens for the notepad in landscape.
				notePad1.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				notePad1.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
				notePad1.setGravity(Gravity.TOP | Gravity.LEFT);
				notePad1.setBackgroundResource(R.drawable.back_white);
				notePad2 = new LinedEditText(this, null, true);
				notePad2.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				notePad2.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
				notePad2.setGravity(Gravity.TOP | Gravity.LEFT);
				notePad2.setBackgroundResource(R.drawable.back_white);
			}
			else {// Fill these with info again on orientation change
				onUrlChanged(3201, webView1.getUrl());
				onUrlChanged(3202, webView2.getUrl());
				// Restores the active header colour in the new layout.
				if (currentWebView != null) setActivePane(currentWebView.getId());
			}
			// Attach views to their containers
			webFrame1.addView(webView1);
			// Pages and notepads are attached to the new frames on first creation and after each
			// rebuild.
			webFrame2.addView(webView2);
			padFrame1.addView(notePad1);
			padFrame2.addView(notePad2);
		}
		catch (Exception e) {
			// Failures are only logged, leaving the panes possibly empty.
			Log.e("SPLIT_BRO_TRIAL", "MainAct.initWebPad for HTC", e);
		}
	}

	private void setupAddressBars() {
		TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the IME Go action loads the URL; other actions are left to the default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					loadAddressBarUrl(v);
					handled = true;
				}
				return handled;
			}
		};
		addressBar1.setOnEditorActionListener(editorListener);
		addressBar2.setOnEditorActionListener(editorListener);
		View.OnKeyListener keyListener = new View.OnKeyListener() {
			// The last key and bar are remembered to detect Ctrl followed by Enter on the same
			// bar.
			private int previousID;
			private int previousKey;

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					TextView addressBar = (TextView) view;
					// Enter pressed right after Ctrl on the same bar
					if (previousID == addressBar.getId() && (previousKey == KeyEvent.KEYCODE_CTRL_LEFT || previousKey ==
							KeyEvent.KEYCODE_CTRL_RIGHT)) {
						// Ctrl then Enter passes the text through utils.normalizeUrl before
						// loading.
						addressBar.setText(utils.normalizeUrl(addressBar.getText().toString()));
					}
					loadAddressBarUrl(addressBar);
					handled = true;
				}
				// Updated for every key, so any key between Ctrl and Enter cancels the
				// normalisation.
				previousID = view.getId();
				previousKey = keyCode;
				return handled;
			}
		};
		addressBar1.setOnKeyListener(keyListener);
		addressBar2.setOnKeyListener(keyListener);
		View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {// Arrive
					setActivePane((view.getId() == R.id.adrs1
							? 3201
							: 3202));
					if (PreferenceManager.getDefaultSharedPreferences(MainAct.this).getBoolean("WIDEN_ADRS", true)) {
						// Widen the address bar by hiding the buttons next to it
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
						// With WIDEN_ADRS set, margins of half a bar thickness replace the hidden
						// buttons' space.
						params.leftMargin = splitBarSize / 2;
						params.rightMargin = splitBarSize / 2;
						view.setLayoutParams(params);
						(view.getId() == R.id.adrs1
								? backButton1
								: backButton2).setVisibility(View.GONE);
						(view.getId() == R.id.adrs1
								? forwardButton1
								: forwardButton2).setVisibility(View.GONE);
						(view.getId() == R.id.adrs1
								? refreshButton1
								: refreshButton2).setVisibility(View.GONE);
						(view.getId() == R.id.adrs1
								? tabsButton1
								: tabsButton2).setVisibility(View.GONE);
						(view.getId() == R.id.adrs1
								? optionsButton1
								: optionsButton2).setVisibility(View.GONE);
						// The cast button sits in pane 1's header in portrait and pane 2's in
						// landscape; its "OFF_LIMITS" tag keeps updateCastButton from showing it
						// again while typing.
						if ((view.getId() == R.id.adrs1 && isPortrait()) || view.getId() == R.id.adrs2 && !isPortrait()) {// Hide & block Cast button while typing
							castButton.setTag("OFF_LIMITS");
							castButton.setVisibility(View.GONE);
						}
					}
				}
				else {// Leave
					// Leaving focus restores margins and buttons whether or not widening happened.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
					params.leftMargin = 0;
					params.rightMargin = 0;
					view.setLayoutParams(params);
					(view.getId() == R.id.adrs1
							? backButton1
							: backButton2).setVisibility(View.VISIBLE);
					(view.getId() == R.id.adrs1
							? forwardButton1
							: forwardButton2).setVisibility(View.VISIBLE);
					(view.getId() == R.id.adrs1
							? refreshButton1
							: refreshButton2).setVisibility(View.VISIBLE);
					(view.getId() == R.id.adrs1
							? tabsButton1
							: tabsButton2).setVisibility(View.VISIBLE);
					(view.getId() == R.id.adrs1
							? optionsButton1
							: optionsButton2).setVisibility(View.VISIBLE);
					// Clearing the tag lets updateCastButton manage the button again, and it runs
					// at once.
					castButton.setTag(null);
					updateCastButton();
				}
			}
		};
		addressBar1.setOnFocusChangeListener(focusListener);
		addressBar2.setOnFocusChangeListener(focusListener);
		// Suggestions for each bar come from its own adapter, created in initWebViews.
		addressBar1.setAdapter(dropAdapter1);// Bind adapter to autocomplete dropdown list
		addressBar2.setAdapter(dropAdapter2);
		// Only anchor1 gets a context menu, since showBookmarkContextMenu always opens that one.
		registerForContextMenu(anchor1);
	}

	private void restorePanes() {// Pane visibility and video restoration
		// Notepad tags and panel flags survive a rebuild, so each open panel is shown again and
		// its web pane hidden.
		if ("SHOWN".equals(notePad1.getTag())) {
			newTabPane1.setVisibility(View.VISIBLE);
			webPane1.setVisibility(View.GONE);
		}
		if ("SHOWN".equals(notePad2.getTag())) {
			newTabPane2.setVisibility(View.VISIBLE);
			webPane2.setVisibility(View.GONE);
		}
		if (bookmarkPanelOpen1) {
			bookmarkPane1.setVisibility(View.VISIBLE);
			webPane1.setVisibility(View.GONE);
		}
		if (bookmarkPanelOpen2) {
			bookmarkPane2.setVisibility(View.VISIBLE);
			webPane2.setVisibility(View.GONE);
		}
		if (tabPanelOpen1) {
			tabPane1.setVisibility(View.VISIBLE);
			webPane1.setVisibility(View.GONE);
		}
		if (tabPanelOpen2) {
			tabPane2.setVisibility(View.VISIBLE);
			webPane2.setVisibility(View.GONE);
		}
		// showRemotePane also hides the web pane that hosts it.
		if (remoteActive) showRemotePane();
		// Show any saved videos
		try {
			// An HTML5 video whose URL was read is replayed in a native VideoView at the saved
			// position and play state.
			if (videoUrl != null) {
				// Saved pane 1 maps to id 3201, any other value to 3202.
				playVideo((videoPane == 1
						? 3201
						: 3202), videoUrl, videoSeekPosition, videoAutoPlay);
				videoUrl = null;
			}
			else if (fullscreenView != null) {
				// Otherwise the kept video view is put back in its saved pane; videoPane 0 adds it
				// nowhere.
				if (videoPane == 1) {
					videoFrame1.addView(fullscreenView);
					videoFrame1.setVisibility(View.VISIBLE);
					webPane1.setVisibility(View.GONE);
				}
				else if (videoPane == 2) {
					videoFrame2.addView(fullscreenView);
					videoFrame2.setVisibility(View.VISIBLE);
					webPane2.setVisibility(View.GONE);
				}
				// The loading text is shown again and playback jumps to the saved position.
				if (fullscreenView.findViewById(R.id.msgLoad) != null) {
					fullscreenView.findViewById(R.id.msgLoad).setVisibility(View.VISIBLE);
					if (videoView != null) videoView.seekTo(videoSeekPosition);
				}
			}
		}
		catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "MainAct.displayPanes", e);
		}
	}

	public void showFullscreenVideo(int targetPage, View fullView, WebChromeClient.CustomViewCallback callback) {
		try {
			// closeFullscreenVideos notifies any earlier callback before the new one is stored.
			closeFullscreenVideos();
			fullscreenView = fullView;
			fullscreenCallback = callback;
			extractHtml5Video();
			// Casting starts only when extractHtml5Video found a URL; the video is shown locally
			// either way.
			if (castManager.isMediaPlayerReady() && videoUrl != null) castPage(targetPage, videoUrl);
			showVideoPane(targetPage);
		}
		catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "MainAct.openFullVideo ERROR!", e);
		}
	}

	public boolean closeFullscreenVideos() {
		// Returns true when any video frame was visible; onBackPressed uses this to stop there.
		boolean closed = false;
		try {
			if (videoFrame1.getVisibility() == View.VISIBLE) {
				closed = true;
				videoFrame1.setVisibility(View.GONE);
				videoFrame1.removeAllViews();
				webPane1.setVisibility(View.VISIBLE);
			}
			if (videoFrame2.getVisibility() == View.VISIBLE) {
				closed = true;
				videoFrame2.setVisibility(View.GONE);
				videoFrame2.removeAllViews();
				webPane2.setVisibility(View.VISIBLE);
			}
			// All video state is dropped, so restorePanes has nothing to bring back.
			fullscreenView = null;
			videoView = null;
			videoUrl = null;
			html5Player = null;
			videoPane = 0;
			// Tells the WebChromeClient its custom view is no longer shown.
			if (fullscreenCallback != null) fullscreenCallback.onCustomViewHidden();
			fullscreenCallback = null;
		}
		catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "MainAct.closeFullVideos ERROR!", e);
		}
		return closed;
	}

	public void removeFullscreenVideos() {
		try {
			// Saves pane, position and play state from the VideoView, or else from the HTML5
			// player, without dropping fullscreenView or videoView.
			if (videoFrame1.getVisibility() == View.VISIBLE) {
				if (videoView != null) {
					videoPane = 1;
					videoSeekPosition = videoView.getCurrentPosition();
					videoAutoPlay = videoView.isPlaying();
				}
				else if (html5Player != null) {
					videoPane = 1;
					videoSeekPosition = html5Player.getCurrentPosition();
					videoAutoPlay = html5Player.isPlaying();
					html5Player = null;
					// After saving the HTML5 player's state the pane's page is reloaded.
					webView1.reload();
				}
			}
			if (videoFrame2.getVisibility() == View.VISIBLE) {
				if (videoView != null) {
					videoPane = 2;
					videoSeekPosition = videoView.getCurrentPosition();
					videoAutoPlay = videoView.isPlaying();
				}
				else if (html5Player != null) {
					videoPane = 2;
					videoSeekPosition = html5Player.getCurrentPosition();
					videoAutoPlay = html5Player.isPlaying();
					html5Player = null;
					webView2.reload();
				}
			}
			// Both frames are emptied so the kept video view can be added to the new layout's
			// frame.
			videoFrame1.removeAllViews();
			videoFrame2.removeAllViews();
			if (fullscreenCallback != null) fullscreenCallback.onCustomViewHidden();
			fullscreenCallback = null;
		}
		catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "MainAct.removeFullVideos ERROR!", e);
		}
	}

	public void onPageUpdated(WebView webView) {
		tabAdapter1.notifyDataSetChanged();
		tabAdapter2.notifyDataSetChanged();
		// The tab lists, address favicon and bookmark icons are refreshed after each page update.
		updateAddressFavicon(webView);
		updateBookmarkIcons(webView);
	}

	private void updateAddressFavicon(WebView webView) {
		if (webView.getId() == 3201) setFavicon(addressBar1, webView.getFavicon());
		else if (webView.getId() == 3202) setFavicon(addressBar2, webView.getFavicon());
	}

	private void updateBookmarkIcons(WebView webView) {
		// Update matching bookmarks which have no icon yet
		boolean needUpdate = false;
		for (PageItem bookmark : bookmarks) {
			// Only bookmarks without a stored icon file whose URL matches the page (ignoring case)
			// take the page's favicon; each match starts its own database task.
			if (bookmark.getIconFileName() == null && webView.getFavicon() != null && bookmark
				.getUrl()
				.equalsIgnoreCase(webView.getUrl())) {
				bookmark.setIcon(webView.getFavicon());
				new UpdateBookmarkIconTask().execute(bookmark);
				needUpdate = true;
			}
		}
		// The adapter is refreshed once after the loop, not for each match.
		if (needUpdate) bookmarkAdapter.notifyDataSetChanged();
	}

	/**
	 * targetPage is a pane id, 3201 or 3202; any other value only refreshes the tab buttons.
	 */
	public void onUrlChanged(int targetPage, String pageUrl) {
		if (targetPage == 3201) {
			addressBar1.setText(pageUrl);
			setFavicon(addressBar1, webView1.getFavicon());
			updateProgress(targetPage, webView1.getProgress());
		}
		else if (targetPage == 3202) {
			addressBar2.setText(pageUrl);
			setFavicon(addressBar2, webView2.getFavicon());
			updateProgress(targetPage, webView2.getProgress());
		}
		// The tab buttons and navigation buttons are updated whatever the id.
		updateTabButtons();
		updateNavButtons(targetPage);
	}

	// Keeps a single dialog open at a time
	private void showDialog(AlertDialog dialog) {
		// The previous dialog is dismissed before the new one is recorded.
		utils.dismissDialog(currentDialog);
		currentDialog = dialog;
	}

	public void showToolMenu() {
		View menuView = LayoutInflater.from(this).inflate(R.layout.tool_menu_lyt, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(menuView).setTitle(R.string.tools).show();
		ListView listView = (ListView) menuView.findViewById(R.id.toolList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// Rows past the first map to the same index in the toolURLs array and load in the
				// current pane.
				if (position > 0) {
					String[] toolURLs = getResources().getStringArray(R.array.toolURLs);
					if (currentWebView.getId() == 3201) {
						webView1.loadUrl(toolURLs[position]);
						showMainPane1();
					}
					else {
						webView2.loadUrl(toolURLs[position]);
						showMainPane2();
					}
				}
				else {// Position 0 is the notepad
					if (currentWebView.getId() == 3201) {
						// The tag lets restorePanes reopen the notepad after a rebuild.
						notePad1.setTag("SHOWN");
						newTabPane1.setVisibility(View.VISIBLE);
						webPane1.setVisibility(View.GONE);
					}
					else {
						notePad2.setTag("SHOWN");
						newTabPane2.setVisibility(View.VISIBLE);
						webPane2.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	public boolean hideRemotePane() {
		// Returns true only when it hid a visible pane, so onBackPressed can stop there.
		if (remotePane.getVisibility() == View.VISIBLE) {
			remoteActive = false;
			remotePane.setVisibility(View.GONE);
			// Redraws the controls once more after the pane is hidden.
			updateRemote();
			(isPortrait()
					? webPane1
					: webPane2).setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	private void initRemoteControls() {
		remotePane = findViewById(R.id.rmtPane);
		remoteCastButton = (MediaRouteButton) findViewById(R.id.rCast);
		remoteCastButton.setRouteSelector(castManager.routeSelector);
		remoteCastButton.setDialogFactory(new CastDialogFactory());
		remoteTool = findViewById(R.id.rtool);
		remoteButtons = findViewById(R.id.rBtns);
		remotePlayerBox = findViewById(R.id.rPlayerBox);
		remotePlayerText = (TextView) findViewById(R.id.rPlayer);
		remoteTitleBox = findViewById(R.id.rTitleBox);
		remoteFavicon = (ImageView) findViewById(R.id.rFavicon);
		remoteTitleText = (TextView) findViewById(R.id.rTitle);
		speakerIcon = (ImageView) findViewById(R.id.rSpkr);
		volumeSeekBar = (SeekBar) findViewById(R.id.rVolume);
		muteButton = findViewById(R.id.rMute);
		useVolumeKeysBox = (CheckBox) findViewById(R.id.rUseVolKey);
		useVolumeKeysBox.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("USE_VOL_KEYS", false));
		// Volume changes are sent only when the drag ends, as progress from 0 to 100 divided by
		// 100.
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int progress = 0;

			public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
				progress = newProgress;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}

			public void onStopTrackingTouch(SeekBar seekBar) {
				if (castManager.hasMediaStatus()) castManager.mediaPlayer
					.setStreamVolume(castManager.apiClient, progress / 100.0);
			}
		});
		playButton = findViewById(R.id.rPlay);
		stopButton = findViewById(R.id.rStop);
		rewindButton = findViewById(R.id.rQkRwnd);
		fastForwardButton = findViewById(R.id.rQkFwd);
		seekPositionText = (TextView) findViewById(R.id.rSeekPos);
		seekMaxText = (TextView) findViewById(R.id.rSeekMax);
		positionSeekBar = (SeekBar) findViewById(R.id.rSeekBar);
		positionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int progress = 0;

			public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
				progress = newProgress;
				// While dragging, the time text previews the target: progress / 100 times the
				// value from c().e().
				if (seekPositionText.getTag() != null && castManager.hasMediaStatus()) {// Only set when tracking
					seekPositionText.setText(formatTime((long)(progress / 100.0 * castManager.mediaPlayer.c().e())));
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				try {
					seekPositionText.setTag("OFF_LIMITS");// Tag the view to know when we're tracking
				}
				catch (Exception e) {
					Log.e("SPLIT_BRO_TRIAL", "MainAct.rSeekBar.track Error", e);
				}
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					seekPositionText.setTag(null);
					if (castManager.hasMediaStatus()) {
						// On release the player seeks to the chosen fraction; for example progress
						// 25 with 200000 gives 50000.
						castManager.mediaPlayer.seek(castManager.apiClient, (long)(progress / 100.0 * castManager.mediaPlayer.c().e()));
						syncRemote();
					}
				}
				catch (Exception e) {
					Log.e("SPLIT_BRO_TRIAL", "MainAct.rSeekBar.playFrom Error", e);
				}
			}
		});
		// Fills the controls once at startup.
		syncRemote();
	}

	private void showRemotePane() {
		// The flag is set before syncRemote because refreshRemote does nothing while remoteActive
		// is false.
		remoteActive = true;
		syncRemote();
		remotePane.setVisibility(View.VISIBLE);
		(isPortrait()
				? webPane1
				: webPane2).setVisibility(View.GONE);
	}

	private void updateRemoteControls(boolean show, boolean isUpperHalf) {
		// show = true always shows the tools while the remote is active; show = false hides them
		// only for the upper half in portrait or the lower half in landscape, where the remote
		// pane sits.
		if (remoteActive && ((show || (isUpperHalf && isPortrait()) || (!isUpperHalf && !isPortrait())))) {
			remoteTool.setVisibility((show
					? View.VISIBLE
					: View.INVISIBLE));
			remoteButtons.setVisibility((show
					? View.VISIBLE
					: View.INVISIBLE));
		}
	}

	private void updateRemoteTitle() {
		// The tag holds the last title text stored by updateRemoteTitleAndFavicon.
		if (remoteTitleBox.getTag() == null) remoteTitleBox.setVisibility(View.GONE);
		else {// Put back the last known title
			remoteTitleBox.setVisibility(View.VISIBLE);
			updateRemoteFavicon();
			remoteTitleText.setText((String) remoteTitleBox.getTag());
		}
	}

	private void updateRemoteFavicon() {
		if (pageFavicon == null) remoteFavicon.setImageResource(R.drawable.favicon);
		else remoteFavicon.setImageDrawable(pageFavicon);
	}

	private void refreshCastPageUrl() {
		// Keeps the last URL when the cast manager reports none.
		if (castManager.getPlaybackState() != null) {
			castMediaUrl = castManager.getPlaybackState();
		}
	}

	private void updateRemoteTitleAndFavicon() {
		// With neither title the box is hidden; with two different titles the page favicon is
		// dropped and the media title wins; the last branches run only when exactly one title is
		// known.
		if (pageTitle == null && castManager.getMediaTitle() == null) {
			remoteTitleBox.setVisibility(View.GONE);
		}
		else if (pageTitle != null && castManager.getMediaTitle() != null && pageTitle.equals(castManager.getMediaTitle())) {
			remoteTitleBox.setVisibility(View.VISIBLE);
			updateRemoteFavicon();
		}
		else if (pageTitle != null && castManager.getMediaTitle() != null && !pageTitle.equals(castManager.getMediaTitle())) {
			// A different title means a different page, so its favicon no longer fits.
			remoteTitleBox.setVisibility(View.VISIBLE);
			pageFavicon = null;
			updateRemoteFavicon();
			pageTitle = castManager.getMediaTitle();
		}
		else if (pageTitle != null) {
			// Only a page title is known: its favicon is kept.
			remoteTitleBox.setVisibility(View.VISIBLE);
			updateRemoteFavicon();
		}
		else if (castManager.getMediaTitle() != null) {
			remoteTitleBox.setVisibility(View.VISIBLE);
			remoteFavicon.setImageResource(R.drawable.favicon);
			pageTitle = castManager.getMediaTitle();
		}
		remoteTitleText.setText(pageTitle);
		// Saved so updateRemoteTitle can put it back when the media status is gone.
		remoteTitleBox.setTag(remoteTitleText.getText());
	}

	/**
	 * Visibility follows route availability only while the button's tag is null; "NO_DIALOG" or
	 * "OFF_LIMITS" freezes it.
	 */
	private void updateCastButton() {
		// Show/hide Cast button depending on available devices
		if (castButton != null && castButton.getTag() == null) castButton.setVisibility((castManager.mediaRouter
			.isRouteAvailable(castManager.routeSelector, 0)
			? View.VISIBLE
			: View.GONE));
	}

	private void castCurrentMedia() {
		if (castMediaUrl != null && castManager.isMediaPlayerReady()) {
			// Defaults describe a video in MP4.
			int mediaType = 0;
			String mimeType = "video/mp4";
			WebImage mediaIcon = castManager.videoIcon;
			// The URL is lowercased, so "song.MP3?x=1" becomes "song.mp3?x=1" and matches as
			// audio; a query string after the extension is allowed.
			if (castMediaUrl.toLowerCase(Locale.US).matches("^.*(\\.aac|\\.m4a|\\.mp3|\\.ogg|\\.wav)(\\?.*|$)")) {// Check if Cast goes for audio
				mediaType = 3;
				mimeType = "audio/mp3";
				mediaIcon = castManager.audioIcon;
			}
			// A cast with no page title uses the untitled text.
			pageTitle = (pageTitle == null
					? getString(R.string.untitled)
					: pageTitle);
			MediaMetadata mediaMetadata = new MediaMetadata(mediaType);
			mediaMetadata.putString("com.google.android.gms.cast.metadata.TITLE", pageTitle);
			mediaMetadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", "");
			mediaMetadata.putString("com.google.android.gms.cast.metadata.STUDIO", "");
			mediaMetadata.addImage(mediaIcon);
			MediaInfo mediaInfo = new MediaInfo.Builder(castMediaUrl).setStreamType(1)
				.setContentType(mimeType)
				.setMetadata(mediaMetadata)
				.build();
			// Loads the media on the receiver with autoplay; the result callback does nothing with
			// the status.
			castManager.mediaPlayer.load(castManager.apiClient, mediaInfo, true).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
				@Override
				public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
					if (result.getStatus().c()) {}
				}
			});
		}
		else {
			// Without a URL or a ready player only a hint is shown, its text chosen by platform
			// version.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) Toast.makeText(this, R.string.select_media, Toast.LENGTH_LONG).show();
			else Toast.makeText(this, R.string.re_cast, Toast.LENGTH_LONG).show();
		}
	}

	private void castPage(int targetPage, String castMediaUrl) {
		// Stores the URL, then takes the title and favicon from the pane the media came from.
		this.castMediaUrl = castMediaUrl;
		pageTitle = (targetPage == 3201
				? webView1
				: webView2).getTitle();
		Bitmap faviconBitmap = (targetPage == 3201
				? webView1
				: webView2).getFavicon();
		// A missing favicon falls back to the default icon drawable.
		pageFavicon = (faviconBitmap == null
				? getResources().getDrawable(R.drawable.favicon)
				: new BitmapDrawable(getResources(), faviconBitmap));
		try {
			castCurrentMedia();
			showRemotePane();
		}
		catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "MainAct.castMedia ERROR!", e);
		}
	}

	public void seekRemote(boolean fastFwd) {
		try {
			if (castManager.hasMediaStatus()) {
				// Steps 10000 forward or back from the value returned by mediaPlayer.a(), then
				// asks for a refresh.
				if (fastFwd) castManager.mediaPlayer.seek(castManager.apiClient, castManager.mediaPlayer.a() + 10000L);
				else castManager.mediaPlayer.seek(castManager.apiClient, castManager.mediaPlayer.a() - 10000L);
				syncRemote();
			}
		}
		catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "MainAct.seek Error: ", e);
		}
	}

	public void toggleMute() {
		try {
			if (castManager.hasMediaStatus()) {
				// Sets mute to the opposite of the value from b().h().
				castManager.mediaPlayer.setStreamMute(castManager.apiClient, !castManager.mediaPlayer.b().h());
			}
		}
		catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "MainAct.mute Error: ", e);
		}
	}

	public void playRemote() {
		try {
			if (castManager.isMediaPlayerReady()) {
				// With no status from b(), the media is loaded again; otherwise the state value
				// from b().b() decides which player call is made.
				if (castManager.mediaPlayer.b() == null) castCurrentMedia();
				else {
					if (2 == castManager.mediaPlayer.b().b()) castManager.mediaPlayer.a(castManager.apiClient);
					if (1 == castManager.mediaPlayer.b().b() || 3 == castManager.mediaPlayer.b().b()) {
						castManager.mediaPlayer.c(castManager.apiClient);
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "MainAct.play Error: ", e);
		}
	}

	public void stopRemote() {
		try {
			// Acts only while a media status exists; errors are only logged.
			if (castManager.hasMediaStatus()) castManager.mediaPlayer.b(castManager.apiClient);
		}
		catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "MainAct.stop Error: ", e);
		}
	}

	public void updateProgress(int whichPage, int progress) {
		if (whichPage == 3201) {
			// 100 means loading finished: the bar is emptied and the button shows refresh with a
			// null tag.
			if (progress == 100) {
				progressBar1.setMax(0);
				progressBar1.setProgress(0);
				refreshButton1.setTag(null);
				refreshButton1.setBackgroundResource(R.drawable.refresh_btn);
			}
			else {
				// While loading, the button shows stop and is tagged "STOP" for doTool.
				refreshButton1.setBackgroundResource(R.drawable.stop_btn);
				refreshButton1.setTag("STOP");
				progressBar1.setMax(100);
				progressBar1.setProgress(progress);
			}
		}
		else if (whichPage == 3202) {
			if (progress == 100) {
				progressBar2.setMax(0);
				progressBar2.setProgress(0);
				refreshButton2.setTag(null);
				refreshButton2.setBackgroundResource(R.drawable.refresh_btn);
			}
			else {
				refreshButton2.setBackgroundResource(R.drawable.stop_btn);
				refreshButton2.setTag("STOP");
				progressBar2.setMax(100);
				progressBar2.setProgress(progress);
			}
		}
	}

	public void checkNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		// Only warns; loading continues either way.
		if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
			Toast.makeText(this, R.string.no_access, Toast.LENGTH_SHORT).show();
		}
	}

	public void updateRemote() {
		try {
			// The route button in the remote pane follows route availability.
			remoteCastButton.setVisibility(castManager.mediaRouter.isRouteAvailable(castManager.routeSelector, 0)
				? View.VISIBLE
				: View.GONE);
			// The player name box is hidden when no route is selected.
			if (castManager.selectedRoute == null) {
				remotePlayerBox.setVisibility(View.INVISIBLE);
				remotePlayerText.setText("");
			}
			else {
				remotePlayerBox.setVisibility(View.VISIBLE);
				remotePlayerText.setText(castManager.selectedRoute.d());
			}
			// Update media status too while in a media session
			if (castManager.hasMediaStatus()) {
				// With a media status the controls are enabled and filled from the player.
				refreshCastPageUrl();
				updateRemoteTitleAndFavicon();
				speakerIcon.setImageResource(R.drawable.spkr);
				volumeSeekBar.setEnabled(true);
				// The volume slider shows the player value times 100.
				volumeSeekBar.setProgress((int)(castManager.mediaPlayer.b().g() * 100));
				muteButton.setEnabled(true);
				muteButton.setBackgroundResource((castManager.mediaPlayer.b().h()
						? R.drawable.unmute_btn
						: R.drawable.mute_btn));
				muteButton.setTag((castManager.mediaPlayer.b().h()
						? "MUTED"
						: null));
				useVolumeKeysBox.setEnabled(true);
				useVolumeKeysBox.setTextColor(getResources().getColor(R.color.white1));
				playButton.setEnabled(true);
				rewindButton.setEnabled(true);
				fastForwardButton.setEnabled(true);
				positionSeekBar.setEnabled(true);
				seekPositionText.setTextColor(getResources().getColor(R.color.white1));
				seekMaxText.setTextColor(getResources().getColor(R.color.white1));
				if (2 == castManager.mediaPlayer.b().b()) {
					playButton.setBackgroundResource(R.drawable.pause_btn);
					stopButton.setEnabled(true);
				}
				else if (1 == castManager.mediaPlayer.b().b()) {
					playButton.setBackgroundResource(R.drawable.play_btn);
					stopButton.setEnabled(false);
					syncRemote();
				}
				else if (3 == castManager.mediaPlayer.b().b()) {
					playButton.setBackgroundResource(R.drawable.play_btn);
					stopButton.setEnabled(true);
				}
				// The position text is not overwritten while the user drags the seek bar.
				if (seekPositionText.getTag() == null) seekPositionText.setText(formatTime(castManager.mediaPlayer.a()));
				seekMaxText.setText(formatTime(castManager.mediaPlayer.c().e()));
				// Guards against dividing by zero; for example 30000 of 120000 sets progress 25.
				if (castManager.mediaPlayer.c().e() > 0) positionSeekBar
					.setProgress((int)(((double) castManager.mediaPlayer.a() / castManager.mediaPlayer.c().e()) * 100));
			}
			else {
				updateRemoteTitle();
				// Inactive remote controls
				speakerIcon.setImageResource(R.drawable.spkr_gry);
				volumeSeekBar.setEnabled(false);
				muteButton.setEnabled(false);
				muteButton.setBackgroundResource((muteButton.getTag() == null
						? R.drawable.mute_btn
						: R.drawable.unmute_btn));
				useVolumeKeysBox.setEnabled(false);
				useVolumeKeysBox.setTextColor(getResources().getColor(R.color.gray6));
				playButton.setBackgroundResource(R.drawable.play_btn);
				// Play stays usable without a status as long as a player object exists, so
				// playRemote can load the media again.
				playButton.setEnabled(castManager.mediaPlayer != null);
				stopButton.setEnabled(false);
				rewindButton.setEnabled(false);
				fastForwardButton.setEnabled(false);
				positionSeekBar.setEnabled(false);
				seekPositionText.setTextColor(getResources().getColor(R.color.gray6));
				seekMaxText.setTextColor(getResources().getColor(R.color.gray6));
			}
		}
		catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "MainAct.updateRemote", e);
		}
	}

	public void syncRemote() {
		// true: with a ready player, refreshRemote calls the player instead of redrawing directly.
		refreshRemote(true);
	}

	private void refreshRemote(boolean onPlayerDemand) {
		try {
			if (remoteActive) {
				// The poller passes false and redraws the controls; on-demand calls with a ready
				// player call mediaPlayer.d instead.
				if (castManager.isMediaPlayerReady() && onPlayerDemand) castManager.mediaPlayer.d(castManager.apiClient);
				else updateRemote();
			}
		}
		catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "MainAct.doRemote Error", e);
		}
	}

	private void startCastService(String castTitle) {
		this.castTitle = castTitle;
		Intent castIntent = new Intent(this, CastService.class);
		// The service gets the media title and the selected route's name, or null without a route.
		castIntent.putExtra("CAST_TITLE", this.castTitle);
		castIntent.putExtra("CAST_PLAYER", (castManager.selectedRoute == null
				? null
				: castManager.selectedRoute.d()));
		startService(castIntent);
	}

	private void handleIntent(Intent intent) {
		try {
			// Trial period expired
			if (intent.getExtras() != null && intent.getExtras().getBoolean("EXPIRED")) {
				// With the EXPIRED extra the cast session is closed and a dialog that cannot be
				// cancelled is shown; each of its buttons clears private data and finishes.
				castManager.closeSession();
				// The current dialog is dismissed directly; the new one is not recorded in
				// currentDialog.
				utils.dismissDialog(currentDialog);
				new AlertDialog.Builder(this).setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.split_browser")));
						}
						catch (Exception e) {
							Log.e("SPLIT_BRO_TRIAL", "MainAct.checkIntent.upgrade.startActivity", e);
							Toast.makeText(MainAct.this, R.string.no_app, Toast.LENGTH_SHORT).show();
						}
						clearPrivateData();
						finish();
					}
				}).setNeutralButton(R.string.share, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_sub));
							sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg));
							startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
						}
						catch (Exception e) {
							Log.e("SPLIT_BRO_TRIAL", "MainAct.checkIntent.share.startActivity", e);
							Toast.makeText(MainAct.this, R.string.no_app, Toast.LENGTH_SHORT).show();
						}
						clearPrivateData();
						finish();
					}
				}).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						clearPrivateData();
						finish();
					}
				}).setCancelable(false).setTitle(R.string.split_bro).setMessage(R.string.thank_trial).show();
			}
			else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
				// A VIEW intent's URL goes to pane 1 in portrait and pane 2 in landscape, in place
				// or in a new tab depending on INTENT_NEW_TAB_MODE.
				String url = intent.getData().toString();
				if (isPortrait()) {
					if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("INTENT_NEW_TAB_MODE", false)) openNewTab(
						webView1.getId(),
						url);
					else webView1.loadUrl(url);
					setActivePane(3201);
					showMainPane1();
				}
				else {
					if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("INTENT_NEW_TAB_MODE", false)) openNewTab(
						webView2.getId(),
						url);
					else webView2.loadUrl(url);
					setActivePane(3202);
					showMainPane2();
				}
				// With INTENT_MAX_MODE the bar moves near the bottom (portrait) or left
				// (landscape), giving the receiving pane most of the space.
				if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("INTENT_MAX_MODE", false)) {
					moveSplitBar(
						browserLeft + (splitBarSize * 2),
						browserTop + getBrowserHeight() - (splitBarSize * 2));
					// The tag asks the layout listener to repeat the move once the layout has real
					// sizes.
					splitBar1.setTag("BAR_REDO!");
				}
			}
			else if (intent.getExtras() != null && intent.getExtras().getBoolean("REMOTE")) {
				// A REMOTE extra opens the remote pane and makes room for it the same way.
				if (isPortrait()) showMainPane1();
				else showMainPane2();
				showRemotePane();
				moveSplitBar(
					browserLeft + (splitBarSize * 2),
					browserTop + getBrowserHeight() - (splitBarSize * 2));
				splitBar1.setTag("BAR_REDO!");
			}
		}
		catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "MainAct.onCreate.getIntent", e);
		}
	}

	public void showCastPrompt(final WebView clickedWebView, final String castUrl) {
		// Show the dialog on the UI thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			// Posting to the main looper lets the prompt be requested from any thread.
			public void run() {
				showDialog(new AlertDialog.Builder(MainAct.this)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Casts from the pane of the page that asked, chosen by its id.
							castPage(clickedWebView.getId(), castUrl);
						}
					})
					.setNegativeButton(R.string.no, null)
					.setTitle(R.string.cast_from)
					.setMessage(clickedWebView.getTitle())
					.show());
			}
		});
	}

	public void loadBookmark(int clickedPane, PageItem bookmark) {
		if (clickedPane == 3201) {
			// Loading through the address bar updates its text and applies buildUrl.
			addressBar1.setText(bookmark.getUrl());
			loadAddressBarUrl(addressBar1);
		}
		else {
			addressBar2.setText(bookmark.getUrl());
			loadAddressBarUrl(addressBar2);
		}
	}

	public void showBookmarkEditor(final PageItem bookmark) {
		// New bookmarks, marked by position -1, are refused once three bookmarks exist; editing an
		// existing one is always allowed.
		if (bookmark.getPosition() == -1 && bookmarks.size() >= 3) {
			Toast.makeText(this, R.string.trial_bk_limit, Toast.LENGTH_SHORT).show();
			return;
		}
		final View editView = LayoutInflater.from(this).inflate(R.layout.bkmark_edit_lyt, null);
		utils.setText(editView, R.id.bkName, bookmark.getTitle());
		utils.setText(editView, R.id.bkAdrs, bookmark.getUrl());
		final AlertDialog dialog =
				new AlertDialog.Builder(this).setPositiveButton(R.string.save, null)
					.setNegativeButton(android.R.string.cancel, null)
					.setTitle((bookmark.getPosition() == -1
							? R.string.add_bk
							: R.string.edit_bk))
					.setView(editView)
					.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {// Keeps the dialog open on invalid input
			public void onShow(DialogInterface ignored) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					public void onClick(View ignored) {
						// A null trimmed text means the field is empty; the toast is shown and the
						// dialog stays open.
						if (utils.getTrimmedText(editView, R.id.bkName) == null || utils.getTrimmedText(editView, R.id.bkAdrs) == null) {
							Toast.makeText(MainAct.this, R.string.enter_bkval, Toast.LENGTH_SHORT).show();
							return;// Validate input
						}
						bookmark.setTitle(utils.getTrimmedText(editView, R.id.bkName));
						bookmark.setUrl(utils.getTrimmedText(editView, R.id.bkAdrs));
						new SaveBookmarkTask().execute(bookmark);
						dialog.dismiss();
					}
				});
			}
		});
		// showDialog only records the dialog and dismisses the previous one, so it is shown first.
		dialog.show();
		showDialog(dialog);
	}

	public void showHttpAuth(final HttpAuthHandler handler, String host, String realm) {
		final View loginView = LayoutInflater.from(this).inflate(R.layout.login_lyt, null);
		// Every path (login, cancel, back) answers the handler and hides the keyboard, so the
		// request never waits without an answer.
		showDialog(new AlertDialog.Builder(this).setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				handler.proceed(utils.getText(loginView, R.id.username), utils.getText(loginView, R.id.password));
				hideKeyboard(loginView);
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				handler.cancel();
				hideKeyboard(loginView);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				handler.cancel();
				hideKeyboard(loginView);
			}
		}).setTitle(R.string.login_title).setView(loginView).setMessage(getString(R.string.login_msg, host, realm)).show());
	}

	public void showSslWarning(int targetPage, final SslErrorHandler handler) {
		// Proceed, cancel and back each answer the handler; the message shows the address bar text
		// of the affected pane.
		showDialog(new AlertDialog.Builder(this).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				handler.proceed();
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				handler.cancel();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				handler.cancel();
			}
		}).setTitle(R.string.warn_title).setMessage(
			getString(R.string.warn_msg, (targetPage == 3201
					? addressBar1
					: addressBar2).getText())).show());
	}

	private void setFavicon(TextView addressBar, Bitmap icon) {
		Drawable img = null;
		if (icon == null) img = getResources().getDrawable(R.drawable.favicon);
		else img = new BitmapDrawable(getResources(), icon);
		// Bounds are 16 by 18 dp shifted 4 px left; at density 2 that is 32 by 36 px.
		img.setBounds(-4, 0, (int)(16.0f * getResources().getDisplayMetrics().density), (int)(18.0f * getResources()
			.getDisplayMetrics().density));
		addressBar.setCompoundDrawables(img, null, null, null);
	}

	public void resetFavicon(int targetPage) {
		if (targetPage == 3201) setFavicon(addressBar1, null);
		else if (targetPage == 3202) setFavicon(addressBar2, null);
	}

	public void updateNavButtons(int targetPage) {
		if (targetPage == 3201) {
			backButton1.setEnabled(webView1.canGoBack());
			forwardButton1.setEnabled(webView1.canGoForward());
		}
		else if (targetPage == 3202) {
			backButton2.setEnabled(webView2.canGoBack());
			forwardButton2.setEnabled(webView2.canGoForward());
		}
	}

	public void showTabHistory() {
		WebBackForwardList history = currentWebView.copyBackForwardList();
		// Example: five entries with current index 3 give mark 1.
		final int mark = history.getSize() - history.getCurrentIndex() - 1;// Position of the current page in the reversed list
		List<String> list = new ArrayList<String>();
		// Row i shows entry size - i - 1; a tap calls goBackOrForward(mark - row), so with mark 1
		// row 0 goes forward one and row 4 goes back three.
		for (int i = 0; i < history.getSize(); i++) {// List is reversed so the newest goes first
			WebHistoryItem item = history.getItemAtIndex(history.getSize() - i - 1);
			list.add((i == mark
					? getString(R.string.arrow)
					: getString(R.string.blank))
					+ (item.getTitle() == null
							? getString(R.string.untitled)
							: item.getTitle()));
		}
		View dialogView = LayoutInflater.from(this).inflate(R.layout.list_menu_lyt, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).setTitle(R.string.tab_history).show();
		ListView listView = (ListView) dialogView.findViewById(R.id.listMenu);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_menu_itm, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				currentWebView.goBackOrForward(mark - position);
			}
		});
	}

	private class LinkerTask extends AsyncTask<Integer, Void, Integer> {
		private ProgressDialog progressDialog;

		@Override
		protected Integer doInBackground(Integer... params) {
			int count = 0;
			// Up to five attempts one second apart, each posting a replayed tap to the UI thread;
			// the loop ends early once linkUrl is set.
			while (linkUrl == null && count < 5) {
				count++;
				// Simulate a tap at the last touch point on the UI thread
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						MotionEvent downEvent = MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_DOWN,
							touchX,
							touchY,
							0);
						currentWebView.dispatchTouchEvent(downEvent);
						downEvent.recycle();
						MotionEvent upEvent = MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_UP,
							touchX,
							touchY,
							0);
						currentWebView.dispatchTouchEvent(upEvent);
						upEvent.recycle();
					}
				});
				try {
					// An interrupted sleep is only logged and the next attempt follows.
					Thread.sleep(1000);
				}
				catch (InterruptedException e) {
					Log.e("SPLIT_BRO_TRIAL", "MainAct.LinkerTask ERROR!", e);
				}
			}
			// The menu item id is passed through unchanged to onPostExecute.
			return params[0];
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(MainAct.this);
			progressDialog.setIcon(0);
			progressDialog.setMessage(getString(R.string.get_link));
			// The dialog cannot be dismissed by the user while the task waits.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressDialog.dismiss();
			// After five attempts without a link only a retry hint is shown; otherwise the
			// original menu action runs with the found URL.
			if (linkUrl == null) Toast.makeText(MainAct.this, R.string.retry_link, Toast.LENGTH_SHORT).show();
			else switch (result) {
				case R.id.mnuOpenOtherHalfLink: {
					closeFullscreenVideos();
					(currentWebView.getId() == 3201 ? webView2 : webView1).loadUrl(linkUrl);
					showMainPane1();
					showMainPane2();
					break;
				}
				case R.id.mnuOpenNewTabLink: {
					openNewTab(currentWebView.getId(), linkUrl);
					break;
				}
				case R.id.mnuOpenOtherHalfNewTabLink: {
					closeFullscreenVideos();
					openNewTab((currentWebView.getId() == 3201
							? 3202
							: 3201), linkUrl);
					showMainPane1();
					showMainPane2();
					break;
				}
				case R.id.mnuCopyLink: {
					// This branch fetches the clipboard service directly instead of using the
					// clipboardManager field.
					ClipboardManager clipboard = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE));
					clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.link), linkUrl));
					Toast.makeText(MainAct.this, R.string.copied_link, Toast.LENGTH_SHORT).show();
					break;
				}
				case R.id.mnuShareLink: {
					try {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, linkUrl);
						startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
					}
					catch (Exception e) {
						Log.e("SPLIT_BRO_TRIAL", "MainAct.LinkerTask.mnuShareLink.startActivity", e);
						Toast.makeText(MainAct.this, R.string.no_app, Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case R.id.mnuDownloadLink: {
					downloadLink(linkUrl);
					break;
				}
				case R.id.mnuBkmarkLink: {
					if (isBookmarked(linkUrl)) Toast.makeText(MainAct.this, R.string.bk_exists, Toast.LENGTH_SHORT).show();
					else showBookmarkEditor(new PageItem(null, linkUrl));
					break;
				}
			}
		}
	}

	private class SetWallpaperTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = true;
			// The image is read from the network on the background thread, and the stream is
			// closed by try-with-resources.
			try (InputStream image = new URL(imageUrl).openStream()) {
				WallpaperManager.getInstance(MainAct.this).setStream(image);
			}
			catch (Exception e) {
				success = false;
				Log.e("SPLIT_BRO_TRIAL", "MainAct.SetWallpaperTask", e);
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) Toast.makeText(MainAct.this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
			else Toast.makeText(MainAct.this, R.string.error_wallpaper, Toast.LENGTH_SHORT).show();
		}
	}

	private void openNewTab(int targetPage, String url) {
		// No new tab is opened once three pages are parked.
		if (tabs.size() >= 3) {
			Toast.makeText(this, R.string.trial_tb_limit, Toast.LENGTH_SHORT).show();
		}
		else {
			SplitWebView newPage = new SplitWebView(this);
			newPage.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
			newPage.loadUrl(url);
			registerForContextMenu(newPage);
			// Added first because swapTabIntoPane removes the chosen page from tabs. Example: tabs
			// [A], pane page P: add N gives [A, N], then the swap gives [A, P] with N in the pane.
			tabs.add(newPage);
			updateTabButtons();
			swapTabIntoPane(targetPage, newPage);
		}
	}

	protected SplitWebView createBackgroundTab() {
		// Creates a parked page without loading anything and returns it to the caller, which gives
		// it content.
		SplitWebView backgroundPage = new SplitWebView(this);
		backgroundPage.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));
		registerForContextMenu(backgroundPage);
		tabs.add(backgroundPage);
		updateTabButtons();
		tabAdapter1.notifyDataSetChanged();
		tabAdapter2.notifyDataSetChanged();
		Toast.makeText(this, R.string.new_bkgrnd_tab, Toast.LENGTH_SHORT).show();
		return backgroundPage;
	}

	private void releaseWebView(SplitWebView webView) {
		webView.getSettings().setBuiltInZoomControls(false);
		webView.stopLoading();
		webView.clearView();
		webView.freeMemory();
		// Only parked pages (id 3200) are destroyed here; callers destroy a pane page themselves.
		if (webView.getId() == 3200) webView.destroy();
	}
}
