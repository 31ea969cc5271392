// Stand-in for Google Play services' remote media player (RemoteMediaPlayer, named k here, with its
// status listener k.e). The Cast receiver is a device that is not rebuilt: the stand-in receiver
// plays nothing, but keeps the state the calls give it (media, player state, position, volume,
// mute), lets the position run on with the clock while playing, and tells the status listener
// after each change, on the main thread. Loading media reads its length at its address with
// MediaMetadataRetriever, off the main thread, as a receiver learns it on loading; where it can't
// be read the length stays 0 (unknown). Calls on a client without this player's channel open
// reach no receiver and change nothing.
package com.google.android.gms.cast;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;

public class k {
	private static final String NAMESPACE = "urn:x-cast:com.google.cast.media";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private e listener = null;
	private MediaInfo media = null;
	private MediaStatus status = null;
	// The position in ms at the clock time since, in ms of SystemClock.elapsedRealtime.
	private long position = 0;
	private long since = 0;

	/** Told when the media status changed. */
	public interface e {
		void a();
	}

	/** Sets the status listener. */
	public void a(e listener) {
		this.listener = listener;
	}

	/** The media channel's namespace. */
	public String d() {
		return NAMESPACE;
	}

	/** The media status; null until media is loaded. */
	public MediaStatus b() {
		return status;
	}

	/** The loaded media, or null. */
	public MediaInfo c() {
		return media;
	}

	/** The position in ms, capped at the duration when it is known. */
	public long a() {
		long now = position;
		if (status != null && status.state == MediaStatus.PLAYING)
			now += SystemClock.elapsedRealtime() - since;
		long duration = (media == null ? 0 : media.e());
		return (duration > 0 && now > duration ? duration : now);
	}

	/** Pause. */
	public void a(com.google.android.gms.common.api.e client) {
		setState(client, MediaStatus.PAUSED);
	}

	/** Stop: idle at the start. */
	public void b(com.google.android.gms.common.api.e client) {
		if (setState(client, MediaStatus.IDLE))
			seek(client, 0);
	}

	/** Play from the position. */
	public void c(com.google.android.gms.common.api.e client) {
		setState(client, MediaStatus.PLAYING);
	}

	/** Asks for the status; the listener is told when the answer comes back, a round trip later. */
	public void d(com.google.android.gms.common.api.e client) {
		// Returns nothing here, whereas the library's requestStatus returns a PendingResult.
		if (reaches(client))
			handler.postDelayed(tellListener, 100);
	}

	/** Loads the media at the start, playing if autoplay, else paused. */
	public PendingResult<RemoteMediaPlayer.MediaChannelResult> load(
			com.google.android.gms.common.api.e client, MediaInfo info, boolean autoplay) {
		final boolean loaded = reaches(client) && info != null;
		if (loaded) {
			media = info;
			if (status == null)
				status = new MediaStatus();
			status.state = (autoplay ? MediaStatus.PLAYING : MediaStatus.PAUSED);
			position = 0;
			since = SystemClock.elapsedRealtime();
			changed();
			// The length is read from the address on this device, whereas in the library it
			// arrives in the receiver's media status.
			readDuration(info);
		}
		return new PendingResult<RemoteMediaPlayer.MediaChannelResult>(
				new RemoteMediaPlayer.MediaChannelResult() {
					public Status getStatus() {
						return (loaded ? Status.SUCCESS : Status.FAILURE);
					}
				});
	}

	/** Moves to the position in ms, within the media. */
	public void seek(com.google.android.gms.common.api.e client, long ms) {
		if (!reaches(client) || status == null)
			return;
		long duration = media.e();
		position = Math.max(0, (duration > 0 ? Math.min(ms, duration) : ms));
		since = SystemClock.elapsedRealtime();
		changed();
	}

	/** Sets the volume, 0 to 1. */
	public void setStreamVolume(com.google.android.gms.common.api.e client, double volume) {
		if (!reaches(client) || status == null)
			return;
		// An out-of-range volume is clamped here, whereas the library throws
		// IllegalArgumentException for it.
		status.volume = Math.max(0, Math.min(1, volume));
		changed();
	}

	public void setStreamMute(com.google.android.gms.common.api.e client, boolean muted) {
		if (!reaches(client) || status == null)
			return;
		status.muted = muted;
		changed();
	}

	/** The receiver takes the new state after the call returns, as a device answers later. */
	private boolean setState(com.google.android.gms.common.api.e client, final int state) {
		if (!reaches(client) || status == null)
			return false;
		handler.post(new Runnable() {
			public void run() {
				position = a();
				since = SystemClock.elapsedRealtime();
				status.state = state;
				changed();
			}
		});
		return true;
	}

	/** Reads the media's length at its address off the main thread, keeps it on the media and tells the listener. */
	private void readDuration(final MediaInfo info) {
		new Thread(new Runnable() {
			public void run() {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(info.a(), new HashMap<String, String>());
					final String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					if (length != null)
						handler.post(new Runnable() {
							public void run() {
								info.duration = Long.parseLong(length);
								changed();
							}
						});
				} catch (RuntimeException e) {
					Log.w("CastStandIn", "The media's length can't be read", e);
				} finally {
					try {
						retriever.release();
					} catch (Exception ignored) {
					}
				}
			}
		}).start();
	}

	private boolean reaches(com.google.android.gms.common.api.e client) {
		// An unconnected client is only logged here, whereas the library's player calls throw
		// IllegalStateException for it.
		boolean open = client != null && client.i()
				&& com.google.android.gms.cast.e.hasChannel(client, NAMESPACE, this);
		if (!open)
			Log.w("CastStandIn", "No media channel open; the call reaches no receiver");
		return open;
	}

	private final Runnable tellListener = new Runnable() {
		public void run() {
			if (listener != null)
				listener.a();
		}
	};

	private void changed() {
		handler.post(tellListener);
	}
}
