/*
 * Robolectric tests of visit history and of the bookmark and history stores. The main test loads
 * two pages in pane 1 and checks that DbHistory holds both, with title and saved icon file. It
 * then opens HistoryAct from a pane's options menu, runs its item actions and hands each result
 * back to MainAct through openHistory and deliver. The other tests use DbBookmark, DbHistory,
 * HistoryEntry and PageItem directly. Database work runs on AsyncTasks, so PagesTest's drain is
 * called before anything stored is read.
 */
package com.zallezo.split_browser_trial;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import com.zallezo.split_browser_trial.acts.HistoryAct;
import com.zallezo.split_browser_trial.acts.MainAct;
import com.zallezo.split_browser_trial.acts.SplitWebView;
import com.zallezo.split_browser_trial.db.DbBookmark;
import com.zallezo.split_browser_trial.db.DbHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static com.zallezo.split_browser_trial.PagesTest.*;
import static com.zallezo.split_browser_trial.TestHost.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * Opens and closes its own handle, so a read never leaves the database open between steps.
	 */
	private static List<HistoryEntry> stored() {
		DbHistory db = new DbHistory(context());
		db.open();
		List<HistoryEntry> all = db.loadAll();
		db.close();
		return all;
	}

	/** Opens the History screen from a pane's options menu, as the app starts it. */
	private static HistoryAct openHistory(MainAct act, int optionButton) {
		option(act, optionButton, R.id.mnuHistory);
		// MainAct's start is only recorded; the screen is built from the recorded intent, so it
		// sees exactly what MainAct put in it.
		ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(15064, started.requestCode);
		HistoryAct history = Robolectric.buildActivity(HistoryAct.class, started.intent).setup().get();
		idle();
		return history;
	}

	/** Hands the History screen's result back to MainAct. */
	private static void deliver(MainAct act, HistoryAct history) {
		// Every history action finishes the screen; receiveResult then hands MainAct the result
		// code and intent, as onActivityResult would receive them.
		assertTrue(history.isFinishing());
		shadowOf(act).receiveResult(history.getIntent(), shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
		idle();
	}

	/** Job 7: visits stored with title and icon; History newest first; open, bookmark, copy, delete one and all. */
	@Test
	public void history() throws Exception {
		MainAct act = startAccepted();
		drain();
		SplitWebView view = act.webView1;
		Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		view.loadUrl("http://a.com/");
		// The bitmap is set on the shadow as well as passed to onReceivedIcon, so a later read of
		// the view's favicon also returns it.
		shadowOf(view).setFavicon(icon);
		chrome(view).onReceivedTitle(view, "A");
		chrome(view).onReceivedIcon(view, icon);
		client(view).onPageFinished(view, "http://a.com/");
		// A title that comes after onPageFinished is expected to replace the stored "A", as the
		// assertion on row 1 shows.
		chrome(view).onReceivedTitle(view, "Page A");
		// Sleeps 5 ms so the two visits get distinct timestamps, on which the newest-first order
		// below depends.
		Thread.sleep(5);
		view.loadUrl("http://b.com/");
		client(view).onPageFinished(view, "http://b.com/");
		drain();
		List<HistoryEntry> rows = stored();
		assertEquals(2, rows.size());
		assertEquals("Page A", rows.get(1).getTitle());
		assertTrue(new File(act.getFilesDir(), rows.get(1).getIconFileName()).exists());
		// Saving the icon and the row must leave no file open, and neither must restarting the
		// activity afterwards.
		assertEquals(0, openFiles());
		startAccepted();
		drain();
		assertEquals(0, openFiles());

		HistoryAct history = openHistory(act, R.id.option2);
		ListView list = history.findViewById(R.id.hList);
		assertEquals("http://b.com/", ((HistoryEntry) list.getItemAtPosition(0)).getUrl());
		assertEquals("http://a.com/", ((HistoryEntry) list.getItemAtPosition(1)).getUrl());
		// A plain tap opens the entry in pane 2, the pane whose options menu opened the screen;
		// mnuOpen1st below sends one to pane 1 instead.
		shadowOf(list).performItemClick(0);
		deliver(act, history);
		assertEquals("http://b.com/", loaded(act.webView2));

		history = openHistory(act, R.id.option2);
		list = history.findViewById(R.id.hList);
		pick(list.getChildAt(1), R.id.mnuOpen1st);
		deliver(act, history);
		assertEquals("http://a.com/", loaded(act.webView1));

		history = openHistory(act, R.id.option1);
		list = history.findViewById(R.id.hList);
		// Adding a bookmark finishes the screen, and the editor opens filled with the row's title
		// and address.
		pick(list.getChildAt(1), R.id.mnuAddBkHist);
		assertTrue(history.isFinishing());
		AlertDialog editor = latestDialog();
		assertEquals("Page A", ((EditText) editor.findViewById(R.id.bkName)).getText().toString());
		assertEquals("http://a.com/", ((EditText) editor.findViewById(R.id.bkAdrs)).getText().toString());

		history = openHistory(act, R.id.option1);
		list = history.findViewById(R.id.hList);
		pick(list.getChildAt(0), R.id.mnuCopyHistLink);
		assertEquals("http://b.com/", clip());
		// Deleting runs in the background; after drain both the list and the store have one row
		// left, and delete-all empties both once confirmed.
		pick(list.getChildAt(0), R.id.mnuDeleteHist);
		drain();
		assertEquals(1, list.getCount());
		assertEquals("http://a.com/", stored().get(0).getUrl());
		pick(list.getChildAt(0), R.id.mnuDeleteAllHist);
		press(AlertDialog.BUTTON_POSITIVE);
		drain();
		assertEquals(0, list.getCount());
		assertTrue(stored().isEmpty());
		assertTrue(history.findViewById(R.id.hStatus).isShown());
	}

	/** HistoryEntry sorts newest first; PageItem equals by address only, and no address equals nothing. */
	@Test
	public void orderAndEquality() {
		// Long.MAX_VALUE sorts first, and equal timestamps compare as 0 whatever the address.
		List<HistoryEntry> entries = new ArrayList<>(Arrays.asList(new HistoryEntry("a", 1L),
				new HistoryEntry("c", Long.MAX_VALUE), new HistoryEntry("b", 2L)));
		Collections.sort(entries);
		// The expected list is built from PageItem objects, which works because equality looks
		// only at the address, as the assertions below show.
		assertEquals(Arrays.asList(new PageItem("c"), new PageItem("b"), new PageItem("a")), entries);
		assertEquals(0, new HistoryEntry("x", 5L).compareTo(new HistoryEntry("y", 5L)));
		assertEquals(new PageItem("A", "http://a.com/"), new HistoryEntry("http://a.com/", "B", 3L));
		assertNotEquals(new PageItem("A", "http://a.com/"), new PageItem("A", "http://b.com/"));
		PageItem blank = new PageItem();
		assertNotEquals(blank, blank);
	}

	/** DbBookmark (two seeded) and DbHistory (one row per address) store names holding ' and ". */
	@Test
	public void storage() {
		DbBookmark bookmarks = new DbBookmark(context());
		bookmarks.open();
		// Quotes of both kinds in the title and address must survive the round trip unchanged.
		bookmarks.save(new PageItem("Bob's \"best\"", "http://b.com/?q='x'"));
		// The new row lands at index 1 among three; once renamed it moves to index 2, so its place
		// in loadAll follows the title.
		PageItem stored = bookmarks.loadAll().get(1);
		assertEquals("Bob's \"best\"", stored.getTitle());
		stored.setTitle("Zed's");
		// Saving an item taken from loadAll updates its row instead of adding one; after the
		// delete, only the two seeded rows remain.
		bookmarks.save(stored);
		assertEquals("Zed's", bookmarks.loadAll().get(2).getTitle());
		bookmarks.delete(stored);
		assertEquals(Arrays.asList(new PageItem("http://www.amazon.com/"), new PageItem("http://en.wikipedia.org/wiki/Main_Page")),
				bookmarks.loadAll());
		bookmarks.close();
		DbHistory db = new DbHistory(context());
		db.open();
		db.save(new HistoryEntry("http://a.com/?q='1'", "Ann's \"page\"", 5L));
		assertEquals("Ann's \"page\"", db.loadAll().get(0).getTitle());
		// Saving the same address again replaces the row, leaving one row with the newer timestamp
		// and title.
		db.save(new HistoryEntry("http://a.com/?q='1'", "Renamed", 9L));
		List<HistoryEntry> rows = db.loadAll();
		assertEquals(1, rows.size());
		assertEquals(9L, rows.get(0).getTimestamp());
		assertEquals("Renamed", rows.get(0).getTitle());
		// Deletion matches on the address; the entry passed is built from the address alone.
		db.delete(new HistoryEntry("http://a.com/?q='1'"));
		assertTrue(db.loadAll().isEmpty());
		db.close();
	}
}
