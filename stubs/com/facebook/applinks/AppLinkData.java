/*
 * Stand-in for the Facebook SDK's AppLinkData (sign-in/social service, not served here): there is
 * no service that could hold a deferred app link for this install, so
 * fetchDeferredAppLinkData answers null to its handler.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        if (completionHandler == null) {
            throw new IllegalArgumentException("completionHandler cannot be null");
        }
        completionHandler.onDeferredAppLinkDataFetched(null);
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
