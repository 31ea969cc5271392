/*
 * Shared helpers that drive MainAct under Robolectric: start it through an ActivityController,
 * drain the main looper after each action so posted work has run, and read back what the shadows
 * recorded, such as page clients, the last loaded address and the latest dialog or popup. Menu
 * helpers call the listeners that a drawn menu would call, because nothing is drawn.
 */
package com.zallezo.split_browser_trial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.PopupMenu;

import com.zallezo.split_browser_trial.acts.MainAct;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the tests: starts MainAct as Android does, runs the main looper, and
 * stands in for the page engine by handing out the clients SplitWebView set.
 */
public final class TestHost {
	private TestHost() {}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The launcher's intent, as the home screen sends it. */
	public static Intent launcherIntent() {
		return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
	}

	public static ActivityController<MainAct> start(Intent intent) {
		// setup() runs create, start, postCreate, resume and visible in order; the idle after it
		// lets work MainAct posted during those steps finish before the caller checks anything.
		ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class, intent).setup();
		idle();
		return controller;
	}

	/** Starts from the launcher with the licence already accepted. */
	public static MainAct startAccepted() {
		// commit() writes at once, so the flag is stored before MainAct starts and reads it.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("EULA", true).commit();
		return start(launcherIntent()).get();
	}

	/** Shows the activity's window and gives it focus, as the window manager does for the front window. */
	public static MainAct show(MainAct act) {
		// The decor view's parent is the window's root object, which has no public type, so its
		// methods are reached by name; visibility is sent before focus.
		Object root = act.getWindow().getDecorView().getParent();
		ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
		ReflectionHelpers.callInstanceMethod(root, "windowFocusChanged", ClassParameter.from(boolean.class, true));
		idle();
		return act;
	}

	public static void idle() {
		// Runs only messages already due; delayed ones wait until a test moves the clock with
		// idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static WebViewClient client(WebView view) {
		// The shadow keeps whatever SplitWebView passed to setWebViewClient, so tests can call its
		// callbacks themselves; null if none was set.
		return shadowOf(view).getWebViewClient();
	}

	public static WebChromeClient chrome(WebView view) {
		return shadowOf(view).getWebChromeClient();
	}

	public static String loaded(WebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	/** How many files in the app's files folder this process holds open. */
	public static int openFiles() throws IOException {
		// Canonical so it matches the resolved paths the links point to; the trailing slash stops
		// a sibling folder whose name merely starts the same from counting.
		String dir = context().getFilesDir().getCanonicalPath() + "/";
		int count = 0;
		// Each entry is a symbolic link from an open descriptor to its file, so this works only
		// where /proc exists, as on Linux.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).toString().startsWith(dir)) count++;
			}
			catch (IOException e) {
				// closed while listed
			}
		}
		return count;
	}

	public static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Presses a button of the latest alert dialog and runs what it posted. */
	public static void press(int which) {
		latestDialog().getButton(which).performClick();
		idle();
	}

	/** Opens the view's context menu (as its long press does) and picks an item from it. */
	public static void pick(View view, int itemId) {
		assertTrue(view.showContextMenu());
		pickItem(itemId);
	}

	/** Picks an item of the context menu that shows. */
	public static void pickItem(int itemId) {
		idle();
		AlertDialog menu = latestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Matched by id, not position; the context menu shows as an alert dialog whose list
			// rows are its MenuItems.
			if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		}
		fail("no item " + itemId);
	}

	/** Opens the pane's options menu with its button and picks an item. */
	public static void option(MainAct act, int button, int itemId) {
		// The click makes MainAct build its popup; the shadow draws nothing, so the item listener
		// is called by hand with the item found by id.
		act.findViewById(button).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
		idle();
	}
}
