// Stand-in for Google Play services' call status (com.google.android.gms.common.api.Status).
package com.google.android.gms.common.api;

public class Status {
	public static final Status SUCCESS = new Status(true);
	public static final Status FAILURE = new Status(false);

	/**
	 * Keeps only a success flag, while the library's Status also holds a status code.
	 */
	private final boolean success;

	private Status(boolean success) {
		this.success = success;
	}

	/** True when the call succeeded. */
	public boolean c() {
		return success;
	}
}
