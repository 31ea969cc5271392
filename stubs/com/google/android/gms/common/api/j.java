// Stand-in for Google Play services' result callback under its short name (com.google.android.gms.common.api.j).
package com.google.android.gms.common.api;

public interface j<R> {
	/** The result has come. */
	void a(R result);
}
