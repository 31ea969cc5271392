// Stand-in for Google Play services' availability check (GooglePlayServicesUtil, named f here).
// Play services are a host program that is not rebuilt: the stand-in reports them present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class f {
	/** 0: the services are present and usable. */
	public static int a(Context context) {
		// Always 0, meaning success, even without the services.
		return 0;
	}

	/** A dialog that names the error code. */
	public static Dialog a(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
