/*
 * History record that adds a visit timestamp to PageItem. Equality still comes from the URL alone,
 * and ordering puts the newest entries first.
 */
package com.zallezo.split_browser_trial;

import android.graphics.Bitmap;

public class HistoryEntry extends PageItem implements Comparable {
	long timestamp;

	public HistoryEntry(int position, String title, String url, String icon,
			long time) {
		super(position, title, url, icon);
		timestamp = time;
	}

	public HistoryEntry(String url) {
		// Leaves timestamp at 0; HistoryManager builds these as URL-only lookup keys.
		super(url);
	}

	public HistoryEntry(String url, long time) {
		super(url);
		timestamp = time;
	}

	public HistoryEntry(String url, Bitmap icon, long time) {
		super(null, url, icon);
		timestamp = time;
	}

	public HistoryEntry(String url, String title, long time) {
		super(title, url);
		timestamp = time;
	}

	public HistoryEntry(String url, String title, Bitmap icon, long time) {
		super(title, url, icon);
		timestamp = time;
	}

	public int compareByTime(HistoryEntry another) {
		// The reversed subtraction puts larger timestamps first: this at 200 against another at
		// 100 gives diff -100 and returns -1.
		long diff = another.timestamp - this.timestamp;
		return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
	}

	public void setTimestamp(long time) {
		this.timestamp = time;
	}

	@Override
	public int compareTo(Object another) {
		return compareByTime((HistoryEntry) another);
	}

	public long getTimestamp() {
		return timestamp;
	}

}
