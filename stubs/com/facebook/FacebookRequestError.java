/*
 * Stand-in for the Facebook SDK's FacebookRequestError (sign-in/social service, not served here):
 * the error a GraphResponse carries when the Graph query could not be answered.
 */
package com.facebook;

public final class FacebookRequestError {

    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError errorMessage:" + errorMessage + "}";
    }
}
