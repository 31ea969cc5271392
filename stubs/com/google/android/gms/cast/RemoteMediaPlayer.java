// Stand-in for the result type of Google Play services' remote media player
// (com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult). The callers name the player
// itself k; this class only holds the result type.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;

/**
 * This class holds no player, unlike the library's RemoteMediaPlayer.
 */
public final class RemoteMediaPlayer {
	private RemoteMediaPlayer() {
	}

	/** The result of a call on the media channel. */
	public interface MediaChannelResult {
		Status getStatus();
	}
}
