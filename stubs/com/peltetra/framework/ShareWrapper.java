/*
 * Stand-in for the game's plug-in framework host (not served anywhere): carries the share
 * plug-ins' results to the game.
 */
package com.peltetra.framework;

import android.util.Log;

public final class ShareWrapper {

    private static final String LOG_TAG = "ShareWrapper";

    private ShareWrapper() {
    }

    /**
     * Hands a share plug-in's result to the game's listener. Codes the plug-in sends: 0 init ok,
     * 1 init failed / not inited / no network / share error, 2 share cancelled, 23 shared (msg:
     * {"success":1,"callbackHandler":n}).
     */
    public static void onShareResult(InterfaceShare plugin, int code, String msg) {
        Log.d(LOG_TAG, "onShareResult code=" + code + " msg=" + msg);
        PluginWrapper.deliverResult(plugin, code, msg);
    }
}
