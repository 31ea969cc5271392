// Stand-in for the support library's media router (android.support.v7.media.MediaRouter, named g
// here, with its callback g.a and route g.g_2). There is no Cast receiver to discover: the router
// offers one stand-in receiver route, keeps the callbacks and the selected route, and tells the
// callbacks when the route is selected or unselected.
package android.support.v7.d;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class g {
	// A Cast receiver takes any receiver app: each category of this kind, with an app id, is met.
	private static final String CAST_CATEGORY = "com.google.android.gms.cast.CATEGORY_CAST";
	private static g instance = null;

	private final List<g_2> routes = new ArrayList<g_2>();
	private final List<a> callbacks = new ArrayList<a>();
	/**
	 * This is null while nothing is selected, whereas the library's router never returns null for
	 * its selected route.
	 */
	private g_2 selectedRoute = null;

	private g() {
		// This is the only route and no discovery runs, and unlike the library's router there is
		// no default route.
		routes.add(new g_2("stand-in-receiver", "Stand-in receiver"));
	}

	/** The one router of the process. */
	public static synchronized g a(Context context) {
		if (instance == null)
			instance = new g();
		return instance;
	}

	/** The known routes. */
	public List<g_2> a() {
		return Collections.unmodifiableList(routes);
	}

	/** Keeps the callback; one added again stays once. The flags change nothing here. */
	public void a(f selector, a callback, int flags) {
		addCallback(selector, callback, flags);
	}

	/**
	 * Calls are not checked to come from the main thread, whereas the library's router throws
	 * IllegalStateException when they don't.
	 */
	public void addCallback(f selector, a callback, int flags) {
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	public void removeCallback(a callback) {
		callbacks.remove(callback);
	}

	/** True when a route offers every category of the selector. */
	public boolean isRouteAvailable(f selector, int flags) {
		for (g_2 route : routes) {
			if (route.matches(selector))
				return true;
		}
		return false;
	}

	public g_2 getSelectedRoute() {
		return selectedRoute;
	}

	/** Selects the route, unselecting an earlier one first, and calls each callback's d. */
	public void selectRoute(g_2 route) {
		if (route == selectedRoute)
			return;
		unselectRoute();
		selectedRoute = route;
		for (a callback : new ArrayList<a>(callbacks))
			callback.d(this, route);
	}

	/** Unselects the selected route, if any, and calls each callback's e. */
	public void unselectRoute() {
		g_2 route = selectedRoute;
		if (route == null)
			return;
		selectedRoute = null;
		for (a callback : new ArrayList<a>(callbacks))
			callback.e(this, route);
	}

	/** Told of route selection. */
	public abstract static class a {
		/** A route was selected. */
		public abstract void d(g router, g_2 route);

		/** A route was unselected. */
		public abstract void e(g router, g_2 route);
	}

	/** A route to a receiver. */
	public static class g_2 {
		private final String id;
		private final String name;
		private final Bundle extras = new Bundle();

		g_2(String id, String name) {
			this.id = id;
			this.name = name;
			// The receiver's device, read back by CastDevice.b(Bundle); its id is the route's id.
			extras.putString(CastDevice.EXTRA_ID, id);
		}

		/** Id. */
		public String c() {
			return id;
		}

		/** Name. */
		public String d() {
			return name;
		}

		/** Extras holding the receiver's device. */
		public Bundle u() {
			return extras;
		}

		boolean matches(f selector) {
			if (selector == null)
				return false;
			for (String category : selector.categories) {
				if (!category.startsWith(CAST_CATEGORY))
					return false;
			}
			return true;
		}
	}
}
