// Stand-in for Google Play services' Cast media metadata (com.google.android.gms.cast.MediaMetadata):
// a media type, text fields by key, and images.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaMetadata {
	private final int mediaType;
	private final Map<String, String> strings = new HashMap<String, String>();
	private final List<WebImage> images = new ArrayList<WebImage>();

	public MediaMetadata(int mediaType) {
		this.mediaType = mediaType;
	}

	public void putString(String key, String value) {
		// Any key is kept here, whereas the library throws for empty or non-text keys.
		strings.put(key, value);
	}

	public void addImage(WebImage image) {
		images.add(image);
	}

	/** The text under key, or null. */
	public String a(String key) {
		return strings.get(key);
	}
}
