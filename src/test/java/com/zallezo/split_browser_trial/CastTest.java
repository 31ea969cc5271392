/*
 * Robolectric tests of casting, driven through MainAct and the process-wide CastManager. Each test
 * resets the manager and the route, starts MainAct with the licence accepted, and connects by
 * picking the first route in the chooser that the cast button opens. One test drives the remote
 * pane's buttons, seek bar and volume; the other follows a session through pause, CastService's
 * notification, resuming from its content intent and disconnecting. Every helper ends by idling
 * the main looper, so the assertions see the posted work done.
 */
package com.zallezo.split_browser_trial;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.k;
import com.zallezo.split_browser_trial.acts.MainAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
	private final CastManager cast = CastManager.getInstance();
	private ActivityController<MainAct> controller;
	private MainAct act;

	/** The manager and the stand-in router are process-wide: each test starts unconnected. */
	@Before
	public void startUnconnected() {
		android.support.v7.d.g.a(TestHost.context()).unselectRoute();
		cast.closeSession();
		cast.castServiceRunning = false;
		// Stores the licence as accepted before the start, so no EULA dialog shows and becomes the
		// latest dialog that connect clicks into.
		PreferenceManager.getDefaultSharedPreferences(TestHost.context()).edit().putBoolean("EULA", true).commit();
		controller = TestHost.start(TestHost.launcherIntent());
		act = controller.get();
	}

	@After
	public void stop() {
		// Takes the activity through the rest of its lifecycle, then unselects the route again so
		// nothing chosen during the test carries over.
		controller.pause().stop().destroy();
		android.support.v7.d.g.a(TestHost.context()).unselectRoute();
	}

	private void click(int id) {
		act.findViewById(id).performClick();
		TestHost.idle();
	}

	/** Drags a seek bar of the remote pane to the value. */
	private void drag(int id, int value) {
		SeekBar bar = (SeekBar) act.findViewById(id);
		// Start and stop tracking are called around setProgress because setProgress alone reports
		// no touch, and code that acts only when tracking stops would otherwise never run.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(value);
		listener.onStopTrackingTouch(bar);
		TestHost.idle();
	}

	/** Picks the receiver in the chooser the cast button opens. */
	private void connect() {
		assertEquals(View.VISIBLE, act.castButton.getVisibility());
		act.castButton.performClick();
		shadowOf(TestHost.latestDialog()).clickOnItem(0);
		TestHost.idle();
		assertTrue(cast.isMediaPlayerReady());
	}

	/** A played link goes to the receiver, and the remote pane drives it. */
	@Test
	public void remotePaneDrivesReceiver() {
		// Gives the link a duration of 200000 ms: the wait below compares against it, the drag to
		// 75 is expected to land at 150000, and the end label reads 3:20.
		ShadowMediaMetadataRetriever.addMetadata("http://media.example/film.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
		connect();
		act.webView1.loadUrl("http://media.example/film.mp4");
		TestHost.idle();
		k player = cast.mediaPlayer;
		assertEquals("http://media.example/film.mp4", player.c().a());
		// The duration arrives after the load, so the test polls instead of asserting at once.
		PanesTest.waitFor(() -> player.c().e() == 200000);
		assertEquals(View.VISIBLE, act.findViewById(R.id.rmtPane).getVisibility());
		assertEquals(2, player.b().b());
		click(R.id.rPlay);
		assertEquals(3, player.b().b());
		long paused = player.a();
		// Two steps forward and one back leave the position one step past the paused one; the
		// assertion fixes that step at 10000.
		click(R.id.rQkFwd);
		click(R.id.rQkFwd);
		click(R.id.rQkRwnd);
		assertEquals(paused + 10000, player.a());
		drag(R.id.rSeekBar, 75);
		assertEquals(150000, player.a());
		assertEquals("3:20", ((TextView) act.findViewById(R.id.rSeekMax)).getText().toString());
		click(R.id.rPlay);
		assertEquals(2, player.b().b());
		// The volume bar is read as a fraction, so 37 becomes 0.37; once rUseVolKey is on, a
		// volume-up key adds 0.05, giving 0.42.
		drag(R.id.rVolume, 37);
		assertEquals(0.37, player.b().g(), 1e-9);
		click(R.id.rUseVolKey);
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(0.42, player.b().g(), 1e-9);
		click(R.id.rMute);
		assertTrue(player.b().h());
		click(R.id.rStop);
		assertEquals(1, player.b().b());
	}

	/** A detected video is cast after the prompt; leaving keeps a notification that leads back; resuming reconnects; Disconnect ends it. */
	@Test
	public void sessionOutlivesPause() {
		connect();
		act.showCastPrompt(act.webView2, "http://media.example/found.mp4");
		TestHost.idle();
		TestHost.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://media.example/found.mp4", cast.mediaPlayer.c().a());
		// Back and pause send the activity to the background with the session still up; that is
		// when the device id is saved and CastService is started.
		act.onBackPressed();
		controller.pause();
		assertEquals("stand-in-receiver", PreferenceManager.getDefaultSharedPreferences(act).getString("CAST_DEVICE_ID", null));
		ShadowApplication app = shadowOf(act.getApplication());
		Intent service = app.getNextStartedService();
		while (!CastService.class.getName().equals(service.getComponent().getClassName())) service = app.getNextStartedService();
		ServiceController<CastService> running = Robolectric.buildService(CastService.class, service).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = shadowOf(nm).getNotification(15065);
		assertEquals(cast.getMediaTitle(), shadowOf(note).getContentTitle());
		assertEquals(act.getString(R.string.play_in, cast.selectedRoute.d()), shadowOf(note).getContentText());
		cast.closeSession();
		controller.newIntent(shadowOf(note.contentIntent).getSavedIntent()).resume();
		TestHost.idle();
		assertEquals(View.VISIBLE, act.findViewById(R.id.rmtPane).getVisibility());
		assertEquals(CastService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		running.destroy();
		assertNull(shadowOf(nm).getNotification(15065));
		assertTrue(cast.isMediaPlayerReady());
		click(R.id.rCast);
		TestHost.press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(cast.isConnected());
	}
}
