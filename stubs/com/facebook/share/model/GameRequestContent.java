/*
 * Stand-in for the Facebook SDK's GameRequestContent (sign-in/social service, not served here):
 * the message, title and recipient filter a game request dialog sends.
 */
package com.facebook.share.model;

public final class GameRequestContent {

    /** Which friends the request may be sent to. */
    public enum Filters {
        APP_NON_USERS
    }

    private final String message;
    private final String title;
    private final Filters filters;

    private GameRequestContent(Builder builder) {
        this.message = builder.message;
        this.title = builder.title;
        this.filters = builder.filters;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public Filters getFilters() {
        return filters;
    }

    public static final class Builder {
        private String message;
        private String title;
        private Filters filters;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
