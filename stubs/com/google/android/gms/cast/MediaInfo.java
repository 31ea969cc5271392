// Stand-in for Google Play services' Cast media description (com.google.android.gms.cast.MediaInfo):
// the address, stream type, content type and metadata of the media sent to the receiver, and its
// length once the receiver has read it on loading.
package com.google.android.gms.cast;

public class MediaInfo {
	private final String url;
	private int streamType;
	private String contentType;
	private MediaMetadata metadata;
	// Set by the receiver (k.load) when it reads the length; 0 until then or when unreadable.
	long duration = 0;

	private MediaInfo(String url) {
		this.url = url;
	}

	/** Address. */
	public String a() {
		return url;
	}

	/** Metadata. */
	public MediaMetadata d() {
		return metadata;
	}

	/** Duration in ms; 0 when unknown. */
	public long e() {
		return duration;
	}

	public static class Builder {
		private final MediaInfo info;

		public Builder(String url) {
			info = new MediaInfo(url);
		}

		public Builder setStreamType(int streamType) {
			info.streamType = streamType;
			return this;
		}

		public Builder setContentType(String contentType) {
			info.contentType = contentType;
			return this;
		}

		public Builder setMetadata(MediaMetadata metadata) {
			info.metadata = metadata;
			return this;
		}

		public MediaInfo build() {
			// Nothing is checked here, whereas the library's build throws IllegalArgumentException
			// without a content type or a valid stream type.
			return info;
		}
	}
}
