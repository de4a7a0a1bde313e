/*
 * Stand-in for the Facebook SDK's Sharer (sign-in/social service, not served here): holds the
 * Result a share hands to FacebookCallback.onSuccess.
 */
package com.facebook.share;

public interface Sharer {

    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        /** The id of the post; null when the share answered none. */
        public String getPostId() {
            return postId;
        }
    }
}
