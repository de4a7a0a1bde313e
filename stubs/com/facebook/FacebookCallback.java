/*
 * Stand-in for the Facebook SDK's FacebookCallback (sign-in/social service, not served here):
 * receives the outcome of a login, share or game request once CallbackManager.onActivityResult
 * is handed the result of the activity the stand-in started.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
