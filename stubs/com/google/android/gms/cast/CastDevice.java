// Stand-in for Google Play services' Cast device (com.google.android.gms.cast.CastDevice): the
// receiver behind a media route, read from the route's extras.
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
	/** The key under which a route's extras hold its device's id. */
	public static final String EXTRA_ID = "com.google.android.gms.cast.DEVICE_ID";

	private final String id;

	private CastDevice(String id) {
		this.id = id;
	}

	/** The device held in a route's extras, or null. */
	public static CastDevice b(Bundle extras) {
		String id = (extras == null ? null : extras.getString(EXTRA_ID));
		// Only an id string is read here, whereas the library unparcels a whole CastDevice.
		return (id == null ? null : new CastDevice(id));
	}

	/** Id. */
	public String a() {
		return id;
	}
}
