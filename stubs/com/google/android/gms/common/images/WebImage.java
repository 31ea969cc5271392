// Stand-in for Google Play services' WebImage (com.google.android.gms.common.images.WebImage):
// an image at an address.
package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * Lacks the library's getUrl.
 */
public class WebImage {
	private final Uri url;

	public WebImage(Uri url) {
		this.url = url;
	}
}
