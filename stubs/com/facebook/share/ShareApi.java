/*
 * Stand-in for the Facebook SDK's ShareApi (sign-in/social service, not served here): posts the
 * link to the current user's feed as a Graph request on "me/feed" with the parameters
 * "link", "name", "description" and "picture" (those the content has). With no Graph service here
 * the post fails (onError) unless a test queued the answer with
 * GraphRequest.setNextResponseForTest; then onSuccess gets a Sharer.Result whose post id is the
 * answer's "id".
 */
package com.facebook.share;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi {

    private ShareApi() {
    }

    public static void share(ShareLinkContent content, final FacebookCallback<Sharer.Result> callback) {
        FacebookSdk.checkInitialized();
        Bundle parameters = new Bundle();
        if (content.getContentUrl() != null) {
            parameters.putString("link", content.getContentUrl().toString());
        }
        if (content.getContentTitle() != null) {
            parameters.putString("name", content.getContentTitle());
        }
        if (content.getContentDescription() != null) {
            parameters.putString("description", content.getContentDescription());
        }
        if (content.getImageUrl() != null) {
            parameters.putString("picture", content.getImageUrl().toString());
        }
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/feed", parameters,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (callback == null) {
                            return;
                        }
                        if (response.getError() != null) {
                            callback.onError(new FacebookException(response.getError().getErrorMessage()));
                        } else {
                            callback.onSuccess(new Sharer.Result(response.getJSONObject().optString("id", null)));
                        }
                    }
                }).executeAsync();
    }
}
