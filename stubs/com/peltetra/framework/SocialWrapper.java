/*
 * Stand-in for the game's plug-in framework host (not served anywhere): carries the social
 * plug-ins' results to the game.
 */
package com.peltetra.framework;

import android.util.Log;

public final class SocialWrapper {

    private static final String LOG_TAG = "SocialWrapper";

    private SocialWrapper() {
    }

    /**
     * Hands a social plug-in's result to the game's listener. Codes the plug-in sends: 0 init ok,
     * 1 init failed, 20 deep-link query parameters (JSON), 24 invite sent, 26 friend list or
     * friend count (JSON array), 29 the player's own info (JSON). The friend list may be reported
     * from a worker thread.
     */
    public static void onSocialResult(InterfaceSocial plugin, int code, String msg) {
        Log.d(LOG_TAG, "onSocialResult code=" + code + " msg=" + msg);
        PluginWrapper.deliverResult(plugin, code, msg);
    }
}
