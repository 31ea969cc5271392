// Stand-in for Google Play services' Cast API (Cast, named e here: the API handle a_4, the calls
// e.b, the options e.c with their builder, the launch result e.a and the listener e.d). The Cast
// receiver is a device that is not rebuilt: launching a receiver app on a connected client
// succeeds, and the media channels registered on a client are kept until removed or the app
// stops.
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class e {
	/** The Cast API, added to an API client with its options c. */
	public static final Api<c> a_4 = new Api<c>();

	// The media channels open on each client, by namespace.
	private static final Map<com.google.android.gms.common.api.e, Map<String, k>> channels =
			new WeakHashMap<com.google.android.gms.common.api.e, Map<String, k>>();

	/** Whether player has the channel namespace open on client. */
	static boolean hasChannel(com.google.android.gms.common.api.e client, String namespace, k player) {
		Map<String, k> open = channels.get(client);
		return open != null && open.get(namespace) == player;
	}

	/** The result of launching a receiver app. */
	public static class a {
		private final Status status;

		a(Status status) {
			this.status = status;
		}

		public Status i_() {
			return status;
		}
	}

	/** The calls on a connected client. */
	public static class b {
		/** Asks the receiver for its status; the listener's a() is told. */
		public static void a(com.google.android.gms.common.api.e client) {
			final d listener = listenerOf(client);
			// An unconnected client is silently ignored here, whereas the library throws
			// IllegalStateException.
			if (listener != null && client.i())
				post(new Runnable() {
					public void run() {
						listener.a();
					}
				});
		}

		/** Launches the receiver app appId; succeeds when the client is connected to a device. */
		public static PendingResult<e.a> a(com.google.android.gms.common.api.e client, String appId) {
			c options = client.getOptions(a_4);
			// Any app id succeeds and no receiver is contacted, and an unconnected client gets a
			// failed result where the library throws IllegalStateException.
			boolean launched = client.i() && options != null && options.device != null && appId != null;
			if (launched)
				appChanged(client);
			return new PendingResult<e.a>(new e.a(launched ? Status.SUCCESS : Status.FAILURE));
		}

		/** Opens the media channel namespace for player on the client. */
		public static void a(com.google.android.gms.common.api.e client, String namespace, k player) {
			if (!client.i())
				throw new IllegalStateException("Not connected");
			Map<String, k> open = channels.get(client);
			if (open == null) {
				open = new HashMap<String, k>();
				channels.put(client, open);
			}
			// Any namespace is accepted here, whereas the library throws IllegalArgumentException
			// for a null or empty one.
			open.put(namespace, player);
		}

		/** Stops the receiver app, which closes its channels; the listener's b() is told. */
		public static void b(com.google.android.gms.common.api.e client) {
			// This needs no connection and returns nothing, whereas the library's stopApplication
			// returns a PendingResult.
			channels.remove(client);
			appChanged(client);
		}

		/** Closes the media channel namespace. */
		public static void c(com.google.android.gms.common.api.e client, String namespace) {
			Map<String, k> open = channels.get(client);
			if (open != null)
				open.remove(namespace);
		}

		private static d listenerOf(com.google.android.gms.common.api.e client) {
			c options = client.getOptions(a_4);
			return (options == null ? null : options.listener);
		}

		private static void appChanged(com.google.android.gms.common.api.e client) {
			final d listener = listenerOf(client);
			if (listener != null)
				post(new Runnable() {
					public void run() {
						listener.b();
					}
				});
		}

		private static void post(Runnable task) {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}

	/** The Cast options: the device to reach and the listener of its changes. */
	public static class c {
		final CastDevice device;
		final d listener;

		c(CastDevice device, d listener) {
			this.device = device;
			this.listener = listener;
		}

		public static a a(CastDevice device, d listener) {
			return new a(device, listener);
		}

		public static class a {
			private final CastDevice device;
			private final d listener;

			a(CastDevice device, d listener) {
				this.device = device;
				this.listener = listener;
			}

			public c a() {
				return new c(device, listener);
			}
		}
	}

	/** Told of the receiver's changes. */
	public static class d {
		/** The receiver's status changed. */
		public void a() {
		}

		/** The connection to the receiver ended, with a status code. */
		public void a(int statusCode) {
		}

		/** The receiver app changed. */
		public void b() {
		}
	}
}
