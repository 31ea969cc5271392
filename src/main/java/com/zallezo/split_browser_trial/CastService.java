/*
 * Shows an ongoing notification while casting. onCreate takes the shared wake lock. onStartCommand
 * marks the cast manager as running and posts the notification, and tapping it reopens MainAct
 * with REMOTE set. onDestroy cancels that notification and releases the lock.
 */
package com.zallezo.split_browser_trial;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.a.ak;

import com.zallezo.split_browser_trial.acts.MainAct;

public class CastService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		App.acquireWakeLock(this);
	}

	@Override
	public void onDestroy() {
		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes the notification posted under this id in onStartCommand.
		mNM.cancel(15065);
		App.releaseWakeLock();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		((App) getApplication()).castManager.castServiceRunning = true;
		// The starting intent must carry extras, because getExtras() is dereferenced directly. A
		// missing CAST_TITLE or CAST_PLAYER falls back to resource strings.
		String title = (String) intent.getExtras().get("CAST_TITLE");
		String player = (String) intent.getExtras().get("CAST_PLAYER");

		if (title == null)
			title = getString(R.string.app_name);
		if (player == null)
			player = getString(R.string.play_in_cast);
		else
			player = getString(R.string.play_in, player);

		Intent tapIntent = new Intent(this, MainAct.class);
		tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		tapIntent.putExtra("REMOTE", true);

		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so a tap
		// carries the current extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				tapIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		Notification note = new ak.d(this).a(R.drawable.globe_cast)
				.a((CharSequence) title).b(player).a("SPLIT_BRO_TRIAL")
				.b(this.getResources().getColor(R.color.note_color))
				.a(true).a(pendingIntent).a();

		note.flags |= Notification.FLAG_ONGOING_EVENT;
		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNM.notify(15065, note);

		return Service.START_REDELIVER_INTENT;
	}

}
