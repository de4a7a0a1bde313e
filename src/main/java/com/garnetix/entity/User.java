package com.garnetix.entity;

/**
 * A signed-in SDK user, as handed to the login, logout, switch and upgrade handlers.
 */
public interface User {

    String getUserId();

    String getDisplayName();

    String getToken();

    String getUserType();

    String getThirdPlatformName();

    String getThirdPlatfromUserId();

    String getExtraData();
}
