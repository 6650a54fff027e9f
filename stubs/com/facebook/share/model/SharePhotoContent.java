// Stand-in for the Facebook SDK's SharePhotoContent (sharing service that can't be had here).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Photos to share. */
public final class SharePhotoContent extends ShareContent {
	private final List<SharePhoto> photos;

	private SharePhotoContent(Builder builder) {
		this.photos = Collections.unmodifiableList(new ArrayList<SharePhoto>(builder.photos));
	}

	public static final class Builder {
		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		public Builder addPhoto(SharePhoto photo) {
			photos.add(photo);
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(this);
		}
	}
}
