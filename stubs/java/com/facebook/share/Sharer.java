/* Stand-in for the Facebook SDK: the outcome of a share (see share.widget.ShareDialog). */
package com.facebook.share;

public interface Sharer {
    /**
     * Lacks the SDK's getPostId.
     */
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        @Override
        public String toString() {
            return "post " + postId;
        }
    }
}
