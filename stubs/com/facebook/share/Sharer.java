// Stand-in for the Facebook SDK's Sharer (sharing service that can't be had here).
package com.facebook.share;

/** A way of sharing; Result carries the id of the post made. */
public interface Sharer {
	final class Result {
		private final String postId;

		public Result(String postId) {
			this.postId = postId;
		}

		public String getPostId() {
			return postId;
		}
	}
}
