// Stand-in for the support library's notification builder (android.support.v4.app.NotificationCompat
// and its Builder, named ak and ak.d here); hands on to android.app.Notification.Builder.
package android.support.v4.a;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class ak {
	public static class d {
		// From Android 8 a notification shows only on a channel; the builder posts on this one.
		private static final String CHANNEL_ID = "default";
		private final Notification.Builder builder;

		@SuppressWarnings("deprecation")
		public d(Context context) {
			if (Build.VERSION.SDK_INT >= 26) {
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Creates and registers a channel on Android 8 and later, which the library's
				// NotificationCompat.Builder constructor never does; there the app must create its
				// own channel.
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						"Notifications", NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);
			}
		}

		/** Small icon. */
		public d a(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		/** Title. */
		public d a(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		/** Text. */
		public d b(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		/** Group key. */
		public d a(String group) {
			builder.setGroup(group);
			return this;
		}

		/** Accent colour. */
		public d b(int color) {
			builder.setColor(color);
			return this;
		}

		/** Auto-cancel on tap. */
		public d a(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		/** Intent sent on tap. */
		public d a(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		/** Builds the notification. */
		public Notification a() {
			return builder.build();
		}
	}
}
