// Stand-in for Google Play services' Cast media control intent (CastMediaControlIntent, named f
// here): the route category of a Cast receiver that runs a given receiver app.
package com.google.android.gms.cast;

public class f {
	public static String a(String appId) {
		// A null id yields the text null here, whereas the library throws.
		return "com.google.android.gms.cast.CATEGORY_CAST/" + appId;
	}
}
