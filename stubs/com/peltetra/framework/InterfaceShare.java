/*
 * Stand-in for the game's plug-in framework host (not served anywhere): what the game calls on a
 * share plug-in.
 */
package com.peltetra.framework;

import java.util.Hashtable;

public interface InterfaceShare {

    void share(Hashtable<String, String> shareInfo);

    void setDebugMode(boolean debug);

    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();
}
