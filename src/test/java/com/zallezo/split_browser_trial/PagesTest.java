/*
 * Robolectric tests of what the panes offer beyond loading: bookmarks, long-press menus,
 * downloads, clipboard history, page prompts, AppUtils' string rules and the trial bookmark limit.
 * Tests start MainAct through TestHost with the licence accepted. They read results from the
 * databases, the clipboard, preferences and Robolectric shadows. The static helpers here are also
 * used by HistoryTest, so changing them affects both.
 */
package com.zallezo.split_browser_trial;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zallezo.split_browser_trial.acts.MainAct;
import com.zallezo.split_browser_trial.db.DbBookmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static com.zallezo.split_browser_trial.TestHost.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	/** Lets queued AsyncTasks finish, then runs what they posted (again for tasks they start). */
	static void drain() throws InterruptedException {
		// Each pass queues a marker on the serial executor, which runs only after every task
		// queued before it has finished, then idles the main looper so the tasks' results are
		// delivered. Three passes cover tasks started from those results, two levels deep; a
		// marker not reached within 30 seconds fails the test.
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(30, TimeUnit.SECONDS));
			idle();
		}
	}

	static String clip() {
		ClipData data = context().getSystemService(ClipboardManager.class).getPrimaryClip();
		// Throws when nothing has ever been put on the clipboard, since getPrimaryClip then gives
		// null.
		return data.getItemAt(0).getText().toString();
	}

	static void copy(String text) {
		context().getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("t", text));
		// Idles so that whatever the clip change posts runs before the next step.
		idle();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	static List<PageItem> storedBookmarks() {
		DbBookmark db = new DbBookmark(context());
		db.open();
		List<PageItem> all = db.loadAll();
		db.close();
		return all;
	}

	private static ListView openBookmarks(MainAct act) {
		// Opens pane 1's tab panel, then its bookmark tab, which shows bList1.
		act.findViewById(R.id.wTab1).performClick();
		act.findViewById(R.id.tBk1).performClick();
		idle();
		return act.findViewById(R.id.bList1);
	}

	private static ActivityController<MainAct> startController() {
		prefs().edit().putBoolean("EULA", true).commit();
		return start(launcherIntent());
	}

	private static void hit(WebView view, int type, String extra) {
		// Sets what the view's next getHitTestResult returns, which decides whether the long press
		// offers the link or the image menu.
		shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
	}

	/** Job 6: the panel lists the seeded bookmarks; open, menu, add (empty refused), favicon, delete all. */
	@Test
	public void bookmarks() throws Exception {
		MainAct act = startAccepted();
		drain();
		ListView list = openBookmarks(act);
		// The two seeded bookmarks are listed; tapping item 1 loads it into pane 1 and closes the
		// panel.
		assertEquals(2, list.getCount());
		assertEquals("Amazon", ((PageItem) list.getItemAtPosition(0)).getTitle());
		shadowOf(list).performItemClick(1);
		assertEquals("http://en.wikipedia.org/wiki/Main_Page", loaded(act.webView1));
		assertFalse(list.isShown());
		Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		// An icon received while a bookmark's page is shown is written to a file in the files
		// directory, and its name is stored on that bookmark's row.
		shadowOf(act.webView1).setFavicon(icon);
		chrome(act.webView1).onReceivedIcon(act.webView1, icon);
		drain();
		String iconFile = storedBookmarks().get(1).getIconFileName();
		assertTrue(new File(act.getFilesDir(), iconFile).exists());
		assertEquals(0, openFiles());
		openBookmarks(act);
		pick(list.getChildAt(0), R.id.mnuOpenOtherHalfBk1);
		assertEquals("http://www.amazon.com/", loaded(act.webView2));
		pick(list.getChildAt(0), R.id.mnuDeleteBk);
		drain();
		assertEquals(1, storedBookmarks().size());
		act.findViewById(R.id.bAdd1).performClick();
		idle();
		AlertDialog editor = latestDialog();
		((EditText) editor.findViewById(R.id.bkAdrs)).setText("http://news.com/");
		// With the name empty the editor refuses with a toast and stays open; once a name is
		// typed, the new bookmark is saved and listed at index 0.
		press(BUTTON_POSITIVE);
		assertEquals(act.getString(R.string.enter_bkval), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isShowing());
		((EditText) editor.findViewById(R.id.bkName)).setText("News");
		press(BUTTON_POSITIVE);
		drain();
		assertEquals("http://news.com/", storedBookmarks().get(0).getUrl());
		assertEquals(2, list.getCount());
		// Delete-all, once confirmed, empties the store, and the panel shows its no-bookmarks
		// text.
		pick(list.getChildAt(0), R.id.mnuDeleteAllBk);
		press(BUTTON_POSITIVE);
		drain();
		assertTrue(storedBookmarks().isEmpty());
		assertEquals(act.getString(R.string.no_bkmarks), ((TextView) act.findViewById(R.id.bkStatus1)).getText().toString());
	}

	/** Job 8: link, image inside a link (its address caught from the replayed tap) and image menus. */
	@Test
	public void pageMenus() throws Exception {
		MainAct act = startAccepted();
		drain();
		hit(act.webView1, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://a.com/link");
		// For a plain link, the new-tab item loads the address in pane 1.
		pick(act.webView1, R.id.mnuOpenNewTabLink);
		assertEquals("http://a.com/link", loaded(act.webView1));
		hit(act.webView1, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "http://a.com/pic.png");
		// The image-in-link item shows a progress dialog until the pane's next navigation, which
		// the test replays; shouldOverrideUrlLoading returns true, so pane 1 keeps the link while
		// pane 2 gets the target.
		pick(act.webView1, R.id.mnuOpenOtherHalfLink);
		ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		assertTrue(client(act.webView1).shouldOverrideUrlLoading(act.webView1, "http://a.com/target"));
		drain();
		assertFalse(waiting.isShowing());
		assertEquals("http://a.com/target", loaded(act.webView2));
		assertEquals("http://a.com/link", loaded(act.webView1));
		// A plain image goes straight to pane 2, with no wait.
		hit(act.webView1, WebView.HitTestResult.IMAGE_TYPE, "http://a.com/pic.png");
		pick(act.webView1, R.id.mnuViewOtherHalfImg);
		assertEquals("http://a.com/pic.png", loaded(act.webView2));
	}

	/** Job 9: a download asks with name and size and is queued with the page's cookies; completion; media plays. */
	@Test
	public void downloads() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainAct act = startAccepted();
		CookieManager.getInstance().setCookie("http://a.com/", "sid=42");
		DownloadListener listener = shadowOf(act.webView1).getDownloadListener();
		// The file name comes from the filename parameter, and 1536 bytes show as 1.5 KB, the rule
		// that appUtilsRules checks.
		listener.onDownloadStart("http://a.com/get?id=7", "UA", "attachment; filename=\"report.pdf\"", "application/pdf", 1536);
		assertEquals("Download report.pdf (1.5 KB)?", shadowOf(latestDialog()).getMessage());
		press(BUTTON_POSITIVE);
		assertEquals(1, shadowOf(act.getSystemService(DownloadManager.class)).getRequestCount());
		DownloadManager.Request request = shadowOf(act.getSystemService(DownloadManager.class)).getRequest(0);
		assertEquals("http://a.com/get?id=7", shadowOf(request).getUri().toString());
		// The cookie stored for the page's address travels with the request as a cookie header.
		assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("cookie", "sid=42")));
		// A completion broadcast shows the complete dialog, and its positive button opens the
		// system downloads list.
		act.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		idle();
		assertEquals(act.getString(R.string.complete_msg), shadowOf(latestDialog()).getMessage());
		press(BUTTON_POSITIVE);
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(act).getNextStartedActivity().getAction());
		// A video/mp4 download is handed to the pane's video view, which becomes visible.
		listener.onDownloadStart("http://a.com/clip.mp4", "UA", null, "video/mp4", 100);
		assertTrue(act.findViewById(R.id.vdo1).isShown());
		assertEquals("http://a.com/clip.mp4", shadowOf((VideoView) act.findViewById(R.id.vdoView)).getVideoURIString());
	}

	/** Job 12: copies are collected and kept across starts; the dialog lists them, a pick copies again, Clear empties. */
	@Test
	public void clipboardHistory() {
		// A value already stored under CLIP_0 is put back on the clipboard at start.
		prefs().edit().putString("CLIP_0", "kept").commit();
		ActivityController<MainAct> controller = startController();
		MainAct act = controller.get();
		assertEquals("kept", clip());
		copy("copied");
		option(act, R.id.option1, R.id.mnuClipboard);
		AlertDialog dialog = latestDialog();
		ListView list = dialog.findViewById(R.id.listMenu);
		// The list shows the newest first, the current clip marked with an arrow and the others
		// indented by three spaces.
		assertEquals("\u2192 copied", list.getItemAtPosition(0));
		assertEquals("   kept", list.getItemAtPosition(1));
		shadowOf(list).performItemClick(1);
		assertEquals("kept", clip());
		assertFalse(dialog.isShowing());
		controller.pause();
		// Picking "kept" made it the newest again, so pausing writes it to CLIP_0 and "copied" to
		// CLIP_1.
		assertEquals("kept", prefs().getString("CLIP_0", null));
		assertEquals("copied", prefs().getString("CLIP_1", null));
		controller.resume();
		option(act, R.id.option1, R.id.mnuClipboard);
		// The positive button clears the history; after that there is nothing to list, so the next
		// open only shows a toast.
		press(BUTTON_POSITIVE);
		assertEquals("", clip());
		option(act, R.id.option1, R.id.mnuClipboard);
		assertEquals(act.getString(R.string.empty_clipboard), ShadowToast.getTextOfLatestToast());
	}

	/** Job 14: HTTP login hands on name and password; SSL warning proceeds or cancels; location prompt. */
	@Test
	public void pageDialogs() {
		MainAct act = startAccepted();
		final StringBuilder answers = new StringBuilder();
		// Each handler appends its answer to one buffer, so the last assertion checks every
		// prompt's answer in order.
		HttpAuthHandler auth = new HttpAuthHandler() {
			@Override
			public void proceed(String user, String password) {
				answers.append(user).append(':').append(password).append(' ');
			}
		};
		// The message names the host and the realm, and the typed name and password are passed to
		// proceed.
		client(act.webView1).onReceivedHttpAuthRequest(act.webView1, auth, "a.com", "Staff");
		AlertDialog login = latestDialog();
		assertEquals("a.com asks for a user name and password (Staff).", shadowOf(login).getMessage());
		((EditText) login.findViewById(R.id.username)).setText("ann");
		((EditText) login.findViewById(R.id.password)).setText("pw");
		press(BUTTON_POSITIVE);
		SslErrorHandler ssl = new SslErrorHandler() {
			@Override
			public void proceed() {
				answers.append("proceed ");
			}

			@Override
			public void cancel() {
				answers.append("cancel ");
			}
		};
		// The error passed is null, so the address in the message does not come from it; the
		// positive button proceeds and the negative one cancels.
		client(act.webView1).onReceivedSslError(act.webView1, ssl, null);
		assertEquals("The security certificate of http://www.youtube.com is not valid. Proceed anyway?",
				shadowOf(latestDialog()).getMessage());
		press(BUTTON_POSITIVE);
		client(act.webView1).onReceivedSslError(act.webView1, ssl, null);
		press(BUTTON_NEGATIVE);
		// The prompt is titled with the origin; the positive button grants, recorded here as the
		// origin followed by true.
		chrome(act.webView1).onGeolocationPermissionsShowPrompt("http://a.com",
				(origin, allow, retain) -> answers.append(origin).append(allow));
		assertEquals("http://a.com", shadowOf(latestDialog()).getTitle());
		press(BUTTON_POSITIVE);
		assertEquals("ann:pw proceed cancel http://a.comtrue", answers.toString());
	}

	/** AppUtils: size in KB or MB, value of a header parameter, file name from a path. */
	@Test
	public void appUtilsRules() {
		AppUtils utils = new AppUtils();
		// 1536 / 1024 = 1.5 KB; sizes stay in KB through 1,048,576 bytes, shown with a group
		// separator; 3,145,728 bytes is 3.0 MB, and 0 gives unknown.
		assertEquals("1.5 KB", utils.formatSize(1536));
		assertEquals("1,024.0 KB", utils.formatSize(1048576));
		assertEquals("3.0 MB", utils.formatSize(3145728));
		assertEquals("unknown", utils.formatSize(0));
		// The value after = is returned without either kind of quote; text with no = gives null,
		// and so does null.
		assertEquals("r.pdf", utils.getQueryValue("attachment; filename=\"r.pdf\""));
		assertEquals("cat", utils.getQueryValue("q='cat'"));
		assertNull(utils.getQueryValue("inline"));
		assertNull(utils.getQueryValue(null));
		// The last non-empty path segment is the name, so a trailing slash gives the folder.
		assertEquals("x.zip", utils.getFileName("http://a.com/d/x.zip"));
		assertEquals("d", utils.getFileName("http://a.com/d/"));
	}

	/** Trial: with three bookmarks stored a new one is refused, while a stored one can still be edited. */
	@Test
	public void trialBookmarkLimit() throws Exception {
		// A third stored bookmark, on top of the two seeded ones, reaches the trial limit before
		// the start.
		DbBookmark db = new DbBookmark(context());
		db.open();
		db.save(new PageItem("Third", "http://c.com/"));
		db.close();
		MainAct act = startAccepted();
		drain();
		ListView list = openBookmarks(act);
		act.findViewById(R.id.bAdd1).performClick();
		// Adding is refused with a toast and no editor, while Edit still opens the editor on the
		// first row.
		assertEquals(act.getString(R.string.trial_bk_limit), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		pick(list.getChildAt(0), R.id.mnuEditBk);
		assertEquals(act.getString(R.string.edit_bk), shadowOf(latestDialog()).getTitle());
		assertEquals("Amazon", ((EditText) latestDialog().findViewById(R.id.bkName)).getText().toString());
	}

	/** Clipboard history keeps the ten newest copies, newest first, written to CLIP_0..9 on leaving. */
	@Test
	public void clipboardCap() {
		ActivityController<MainAct> controller = startController();
		// Eleven copies exceed the ten kept: the oldest, c1, drops out, so CLIP_9 holds c2 and
		// CLIP_0 the newest.
		for (int i = 1; i <= 11; i++)
			copy("c" + i);
		option(controller.get(), R.id.option1, R.id.mnuClipboard);
		ListView list = latestDialog().findViewById(R.id.listMenu);
		assertEquals(10, list.getCount());
		assertEquals("\u2192 c11", list.getItemAtPosition(0));
		controller.pause();
		assertEquals("c11", prefs().getString("CLIP_0", null));
		assertEquals("c2", prefs().getString("CLIP_9", null));
	}
}
