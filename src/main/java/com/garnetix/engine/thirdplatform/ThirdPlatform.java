package com.garnetix.engine.thirdplatform;

/**
 * A sign-in platform other than Garnetix (Facebook, ...). ThirdPlatformManager builds one per
 * configured name and finds it by getName().
 */
public interface ThirdPlatform {

    /**
     * @return the name the platform is configured and looked up by
     */
    String getName();

    /**
     * @return drawable resource of the platform's login button icon
     */
    int getIconResource();

    /**
     * @return string resource of the platform's login button text
     */
    int getResourceLoginText();

    /**
     * Logs in through the platform. The callback may be null.
     */
    void requestLogin(LoginCallback callback);

    /**
     * Binds the current account to the platform's account.
     */
    void requestBind();

    void requestLogout();

    boolean isSupportGoogle();

    /**
     * @return the configured parameter of the platform, or null
     */
    String getParam(String key);

    interface LoginCallback {

        void onLoginSuccess();

        void onLoginFailed();
    }
}
