/*
 * Stand-in for the game's plug-in framework host (not served anywhere): what the game calls on a
 * user (sign-in) plug-in.
 */
package com.peltetra.framework;

public interface InterfaceUser {

    void login();

    boolean isLogined();

    String getUserID();

    String getUserIDPrefix();

    String getUserIDWithPrefix();

    String getLoginUserType();

    void setGameUserInfo(GameUserInfo gameUserInfo);

    boolean isSupportFunction(String functionName);

    void setDebugMode(boolean debug);

    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();
}
