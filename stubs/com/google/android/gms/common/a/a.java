// Stand-in for Google Play services' WebImage under its short name (com.google.android.gms.common.a.a):
// the same image at an address.
package com.google.android.gms.common.a;

import android.net.Uri;

import com.google.android.gms.common.images.WebImage;

public class a extends WebImage {
	public a(Uri url) {
		super(url);
	}
}
