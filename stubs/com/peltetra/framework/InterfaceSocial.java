/*
 * Stand-in for the game's plug-in framework host (not served anywhere): what the game calls on a
 * social plug-in.
 */
package com.peltetra.framework;

import java.util.Map;
import java.util.Vector;

public interface InterfaceSocial {

    Vector<Map<String, String>> getFriends(Map<String, String> params);

    String inviteFriend(Map<String, String> params);

    void setDebugMode(boolean debug);

    String getPluginVersion();

    String getSDKVersion();
}
