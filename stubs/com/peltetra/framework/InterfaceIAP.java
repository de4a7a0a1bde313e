/*
 * Stand-in for the game's plug-in framework host (not served anywhere): what the game calls on an
 * in-app purchase plug-in.
 */
package com.peltetra.framework;

import java.util.Hashtable;

public interface InterfaceIAP {

    void payForProduct(Hashtable<String, String> productInfo);

    String getOrderId();

    void setDebugMode(boolean debug);

    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();
}
