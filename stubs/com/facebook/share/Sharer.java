// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): called members only.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
