/*
 * Robolectric shadow that answers WebIconDatabase.getInstance() with one shared object whose icon
 * methods all return at once, so app code that opens the icon database or asks for page icons runs
 * on the host without error.
 */
package com.zallezo.split_browser_trial;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in: Robolectric has no WebView provider, so WebIconDatabase.getInstance() throws. A
 * device's WebView answers it with a database whose calls do nothing; this shadow does the same.
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {
	/**
	 * Built once and shared by every test; its empty methods hold no state to carry from one test
	 * to the next.
	 */
	private static final WebIconDatabase INSTANCE = new WebIconDatabase() {
		public void open(String path) {}
		public void close() {}
		public void removeAllIcons() {}
		public void requestIconForPageUrl(String url, IconListener listener) {}
		public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {}
		public void retainIconForPageUrl(String url) {}
		public void releaseIconForPageUrl(String url) {}
	};

	@Implementation
	protected static WebIconDatabase getInstance() {
		return INSTANCE;
	}
}
