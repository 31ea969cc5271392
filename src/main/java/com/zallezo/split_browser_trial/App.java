/*
 * Application object holding shared references to the main activity, the cast manager and the tab
 * list. It also holds one process-wide wake lock, which the cast and trial services acquire in
 * onCreate and release in onDestroy.
 */
package com.zallezo.split_browser_trial;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.zallezo.split_browser_trial.acts.MainAct;
import com.zallezo.split_browser_trial.acts.SplitWebView;

import java.util.List;

public class App extends Application {
	public MainAct mainActivity;
	public CastManager castManager;
	public List<SplitWebView> tabs;

	public void stopCastService() {
		stopService(new Intent(this, CastService.class));
	}

	/**
	 * Static and shared, so acquiring it again while held does nothing, and one release frees it
	 * for every holder.
	 */
	private static PowerManager.WakeLock wakeLock = null;

	public static void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@SuppressLint("Wakelock")
	public static void acquireWakeLock(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(
					(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
					"SPLIT_BRO_TRIAL");
			wakeLock.acquire();
		}
	}
}
