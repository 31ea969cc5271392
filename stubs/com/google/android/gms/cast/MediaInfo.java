// Stand-in for Google Play services' Cast media description (com.google.android.gms.cast.MediaInfo):
// the address, stream type, content type and metadata of the media sent to the receiver.
package com.google.android.gms.cast;

public class MediaInfo {
	private final String url;
	private int streamType;
	private String contentType;
	private MediaMetadata metadata;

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

	/** Duration in ms; 0 when unknown. The stand-in receiver fetches no media, so it is unknown. */
	public long e() {
		return 0;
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
			return info;
		}
	}
}
