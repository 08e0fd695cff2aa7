// Stand-in for the Facebook SDK's GameRequestContent (the stand-in dialog sends nothing, so the
// texts are not kept).
package com.facebook.share.model;

public final class GameRequestContent {

    public static final class Builder {

        public Builder setMessage(String message) {
            return this;
        }

        public Builder setTitle(String title) {
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent();
        }
    }

    private GameRequestContent() {
    }
}
