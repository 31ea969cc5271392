/*
 * Serializable page record holding a position, title, URL, icon file name and an in-memory Bitmap.
 * The shorter constructors set position to -1. Equality compares URLs only.
 */
package com.zallezo.split_browser_trial;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PageItem implements Serializable {
	private int position = -1;
	private String title, url, iconFileName;
	private Bitmap icon;

	public PageItem(int position, String title, String url, String iconFileName) {
		this(position, title, url, iconFileName, null);
	}

	public PageItem(int position, String title, String url,
			String iconFileName, Bitmap icon) {
		this.position = position;
		this.title = title;
		this.url = url;
		this.iconFileName = iconFileName;
		this.icon = icon;
	}

	public PageItem(String url) {
		this(-1, null, url, null, null);
	}

	public PageItem(String title, String url) {
		this(-1, title, url, null, null);
	}

	public PageItem(String title, String url, Bitmap icon) {
		this(-1, title, url, null, icon);
	}

	/**
	 * Leaves every field at its default, with position -1 from its initializer.
	 */
	public PageItem() {
	}

	public int getPosition() {
		return position;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setIconFileName(String iconFile) {
		this.iconFileName = iconFile;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public String getIconFileName() {
		return iconFileName;
	}

	@Override
	public boolean equals(Object item) {
		// An item with a null URL equals nothing, not even itself. A null argument throws
		// NullPointerException, and an argument that is not a PageItem throws ClassCastException.
		if (getUrl() != null)
			return getUrl().equals(((PageItem) item).getUrl());
		else
			return false;
	}
}
