/*
 * Stand-in for the Facebook SDK's FacebookException (sign-in/social service, not served here):
 * the unchecked error handed to FacebookCallback.onError and thrown when the stand-in SDK is used
 * before FacebookSdk.sdkInitialize.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
