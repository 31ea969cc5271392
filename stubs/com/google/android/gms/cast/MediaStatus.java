// Stand-in for Google Play services' Cast media status (com.google.android.gms.cast.MediaStatus):
// the player state, volume and mute of the stand-in receiver.
package com.google.android.gms.cast;

public class MediaStatus {
	static final int IDLE = 1;
	static final int PLAYING = 2;
	static final int PAUSED = 3;

	/**
	 * This is never buffering (4), a player state the library can report.
	 */
	int state = IDLE;
	double volume = 1.0;
	boolean muted = false;

	MediaStatus() {
	}

	/** Player state: 1 idle, 2 playing, 3 paused. */
	public int b() {
		return state;
	}

	/** Volume, 0 to 1. */
	public double g() {
		return volume;
	}

	/** Muted. */
	public boolean h() {
		return muted;
	}
}
