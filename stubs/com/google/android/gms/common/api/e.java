// Stand-in for Google Play services' API client (GoogleApiClient, named e here, with its builder
// e.a and listeners e.b and e.c). Play services are a host program that is not rebuilt: connecting
// succeeds at once and the connection callbacks are told on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class e {
	private final Map<Api<?>, Object> options;
	private final List<b> connectionCallbacks;
	private boolean connected = false;

	private e(Map<Api<?>, Object> options, List<b> connectionCallbacks) {
		this.options = options;
		this.connectionCallbacks = connectionCallbacks;
	}

	/** Connects, then calls each connection callback's a(Bundle) on the main thread. */
	public void e() {
		// Set at once, before any callback runs; the library's client connects asynchronously and
		// can fail.
		connected = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (b callback : connectionCallbacks)
					callback.a((Bundle) null);
			}
		});
	}

	/** Disconnects. */
	public void g() {
		connected = false;
	}

	/** Whether connected. */
	public boolean i() {
		return connected;
	}

	/** The options the client was built with for this API, or null. */
	@SuppressWarnings("unchecked")
	public <O> O getOptions(Api<O> api) {
		return (O) options.get(api);
	}

	/** Builds a client. */
	public static class a {
		private final Map<Api<?>, Object> options = new HashMap<Api<?>, Object>();
		private final List<b> connectionCallbacks = new ArrayList<b>();

		/**
		 * The context is ignored here, though the library's builder keeps it.
		 */
		public a(Context context) {
		}

		/** Adds an API with its options. */
		public <O> a a(Api<O> api, O apiOptions) {
			options.put(api, apiOptions);
			return this;
		}

		/** Adds a connection callback. */
		public a a(b callback) {
			connectionCallbacks.add(callback);
			return this;
		}

		/** Adds a connection failure listener; the stand-in's connection does not fail. */
		public a a(c listener) {
			return this;
		}

		/** Builds the client. */
		public e b() {
			return new e(options, connectionCallbacks);
		}
	}

	/** Told of the connection. */
	public interface b {
		/** Connected. */
		void a(Bundle connectionHint);

		/** Connection suspended, for the reason given. */
		void a(int cause);
	}

	/** Told of a failed connection. */
	public interface c {
		void a(com.google.android.gms.common.a_2 result);
	}
}
