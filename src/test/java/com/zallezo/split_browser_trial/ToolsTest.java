/*
 * Robolectric tests that start MainAct through TestHost, act on it as a user would through menus,
 * dialogs, back presses, intents and rotation, and check views, preferences, started intents and
 * shadow records. Preferences that matter at start are committed before the activity starts. Every
 * MainAct started through start() is recorded and taken down after its test. Started intents are
 * read from the application's queue one per call, so checks must follow the order in which the app
 * started them.
 */
package com.zallezo.split_browser_trial;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldavia.sdk.core.manager.MultiWindowManager;
import com.zallezo.split_browser_trial.acts.AboutAct;
import com.zallezo.split_browser_trial.acts.HelpAct;
import com.zallezo.split_browser_trial.acts.HistoryAct;
import com.zallezo.split_browser_trial.acts.LinedEditText;
import com.zallezo.split_browser_trial.acts.MainAct;
import com.zallezo.split_browser_trial.acts.SettingsAct;
import com.zallezo.split_browser_trial.acts.SplitWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh Robolectric application, so preferences and shadow records start empty.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	private final List<ActivityController<MainAct>> started = new ArrayList<ActivityController<MainAct>>();

	@After
	public void stopActivities() {
		// Pause, stop and destroy in that order, as Android ends an activity, even for ones the
		// test already finished.
		for (ActivityController<MainAct> c : started) c.pause().stop().destroy();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(TestHost.context());
	}

	private ActivityController<MainAct> start(Intent intent) {
		prefs().edit().putBoolean("EULA", true).commit();
		ActivityController<MainAct> c = TestHost.start(intent);
		started.add(c);
		return c;
	}

	private MainAct main() {
		return start(TestHost.launcherIntent()).get();
	}

	/**
	 * Clicks a row of the tools list in the latest dialog; the row number is passed as both
	 * position and id, and no row view is given.
	 */
	private static void tool(int row) {
		((ListView) TestHost.latestDialog().findViewById(R.id.toolList)).performItemClick(null, row, row);
	}

	private static Intent nextActivity() {
		// Each call takes the next intent off the queue, so a second call sees the one after it,
		// and null once the queue is empty.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String sharedText() {
		// The share goes through a chooser, which carries the real share intent in EXTRA_INTENT;
		// this unwraps it and reads its text.
		return nextActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
	}

	private static int shown(MainAct act, int id) {
		return act.findViewById(id).getVisibility();
	}

	/** Job 10: media addresses and page fullscreen videos show in the pane; rotation keeps, back closes them. */
	@Test
	public void videoPlaysInPane() {
		ActivityController<MainAct> c = start(TestHost.launcherIntent());
		MainAct act = c.get();
		act.webView1.loadUrl("http://media.example/clip.mp4");
		assertEquals(VISIBLE, shown(act, R.id.vdo1));
		assertEquals(GONE, shown(act, R.id.webPane1));
		// The same act is still used after the change while vdo1 is now a different view, so the
		// video must reappear in the new layout.
		View portFrame = act.findViewById(R.id.vdo1);
		rotate(c, "+land");
		assertNotSame(portFrame, act.findViewById(R.id.vdo1));
		assertEquals(VISIBLE, shown(act, R.id.vdo1));
		assertNotNull(act.findViewById(R.id.vdo1).findViewById(R.id.vdoView));
		act.onBackPressed();
		assertEquals(GONE, shown(act, R.id.vdo1));
		assertEquals(VISIBLE, shown(act, R.id.webPane1));
		// An array so the anonymous callback can set it; back must call onCustomViewHidden so the
		// page learns that fullscreen ended.
		final boolean[] hidden = {false};
		View page = new FrameLayout(act);
		TestHost.chrome(act.webView2).onShowCustomView(page, new WebChromeClient.CustomViewCallback() {
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		});
		// The page's own fullscreen view lands in the second pane's video frame, because the call
		// came through webView2's client.
		assertSame(act.findViewById(R.id.vdo2), page.getParent());
		act.onBackPressed();
		assertEquals(GONE, shown(act, R.id.vdo2));
		assertTrue(hidden[0]);
	}

	/** A page video in pane 2 after a rotated video in pane 1 does not come back in pane 1 on the next rotation. */
	@Test
	public void laterPageVideoKeepsItsPane() {
		ActivityController<MainAct> c = start(TestHost.launcherIntent());
		MainAct act = c.get();
		act.webView1.loadUrl("http://media.example/week3.mp4");
		rotate(c, "+land");
		act.onBackPressed();
		TestHost.chrome(act.webView2).onShowCustomView(new FrameLayout(act), new WebChromeClient.CustomViewCallback() {
			public void onCustomViewHidden() {}
		});
		// Pane 1's video was closed before the pane 2 video opened, so this rotation must not
		// restore pane 1's frame: the page pane shows and vdo1 stays empty.
		rotate(c, "+port");
		assertEquals(VISIBLE, shown(act, R.id.webPane1));
		assertEquals(0, ((ViewGroup) act.findViewById(R.id.vdo1)).getChildCount());
	}

	private static void rotate(ActivityController<MainAct> c, String orientation) {
		// A qualifier with a plus is added to the current ones, so only the orientation changes;
		// the configuration copied after it is what MainAct receives.
		RuntimeEnvironment.setQualifiers(orientation);
		c.configurationChange(new Configuration(TestHost.context().getResources().getConfiguration()));
		TestHost.idle();
	}

	/** Job 11: the notepad opens lined in the pane, saves to the path typed, shares and closes; tools load their pages. */
	@Test
	public void notepadAndTools() throws Exception {
		// Storage reads as mounted for the rest of the test, ahead of the save step.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainAct act = main();
		TestHost.option(act, R.id.option1, R.id.mnuTools);
		tool(0);
		assertEquals(VISIBLE, shown(act, R.id.ntPane1));
		// The pad is the frame's first child; the text set here is what save and share must both
		// use.
		LinedEditText pad = (LinedEditText) ((ViewGroup) act.findViewById(R.id.padFrame1)).getChildAt(0);
		pad.setText("milk, eggs");
		act.findViewById(R.id.padSave1).performClick();
		// The path typed into the dialog's file field below; the check reads the file back as
		// UTF-8.
		File file = new File(act.getFilesDir(), "pads/list.txt");
		((EditText) TestHost.latestDialog().findViewById(R.id.edtFile)).setText(file.getPath());
		TestHost.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("milk, eggs", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		act.findViewById(R.id.padShare1).performClick();
		assertEquals("milk, eggs", sharedText());
		act.findViewById(R.id.padClose1).performClick();
		assertEquals(GONE, shown(act, R.id.ntPane1));
		// Opened from pane 2's button, the tool loads into webView2 rather than the first pane.
		TestHost.option(act, R.id.option2, R.id.mnuTools);
		tool(2);
		assertEquals(act.getResources().getStringArray(R.array.toolURLs)[2], TestHost.loaded(act.webView2));
	}

	/** Job 13: the options menu's page actions (find in page opens the engine's own bar, not seen here). */
	@Test
	public void optionsMenu() {
		MainAct act = main();
		SplitWebView first = act.webView1, second = act.webView2;
		// Pane 1's start address in this fresh setup; the copy, share and bookmark actions must
		// all pass it on.
		String url = "http://www.youtube.com";
		TestHost.option(act, R.id.option1, R.id.mnuCopyPg);
		assertEquals(url, TestHost.loaded(second));
		// sharedText consumes the chooser intent, so the nextActivity calls below see History and
		// then Settings.
		TestHost.option(act, R.id.option1, R.id.mnuSharePg);
		assertEquals(url, sharedText());
		TestHost.option(act, R.id.option1, R.id.mnuAddBk);
		assertEquals(url, ((TextView) TestHost.latestDialog().findViewById(R.id.bkAdrs)).getText().toString());
		// Swapping exchanges the two fields and moves the view into pane 1's frame, where it also
		// takes the id asserted below.
		TestHost.option(act, R.id.option1, R.id.mnuSwapHalves);
		assertSame(second, act.webView1);
		assertSame(first, act.webView2);
		assertEquals(3201, second.getId());
		assertSame(act.findViewById(R.id.webFrame1), second.getParent());
		TestHost.option(act, R.id.option2, R.id.mnuHistory);
		assertEquals(HistoryAct.class.getName(), nextActivity().getComponent().getClassName());
		TestHost.option(act, R.id.option2, R.id.mnuSettings);
		assertEquals(SettingsAct.class.getName(), nextActivity().getComponent().getClassName());
		TestHost.option(act, R.id.option2, R.id.mnuExit);
		assertTrue(act.isFinishing());
	}

	/** Job 15: back closes the remote pane, then a panel, goes back, and exits on a second press within three seconds. */
	@Test
	public void backKey() {
		ActivityController<MainAct> c = start(TestHost.launcherIntent());
		MainAct act = c.get();
		// newIntent delivers a second start to the live activity; the REMOTE extra opens the
		// remote pane, which back closes first.
		c.newIntent(new Intent(act, MainAct.class).putExtra("REMOTE", true));
		assertEquals(VISIBLE, shown(act, R.id.rmtPane));
		act.onBackPressed();
		assertEquals(GONE, shown(act, R.id.rmtPane));
		act.findViewById(R.id.wTab1).performClick();
		act.onBackPressed();
		assertEquals(GONE, shown(act, R.id.tbPane1));
		// Back steps the page only when it can go back; the shadow counts the calls.
		shadowOf(act.webView1).setCanGoBack(true);
		act.onBackPressed();
		assertEquals(1, shadowOf(act.webView1).getGoBackInvocations());
		shadowOf(act.webView1).setCanGoBack(false);
		// Committed before the exit so the clearing steps run on the final press; the cookie gives
		// the cookie clear something to remove.
		prefs().edit().putBoolean("CLEAR_CACHE", true).putBoolean("CLEAR_HISTORY", true).putBoolean("CLEAR_COOKIES", true).commit();
		CookieManager.getInstance().setCookie("http://a.example/", "k=v");
		act.onBackPressed();
		assertEquals(act.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
		// Three seconds pass, so the window from the first press lapses: the next press only warns
		// again and the one after it exits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		act.onBackPressed();
		assertFalse(act.isFinishing());
		act.onBackPressed();
		assertTrue(act.isFinishing());
		assertTrue(shadowOf(act.webView1).wasClearCacheCalled());
		assertTrue(shadowOf(act.webView2).wasClearHistoryCalled());
		assertFalse(CookieManager.getInstance().hasCookies());
	}

	/** Job 16: a link from another app opens in the pane, or in a new tab with most of the screen. */
	@Test
	public void linksFromOtherApps() {
		ActivityController<MainAct> c = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/a")));
		MainAct act = c.get();
		assertEquals("http://news.example/a", TestHost.loaded(act.webView1));
		// Kept to compare after the second link, which in max mode must raise pane 1's share from
		// under 0.6 to past 0.8.
		float ratio = act.splitRatio;
		SplitWebView before = act.webView1;
		prefs().edit().putBoolean("INTENT_NEW_TAB_MODE", true).putBoolean("INTENT_MAX_MODE", true).commit();
		// With new tab mode on, a fresh SplitWebView replaces webView1 and the tab list holds one
		// entry.
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/b")));
		assertNotSame(before, act.webView1);
		assertEquals("http://news.example/b", TestHost.loaded(act.webView1));
		assertEquals(1, ((ListView) act.findViewById(R.id.tList1)).getAdapter().getCount());
		assertTrue(act.splitRatio > 0.8f && ratio < 0.6f);
	}

	/** Job 18: the trial notification, then after ten minutes the expiry dialog whose every choice ends the app. */
	@Test
	public void trialExpires() {
		// startCommand(0, 1) passes no flags and start id 1.
		ServiceController<TrialService> service = Robolectric.buildService(TrialService.class).create().startCommand(0, 1);
		Context ctx = TestHost.context();
		// Looked up through the notification manager's shadow by the id the service posts under.
		Notification note = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(75063);
		assertEquals(ctx.getString(R.string.two_min), shadowOf(note).getContentText());
		// Ten minutes of main looper time run the service's delayed work, which starts an activity
		// marked EXPIRED and stops the service itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		Intent expired = nextActivity();
		assertTrue(expired.getBooleanExtra("EXPIRED", false));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// A fresh MainAct per button from the same expired intent; each choice must finish it.
		for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
			MainAct act = start(expired).get();
			assertEquals(ctx.getString(R.string.thank_trial), shadowOf(TestHost.latestDialog()).getMessage());
			TestHost.press(button);
			assertTrue(act.isFinishing());
		}
	}

	private SettingsAct settings(MainAct act) {
		TestHost.option(act, R.id.option1, R.id.mnuSettings);
		// Settings opens as an intent, so the activity is built from the captured one.
		return Robolectric.buildActivity(SettingsAct.class, nextActivity()).setup().get();
	}

	private static void change(SettingsAct s, String key, Object value) {
		Preference p = s.findPreference(key);
		// Calls the listener directly; unlike a real change, this does not store the value.
		p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
	}

	private static void click(SettingsAct s, String key) {
		Preference p = s.findPreference(key);
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		TestHost.idle();
	}

	/** Job 19: address warning, zoom level and buttons, desktop mode, form and password saving on open pages. */
	@Test
	public void pageSettings() {
		MainAct act = main();
		SettingsAct s = settings(act);
		change(s, "START_PG1", "www.a.example");
		assertEquals(s.getString(R.string.missing_protocol), shadowOf(TestHost.latestDialog()).getTitle());
		change(s, "ZOOM_OUT_LEVEL", "FAR");
		assertEquals("Far", s.findPreference("ZOOM_OUT_LEVEL").getSummary());
		// The listener call above stored nothing, so the value is committed by hand for the next
		// page load to read.
		prefs().edit().putString("ZOOM_OUT_LEVEL", "FAR").commit();
		((CheckBoxPreference) s.findPreference("DESKTOP_MODE")).setChecked(true);
		((CheckBoxPreference) s.findPreference("ZOOM_BTNS")).setChecked(true);
		// setChecked stored desktop mode and zoom buttons without any listener; these two listener
		// calls apply to both open panes at once.
		change(s, "SAVE_FORM", true);
		change(s, "SAVE_PWD", true);
		assertTrue(act.webView1.getSettings().getSaveFormData() && act.webView2.getSettings().getSaveFormData());
		assertTrue(act.webView1.getSettings().getSavePassword() && act.webView2.getSettings().getSavePassword());
		// A new load picks up the stored zoom level and the desktop user agent.
		act.webView2.loadUrl("http://a.example/");
		assertEquals(WebSettings.ZoomDensity.FAR, act.webView2.getSettings().getDefaultZoom());
		assertTrue(act.webView2.getSettings().getUserAgentString().contains("Windows"));
		// Adding a tab makes a new webView1, which gets the zoom buttons from the stored setting.
		act.findViewById(R.id.tAdd1).performClick();
		assertTrue(act.webView1.getSettings().getDisplayZoomControls());
	}

	/** Job 19: the clear-data dialog, EULA, Help and About. */
	@Test
	public void settingsDialogsAndPages() {
		MainAct act = main();
		SettingsAct s = settings(act);
		click(s, "CLEAR_ALL");
		AlertDialog clear = TestHost.latestDialog();
		// With no box checked, the positive button only warns and the dialog stays open for the
		// next try.
		clear.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(s.getString(R.string.select_clear), ShadowToast.getTextOfLatestToast());
		clear.findViewById(R.id.chkCache).performClick();
		clear.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(shadowOf(act.webView1).wasClearCacheCalled());
		assertFalse(clear.isShowing());
		click(s, "EULA");
		TestHost.press(AlertDialog.BUTTON_NEGATIVE);
		// Each default is the opposite of the expected value, so a missing key fails the check
		// too.
		assertFalse(prefs().getBoolean("EULA", true));
		click(s, "EULA");
		TestHost.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs().getBoolean("EULA", false));
		click(s, "HELP");
		// Help and About open as started activities, built here from the captured intents.
		HelpAct help = Robolectric.buildActivity(HelpAct.class, nextActivity()).setup().get();
		assertEquals(s.getString(R.string.help_text), ((TextView) help.findViewById(R.id.txtHelp)).getText().toString());
		click(s, "ABOUT");
		AboutAct about = Robolectric.buildActivity(AboutAct.class, nextActivity()).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.txtAbout)).getText().toString().contains("Version 1.0"));
	}

	/** HW_ACCEL_OFF_MODE leaves a new start's window unaccelerated; off, MainAct accelerates it. */
	@Test
	public void hardwareAccelerationSetting() {
		int accelerated = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		prefs().edit().putBoolean("HW_ACCEL_OFF_MODE", true).commit();
		// Each main() is a new start that reads the setting; both starts are recorded and taken
		// down after the test.
		assertEquals(0, main().getWindow().getAttributes().flags & accelerated);
		prefs().edit().putBoolean("HW_ACCEL_OFF_MODE", false).commit();
		assertEquals(accelerated, main().getWindow().getAttributes().flags & accelerated);
	}

	/** formatTime gives m:ss below an hour and h:mm:ss from one hour up. */
	@Test
	public void formatTime() throws Exception {
		// Private, so reached by reflection; it takes milliseconds.
		Method format = MainAct.class.getDeclaredMethod("formatTime", long.class);
		format.setAccessible(true);
		MainAct act = main();
		// Below one second rounds down to 0:00; 125000 ms is 125 s, so 2:05; 3599999 ms is 59:59;
		// 3725000 ms is 3725 s, one hour, two minutes and five seconds, so 1:02:05.
		assertEquals("0:00", format.invoke(act, 999L));
		assertEquals("2:05", format.invoke(act, 125000L));
		assertEquals("59:59", format.invoke(act, 3599999L));
		assertEquals("1:02:05", format.invoke(act, 3725000L));
	}

	/** Stored preferences survive the start; missing ones get their defaults. */
	@Test
	public void defaultPreferencesKeepStoredValues() {
		// Stored before the start so the defaults must not overwrite them.
		prefs().edit().putString("START_PG1", "http://mine.example/").putString("ZOOM_OUT_LEVEL", "CLOSE").putBoolean("WIDEN_ADRS", false).commit();
		MainAct act = main();
		assertEquals("http://mine.example/", TestHost.loaded(act.webView1));
		assertEquals("CLOSE", prefs().getString("ZOOM_OUT_LEVEL", null));
		assertFalse(prefs().getBoolean("WIDEN_ADRS", true));
		// These two had no stored value and are filled in by the start.
		assertEquals("http://www.google.com", prefs().getString("START_PG2", null));
		assertEquals("http://www.yahoo.com", prefs().getString("NEW_TAB_PG", null));
	}

	/** Without the multi-window feature the manager reports no support and no tasks. */
	@Test
	public void multiWindowWithoutFeature() {
		assertFalse(MultiWindowManager.isSupported(TestHost.context()));
		// No activity is started here; the manager gives null, not an empty list, when
		// unsupported.
		assertNull(new MultiWindowManager(TestHost.context()).getRunningTasks(0));
	}
}
