/*
 * Singleton holding the cast session state: the selected route, the device, the API client and the
 * player object. setupCast registers the route callback once. RouteCallback.d or connectToRoute
 * picks a route and calls startSession, which builds and connects a client with this object as
 * both listeners. a(Bundle) then runs the launch step if isConnected holds, and otherwise restarts
 * startSession. a(connectionResult), RouteCallback.e and CastCallback.a(int) end in resetSession,
 * directly or through closeSession; resetSession clears the session fields and asks the activity
 * to refresh through updateCast.
 */
package com.zallezo.split_browser_trial;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.d.f;
import android.support.v7.d.g;
import android.util.Log;

import com.zallezo.split_browser_trial.acts.MainAct;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.k;
import com.google.android.gms.common.api.j;

import java.util.List;

public class CastManager implements com.google.android.gms.common.api.e.b,
		com.google.android.gms.common.api.e.c {
	private App app;
	private MainAct activity;
	public f routeSelector = null;
	public g mediaRouter = null;
	public g.a routerCallback = null;
	public g.g_2 selectedRoute = null;
	public CastDevice castDevice = null;
	private String appId;
	public com.google.android.gms.common.api.e apiClient = null;
	public k mediaPlayer = null;
	public boolean castServiceRunning = false;
	/**
	 * Created on the first getInstance call. setupCast must run before any session starts, because
	 * startSession builds the client from activity.
	 */
	private static CastManager instance = null;

	public static CastManager getInstance() {
		if (instance == null) {
			instance = new CastManager();
		}
		return instance;
	}

	public com.google.android.gms.common.a.a videoIcon = new com.google.android.gms.common.a.a(
			Uri.parse("https://assets.example/host/sbvideo.png"));
	public com.google.android.gms.common.a.a audioIcon = new com.google.android.gms.common.a.a(
			Uri.parse("https://assets.example/host/sbaudio.png"));

	private void startSession() {
		try {
			// this is passed as both listener types, so the a overrides in this class are what the
			// built client calls. Any exception, such as one from a null selectedRoute, is logged
			// and swallowed, and callers get no signal.
			castDevice = CastDevice.b(selectedRoute.u());
			com.google.android.gms.cast.e.c.a optionsBuilder = com.google.android.gms.cast.e.c.a(castDevice, new CastCallback());
			apiClient = new com.google.android.gms.common.api.e.a(activity).a(com.google.android.gms.cast.e.a_4, optionsBuilder.a())
							.a((com.google.android.gms.common.api.e.b) this)
							.a((com.google.android.gms.common.api.e.c) this).b();
			apiClient.e();
		} catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "CastMgr.openSession Error: ", e);
		}
	}

	private void resetSession() {
		// Clears only the player, the client and the device; selectedRoute and castServiceRunning
		// keep their values.
		mediaPlayer = null;
		apiClient = null;
		castDevice = null;
		if (activity != null)
			activity.updateCast();
	}

	@Override
	public void a(int i) {

	}

	@Override
	public void a(Bundle bundle) {
		try {
			// When connected, this runs the launch call with appId. If result.i_().c() is true, it
			// creates the player once and registers it on the client.
			if (isConnected()) {
				com.google.android.gms.cast.e.b.a(apiClient);
				com.google.android.gms.cast.e.b.a(apiClient, appId).a(new j<com.google.android.gms.cast.e.a>() {
					@Override
					public void a(com.google.android.gms.cast.e.a result) {
						if (result.i_().c()) {
							// The player outlives reconnects because only resetSession sets it
							// back to null. Its callback refreshes the activity.
							if (mediaPlayer == null) {
								mediaPlayer = new k();
								mediaPlayer
										.a(new k.e() {
									@Override
									public void a() {
										if (activity != null)
											activity.updateCast();
									}
								});
							}
							try {
								com.google.android.gms.cast.e.b.a(apiClient,
										mediaPlayer.d(),
										mediaPlayer);
							} catch (Exception e) {
								Log.e("SPLIT_BRO_TRIAL",
										"CastMgr.onConnected.launchApplication.setMessageReceivedCallbacks",
										e);
							}
						}
					}
				});
			} else {
				startSession();
			}
		} catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "CastMgr.onConnected", e);
		}
	}

	public void setupCast(MainAct mainActivity) {
		this.activity = mainActivity;
		this.app = (App) this.activity.getApplication();
		// mediaRouter doubles as the setup-done flag, so later calls only replace activity and
		// app.
		if (mediaRouter == null) {
			try {
				appId = this.activity.getString(R.string.cast_app_id);
				mediaRouter = g.a(this.activity);
				routeSelector = new f.a()
						.a(com.google.android.gms.cast.f.a(appId)).a();
				routerCallback = new RouteCallback();
				mediaRouter.a(routeSelector, routerCallback,
						1);
			} catch (Exception e) {
				Log.e("SPLIT_BRO_TRIAL", "CastMgr.setupCast Error: ", e);
			}
		}
	}

	@Override
	public void a(com.google.android.gms.common.a_2 connectionResult) {
		resetSession();
	}

	public void connectToRoute(String routeId) {
		if (mediaRouter != null) {
			List<g.g_2> routes = mediaRouter.a();
			if (routes != null && !routes.isEmpty()) {
				for (g.g_2 route : routes) {
					// Matches route.c() against routeId and stops at the first match; with no
					// match, the session is unchanged.
					if (route.c().equals(routeId)) {
						selectedRoute = route;
						startSession();
						break;
					}
				}
			}
		}
	}

	public void closeSession() {
		try {
			// Each step is guarded separately, so a failure in the first still lets the disconnect
			// run, and resetSession runs after both regardless.
			if (mediaPlayer != null)
				try {
					com.google.android.gms.cast.e.b.c(apiClient,
							mediaPlayer.d());
				} catch (Exception e) {
					Log.e("SPLIT_BRO_TRIAL", "CastMgr.closeSession", e);
				}
			if (isConnected()) {
				com.google.android.gms.cast.e.b.b(apiClient);
				apiClient.g();
			}
		} catch (Exception e) {
			Log.e("SPLIT_BRO_TRIAL", "CastMgr.closeSession Error: ", e);
		}
		resetSession();
	}

	public boolean isConnected() {
		return apiClient != null && apiClient.i();
	}

	public boolean isMediaPlayerReady() {
		return mediaPlayer != null && isConnected();
	}

	public boolean hasMediaStatus() {
		// The two getters below return null unless the player exists, the client is connected, and
		// b() and c() are non-null.
		return isMediaPlayerReady() && mediaPlayer.b() != null
				&& mediaPlayer.c() != null;
	}

	public String getMediaTitle() {
		String result = null;
		if (hasMediaStatus() && mediaPlayer.c().d() != null) {
			result = mediaPlayer.c().d()
					.a("com.google.android.gms.cast.metadata.TITLE");
		}
		return result;
	}

	public String getPlaybackState() {
		String result = null;
		if (hasMediaStatus()) {
			result = mediaPlayer.c().a();
		}
		return result;
	}

	private class RouteCallback extends g.a {
		@Override
		public void d(g mediaRouter, g.g_2 route) {
			selectedRoute = route;
			startSession();
		}

		@Override
		public void e(g mediaRouter, g.g_2 route) {
			closeSession();
		}
	}

	/**
	 * Passed to the options builder in startSession. a() and b() only refresh the activity, while
	 * a(int) tears the session down.
	 */
	class CastCallback extends com.google.android.gms.cast.e.d {
		private void notifyActivity() {
			if (activity != null)
				activity.updateCast();
		}

		@Override
		public void a() {
			notifyActivity();
		}

		@Override
		public void a(int statusCode) {
			closeSession();
			// Also stops CastService once its onStartCommand has set castServiceRunning.
			if (castServiceRunning)
				app.stopCastService();
		}

		@Override
		public void b() {
			notifyActivity();
		}
	}
}
