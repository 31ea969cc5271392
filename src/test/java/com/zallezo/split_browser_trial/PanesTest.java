/*
 * Robolectric tests of the two panes and the bar between them: the licence prompt, address bars
 * and suggestions, navigation, split dragging, tabs, address building and the trial tab limit.
 * Most tests start MainAct through TestHost. They drive it with clicks, key events, touches on
 * bar1 and calls into the panes' WebViewClient and WebChromeClient. They read the results from
 * views, shadows and MainAct's public fields. Suggestions are filtered off the main thread, so
 * type, suggest and waitFor poll, idling the main looper between tries.
 */
package com.zallezo.split_browser_trial;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallezo.split_browser_trial.acts.MainAct;
import com.zallezo.split_browser_trial.acts.SplitWebView;
import com.zallezo.split_browser_trial.acts.SuggestAdapter;
import com.zallezo.split_browser_trial.db.DbBookmark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PanesTest {
	@Before
	public void syncTasks() {
		// The database tasks run at once; their results still come through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Job 1: start pages around the bar; the licence asks on each resume until accepted; decline ends. */
	@Test
	public void startShowsPagesAndLicence() {
		// With no licence accepted yet, the start shows the EULA dialog; each resume shows a new
		// one, and declining finishes the activity.
		ActivityController<MainAct> first = TestHost.start(TestHost.launcherIntent());
		AlertDialog eula = TestHost.latestDialog();
		assertNotNull(eula.findViewById(R.id.txtEula));
		first.pause().resume();
		TestHost.idle();
		assertNotSame(eula, TestHost.latestDialog());
		assertTrue(TestHost.latestDialog().isShowing());
		TestHost.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(first.get().isFinishing());

		// The second start loads both start pages above and below bar1 before any answer;
		// accepting stores EULA, so a later resume shows no new dialog.
		ActivityController<MainAct> second = TestHost.start(TestHost.launcherIntent());
		MainAct act = second.get();
		assertEquals("http://www.youtube.com", TestHost.loaded(act.webView1));
		assertEquals("http://www.google.com", TestHost.loaded(act.webView2));
		assertTrue(screenY(act.webView1) < screenY(act.findViewById(R.id.bar1)));
		assertTrue(screenY(act.findViewById(R.id.bar1)) < screenY(act.webView2));
		TestHost.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(act).getBoolean("EULA", false));
		AlertDialog accepted = TestHost.latestDialog();
		second.pause().resume();
		TestHost.idle();
		assertSame(accepted, TestHost.latestDialog());
	}

	/** Job 2: typed text loads in its pane; Ctrl+Enter completes; suggestions load or offer a bookmark. */
	@Test
	public void addressBarLoadsAndSuggests() {
		MainAct act = TestHost.show(TestHost.startAccepted());
		AutoCompleteTextView adrs1 = act.findViewById(R.id.adrs1);
		AutoCompleteTextView adrs2 = act.findViewById(R.id.adrs2);
		adrs1.setText("example.org/a");
		// Text with a dot becomes an http address; text with a space becomes a search with the
		// space encoded as %20.
		adrs1.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("http://example.org/a", TestHost.loaded(act.webView1));
		adrs2.setText("split screen");
		adrs2.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("http://www.google.com/search?nota=1&q=split%20screen", TestHost.loaded(act.webView2));
		adrs1.setText("example");
		key(adrs1, KeyEvent.KEYCODE_CTRL_LEFT);
		key(adrs1, KeyEvent.KEYCODE_ENTER);
		assertEquals("http://www.example.com", TestHost.loaded(act.webView1));
		adrs1.setText("file:///android_asset/page.html");
		adrs1.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("file:///android_asset/page.html", TestHost.loaded(act.webView1));

		// Finishing a page in pane 2 makes its address available to the drop-down.
		TestHost.client(act.webView2).onPageFinished(act.webView2, "http://amazing.example.com/");
		adrs1.requestFocus();
		// Typing in two steps, as a keyboard does, makes the drop-down show; row 0 is the seeded
		// bookmark and row 1 the visited page.
		ListView rows = type(adrs1, "am", "ama");
		assertEquals("Amazon", ((TextView) rows.getChildAt(0).findViewById(R.id.dName)).getText().toString());
		rows.getChildAt(0).findViewById(R.id.lytDrop).performClick();
		assertEquals("http://www.amazon.com/", TestHost.loaded(act.webView1));
		rows = type(adrs1, "am", "ama");
		rows.getChildAt(1).findViewById(R.id.lytDrop).performLongClick();
		TestHost.pickItem(R.id.mnuAddBkDrop);
		AlertDialog editor = TestHost.latestDialog();
		assertTrue(editor.isShowing());
		assertEquals("http://amazing.example.com/", ((TextView) editor.findViewById(R.id.bkAdrs)).getText().toString());
	}

	/** Job 3: back, forward, refresh/stop, progress, and the history list of a long press. */
	@Test
	public void navigationPerPane() {
		MainAct act = TestHost.startAccepted();
		ShadowWebView engine = shadowOf(act.webView1);
		// Three entries with the last one current leave back enabled and forward disabled once
		// onPageFinished refreshes the buttons.
		for (String url : new String[] {"http://a.com/", "http://b.com/", "http://c.com/"}) engine.pushEntryToHistory(url);
		TestHost.client(act.webView1).onPageFinished(act.webView1, "http://c.com/");
		View back = act.findViewById(R.id.back1), forward = act.findViewById(R.id.fwd1), refresh = act.findViewById(R.id.refresh1);
		assertTrue(back.isEnabled());
		assertFalse(forward.isEnabled());
		back.performClick();
		assertEquals("http://b.com/", act.webView1.getUrl());
		forward.performClick();
		assertEquals("http://c.com/", act.webView1.getUrl());

		ProgressBar progress = act.findViewById(R.id.prog1);
		TestHost.chrome(act.webView1).onProgressChanged(act.webView1, 40);
		assertEquals(40, progress.getProgress());
		// While a page loads, refresh is tagged STOP and a click stops the load; the next click
		// reloads.
		assertEquals("STOP", refresh.getTag());
		refresh.performClick();
		assertNull(refresh.getTag());
		assertEquals(0, engine.getReloadInvocations());
		refresh.performClick();
		assertEquals(1, engine.getReloadInvocations());
		TestHost.chrome(act.webView1).onProgressChanged(act.webView1, 100);
		assertEquals(0, progress.getMax());

		// A long press on back lists the pane's history newest first, with an arrow on the current
		// entry; item 2 goes to the oldest.
		back.performLongClick();
		ListView rows = TestHost.latestDialog().findViewById(R.id.listMenu);
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals(act.getString(R.string.arrow) + "http://c.com/", rows.getAdapter().getItem(0));
		rows.performItemClick(null, 2, 2);
		assertEquals("http://a.com/", act.webView1.getUrl());
	}

	/** Job 4: dragging resizes the panes, crowded toolbars hide, the ratio survives rotation. */
	@Test
	public void splitBarDragsAndKeepsRatio() {
		ActivityController<MainAct> controller = TestHost.start(TestHost.launcherIntent());
		MainAct act = controller.get();
		View pane1 = act.findViewById(R.id.webPane1), pane2 = act.findViewById(R.id.webPane2);
		int height1 = pane1.getHeight(), height2 = pane2.getHeight();
		int top = screenY(act.findViewById(R.id.browser));
		// Drag targets are screen y values, so each is offset from the browser view's top.
		drag(act, top + 300);
		assertTrue(pane1.getHeight() > height1);
		assertTrue(pane2.getHeight() < height2);
		float ratio = act.splitRatio;
		// At 60 px below the top, pane 1 is too short for its toolbar, which turns INVISIBLE while
		// pane 2's stays visible.
		drag(act, top + 60);
		assertEquals(View.INVISIBLE, act.findViewById(R.id.tool1).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.tool2).getVisibility());
		drag(act, top + 300);

		// In landscape the bar stands vertical, and the ratio is the bar's right edge over the
		// browser's width.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(act.getResources().getConfiguration());
		TestHost.idle();
		View bar = act.findViewById(R.id.bar1);
		assertTrue(bar.getHeight() > bar.getWidth());
		assertEquals(ratio, act.splitRatio, 0.01);
		assertEquals(ratio, (bar.getLeft() + bar.getWidth()) / (float) act.findViewById(R.id.browser).getWidth(), 0.01);

		// mnuRotate turns the layout the other way and stores ROTATED; the ratio is kept unless
		// RESET_HALVES is set, which brings it back to 0.5.
		TestHost.option(act, R.id.option1, R.id.mnuRotate);
		bar = act.findViewById(R.id.bar1);
		assertTrue(bar.getWidth() > bar.getHeight());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(act).getBoolean("ROTATED", false));
		assertEquals(ratio, act.splitRatio, 0.01);
		PreferenceManager.getDefaultSharedPreferences(act).edit().putBoolean("RESET_HALVES", true).commit();
		TestHost.option(act, R.id.option1, R.id.mnuRotate);
		assertEquals(0.5f, act.splitRatio, 0.01);
	}

	/** Job 5: new tab, tab panels, picking a tab, the tab menu, a window a page opens. */
	@Test
	public void tabsSwapIntoPanes() {
		MainAct act = TestHost.startAccepted();
		SplitWebView youtube = act.webView1, google = act.webView2;
		// New tab loads a fresh page in pane 1 and lists the view it replaced in tList1.
		act.findViewById(R.id.wTab1).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.tbPane1).getVisibility());
		act.findViewById(R.id.tAdd1).performClick();
		assertEquals("http://www.yahoo.com", TestHost.loaded(act.webView1));
		assertEquals(View.GONE, act.findViewById(R.id.tbPane1).getVisibility());
		ListView list1 = act.findViewById(R.id.tList1), list2 = act.findViewById(R.id.tList2);
		assertSame(youtube, list1.getAdapter().getItem(0));

		act.findViewById(R.id.wTab2).performClick();
		TestHost.idle();
		// Picking a tab in pane 2's list swaps it in: the listed view moves into pane 2, and pane
		// 2's old view takes its place in the list.
		list2.getChildAt(0).findViewById(R.id.lytTab2).performClick();
		assertSame(youtube, act.webView2);
		assertSame(google, list2.getAdapter().getItem(0));
		assertEquals(View.GONE, act.findViewById(R.id.tbPane2).getVisibility());

		act.findViewById(R.id.wTab1).performClick();
		TestHost.idle();
		// Opening a tab in the other pane swaps views the same way, undoing the earlier swap.
		tabMenu(list1, 0, R.id.mnuOpenOtherTab1);
		assertSame(google, act.webView2);
		assertSame(youtube, list1.getAdapter().getItem(0));
		tabMenu(list1, 0, R.id.mnuAddBkTab);
		assertEquals("http://www.youtube.com", ((TextView) TestHost.latestDialog().findViewById(R.id.bkAdrs)).getText().toString());
		// Replace moves the listed view into pane 1, and the view it replaces is not kept in the
		// list.
		tabMenu(list1, 0, R.id.mnuReplaceTab1);
		assertSame(youtube, act.webView1);
		assertEquals(0, list1.getAdapter().getCount());

		// A page asking for a new window gets a fresh view through the transport; that view is
		// added to the tab list, not shown.
		WebView.WebViewTransport transport = act.webView1.new WebViewTransport();
		Message message = new Handler(Looper.getMainLooper()).obtainMessage();
		message.obj = transport;
		assertTrue(TestHost.chrome(act.webView1).onCreateWindow(act.webView1, false, true, message));
		TestHost.idle();
		assertSame(transport.getWebView(), list1.getAdapter().getItem(0));
		assertNotSame(act.webView1, transport.getWebView());
		act.findViewById(R.id.tAdd1).performClick();
		act.findViewById(R.id.wTab1).performClick();
		TestHost.idle();
		tabMenu(list1, 0, R.id.mnuCloseTab);
		assertEquals(1, list1.getAdapter().getCount());
		tabMenu(list1, 0, R.id.mnuCloseAllTab);
		assertEquals(0, list1.getAdapter().getCount());
	}

	/** buildUrl: scheme kept, host gets http://, else a search; normalizeUrl adds www. and .com. */
	@Test
	public void addressRules() throws Exception {
		MainAct act = TestHost.startAccepted();
		// buildUrl is private, so it is reached through reflection.
		Method buildUrl = MainAct.class.getDeclaredMethod("buildUrl", String.class);
		buildUrl.setAccessible(true);
		assertEquals("HTTPS://A.B/c", buildUrl.invoke(act, "HTTPS://A.B/c"));
		assertEquals("file:///sdcard/a.html", buildUrl.invoke(act, "file:///sdcard/a.html"));
		assertEquals("http://sub.example.co.uk/p?q=1", buildUrl.invoke(act, "sub.example.co.uk/p?q=1"));
		assertEquals("http://host.example:8080/x", buildUrl.invoke(act, "host.example:8080/x"));
		assertEquals("http://www.google.com/search?nota=1&q=localhost", buildUrl.invoke(act, "localhost"));
		assertEquals("http://www.google.com/search?nota=1&q=c%2B%2B%20tips", buildUrl.invoke(act, "c++ tips"));
		assertEquals("http://www.google.com/search?nota=1&q=ftp%3A%2F%2Fx.org", buildUrl.invoke(act, "ftp://x.org"));
		AppUtils utils = new AppUtils();
		assertEquals("www.example.com", utils.normalizeUrl("example"));
		assertEquals("www.example.com", utils.normalizeUrl("www.example"));
		assertEquals("http://example.com", utils.normalizeUrl("http://example"));
		assertEquals("www.Example.COM", utils.normalizeUrl("Example.COM"));
		assertEquals("www.example.org.com", utils.normalizeUrl("example.org"));
		assertNull(utils.normalizeUrl(null));
	}

	/** Ratio = bar offset / height, snapping to 0.02 and 0.98; a point too near an edge moves nothing. */
	@Test
	public void splitRatioSnapsAtEdges() {
		MainAct act = TestHost.startAccepted();
		View browser = act.findViewById(R.id.browser);
		// bar is the bar's height, the unit in which the edge zones below are measured.
		int top = screenY(browser), height = browser.getHeight(), bar = act.findViewById(R.id.bar1).getHeight();
		// At 2 bar heights plus 1 px from the top there is no snapping, so the ratio is the plain
		// offset over the browser's height.
		drag(act, top + 2 * bar + 1);
		assertEquals((2 * bar + 1) / (float) height, act.splitRatio, 0.001);
		// At 1.3 bar heights plus 2 px from the top the ratio snaps to 0.02, and at the same
		// distance from the bottom it snaps to 0.98.
		drag(act, top + (int) (bar * 1.3) + 2);
		assertEquals(0.02f, act.splitRatio, 0.0001);
		drag(act, top + height - (int) (bar * 1.3) - 2);
		assertEquals(0.98f, act.splitRatio, 0.0001);
		drag(act, top + 300);
		// A point only one bar height from the top is ignored, so the ratio stays at 300 px over
		// the height, from the drag before.
		drag(act, top + bar);
		assertEquals(300f / height, act.splitRatio, 0.001);
	}

	/** The trial keeps at most three tabs; the fourth is refused with a notice. */
	@Test
	public void trialLimitsTabsToThree() {
		MainAct act = TestHost.startAccepted();
		View newTab = act.findViewById(R.id.tAdd1);
		// Three new tabs fill the list; a fourth click keeps it at three, leaves pane 1's view in
		// place and shows the trial toast.
		for (int i = 0; i < 3; i++) newTab.performClick();
		SplitWebView shown = act.webView1;
		ListView list = act.findViewById(R.id.tList1);
		assertEquals(3, list.getAdapter().getCount());
		newTab.performClick();
		assertEquals(3, list.getAdapter().getCount());
		assertSame(shown, act.webView1);
		assertTrue(ShadowToast.showedToast(act.getString(R.string.trial_tb_limit)));
	}

	/** A suggestion reloaded from history after a restart is bookmarked as a new bookmark: the trial limit holds, no bookmark changes. */
	@Test
	public void storedSuggestionBookmarksAsNew() {
		ActivityController<MainAct> first = TestHost.start(TestHost.launcherIntent());
		// The first run records a visit that survives the restart; a third bookmark is then stored
		// to reach the limit.
		TestHost.client(first.get().webView1).onPageFinished(first.get().webView1, "http://stored.example/");
		first.pause().stop().destroy();
		DbBookmark db = new DbBookmark(TestHost.context());
		db.open();
		db.save(new PageItem("Third", "http://third.example/"));
		List<PageItem> three = db.loadAll();
		MainAct act = TestHost.show(TestHost.startAccepted());
		AutoCompleteTextView adrs1 = act.findViewById(R.id.adrs1);
		adrs1.requestFocus();
		// Bookmarking a suggestion that came from history goes through the add path, so the limit
		// toast shows and the stored list, titles included, is unchanged.
		type(adrs1, "stor").getChildAt(0).findViewById(R.id.lytDrop).performLongClick();
		TestHost.pickItem(R.id.mnuAddBkDrop);
		assertEquals(act.getString(R.string.trial_bk_limit), ShadowToast.getTextOfLatestToast());
		List<PageItem> now = db.loadAll();
		db.close();
		assertEquals(three, now);
		assertEquals(three.get(0).getTitle(), now.get(0).getTitle());
	}

	/** Titles match at a word start, addresses past scheme and www.; any case; bookmarks first; no duplicates. */
	@Test
	public void suggestionMatching() {
		MainAct act = TestHost.startAccepted();
		// Visits are added directly: one repeats a bookmark's address, and one has a null title.
		HistoryManager.getInstance().addVisitWithTitle("http://www.amazon.com/", "Amazon again");
		HistoryManager.getInstance().addVisitWithTitle("http://wikinews.example/", "Daily Wiki News");
		HistoryManager.getInstance().addVisitWithTitle("https://www.ebay.com/", null);
		SuggestAdapter drop = (SuggestAdapter) ((AutoCompleteTextView) act.findViewById(R.id.adrs1)).getAdapter();
		// Matching ignores case, and a bookmark and a visit with the same address give one row,
		// titled from the bookmark.
		assertEquals(List.of("http://www.amazon.com/"), suggest(drop, "AMA"));
		assertEquals("Amazon", drop.getItem(0).getTitle());
		// Title matches need a word start, so "news" finds the visit while "ews" finds nothing;
		// bookmarks are listed before visits.
		assertEquals(List.of("http://en.wikipedia.org/wiki/Main_Page", "http://wikinews.example/"), suggest(drop, "wiki"));
		assertEquals(List.of("http://wikinews.example/"), suggest(drop, "news"));
		assertEquals(List.of("https://www.ebay.com/"), suggest(drop, "http://eba"));
		assertEquals(List.of("http://en.wikipedia.org/wiki/Main_Page"), suggest(drop, "en.w"));
		assertEquals(List.of(), suggest(drop, "en"));
		assertEquals(List.of(), suggest(drop, "ews"));
		assertEquals(List.of(), suggest(drop, "HTTP://WWW.AMAZON.COM/"));
	}

	/** Types the texts one after another as a keyboard would, and returns the rows of the drop-down that shows. */
	private static ListView type(AutoCompleteTextView bar, String... texts) {
		for (String text : texts) {
			// Each text is set with the cursor at its end, and the test waits until the popup
			// shows rows, since filtering finishes off the main thread.
			bar.setText(text);
			bar.setSelection(text.length());
			waitFor(() -> bar.isPopupShowing() && bar.getAdapter().getCount() > 0);
		}
		// The popup is a private field read through reflection; the wait after it ensures every
		// row is laid out before the rows are returned.
		ListView rows = ((android.widget.ListPopupWindow) ReflectionHelpers.getField(bar, "mPopup")).getListView();
		waitFor(() -> rows.getChildCount() == rows.getAdapter().getCount());
		return rows;
	}

	private static int screenY(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location[1];
	}

	private static void key(View view, int code) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private static void drag(MainAct act, int rawY) {
		View bar = act.findViewById(R.id.bar1);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			// The y given is a screen position; down, move and up all use it, so the whole drag
			// ends at that point.
			MotionEvent event = MotionEvent.obtain(0, 0, action, 100, rawY, 0);
			bar.dispatchTouchEvent(event);
			event.recycle();
		}
		TestHost.idle();
	}

	private static void tabMenu(ListView list, int row, int id) {
		TestHost.pick(list.getChildAt(row).findViewById(R.id.lytTab1), id);
	}

	private static List<String> suggest(SuggestAdapter drop, String text) {
		// -1 means no result yet; the listener runs on the main looper, which waitFor idles.
		final int[] count = {-1};
		drop.getFilter().filter(text, new Filter.FilterListener() {
			public void onFilterComplete(int found) {
				count[0] = found;
			}
		});
		waitFor(() -> count[0] >= 0);
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < count[0]; i++) urls.add(drop.getItem(i).getUrl());
		return urls;
	}

	static void waitFor(BooleanSupplier condition) {
		// Up to 250 tries 20 ms apart, about 5 seconds, idling the main looper each time; the
		// final assert fails the test if the condition never held.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			TestHost.idle();
			try {
				Thread.sleep(20);
			}
			catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}
}
