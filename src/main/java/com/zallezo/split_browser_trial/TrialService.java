/*
 * Runs a timed session. Starting it takes the shared wake lock, posts an ongoing notification and
 * schedules expire. expire opens MainAct with EXPIRED set and stops the service. onDestroy cancels
 * the notification, removes the pending expiry and releases the lock.
 */
package com.zallezo.split_browser_trial;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.a.ak;

import com.zallezo.split_browser_trial.acts.MainAct;

public class TrialService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private Handler handler = new Handler();
	private Runnable expiryTask = new Runnable() {
		@Override
		public void run() {
			expire();
		}
	};

	@Override
	public void onCreate() {
		App.acquireWakeLock(this);
	}

	@Override
	public void onDestroy() {
		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNM.cancel(75063);
		// Removing the callback stops expire from firing after the service is stopped another way.
		handler.removeCallbacks(expiryTask);
		App.releaseWakeLock();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification note = new ak.d(this).a(R.drawable.globe)
				.a((CharSequence) getString(R.string.app_name))
				.b(getString(R.string.two_min))
				.a("SPLIT_BRO_TRIAL")
				.b(this.getResources().getColor(R.color.note_color))
				.a(true).a();

		note.flags |= Notification.FLAG_ONGOING_EVENT;
		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNM.notify(75063, note);

		// 1000 * 60 * 10 ms is ten minutes. Each start posts another callback, and removeCallbacks
		// in onDestroy clears all of them.
		handler.postDelayed(expiryTask, 1000 * 60 * 10);
		return Service.START_REDELIVER_INTENT;
	}

	protected void expire() {
		Context context = TrialService.this;
		Intent i = new Intent(context, MainAct.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("EXPIRED", true);
		startActivity(i);
		stopSelf();
	}

}
