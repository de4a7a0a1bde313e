/*
 * Persists login details and flags in a private SharedPreferences file named GARNETIX_USERINFO.
 * init must run before any other method, since each one dereferences preferences, and release
 * drops that reference. Each setter opens an editor, writes its key and calls commit, which writes
 * to disk synchronously. Each getter returns "" or false when its key has never been written.
 */
package com.garnetix.engine.manager;

import android.content.SharedPreferences;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.utils.Logger;

public class UserInfoManager implements Manager {

    public SharedPreferences preferences;

    /**
     * 初始化管理器
     *
     * @param config 配置
     */
    @Override
    public void init(GarnetixRunConfig config) {
        // Context.MODE_PRIVATE keeps the file readable only by this app's user ID.
        this.preferences = config.getContext().getSharedPreferences("GARNETIX_USERINFO", android.content.Context.MODE_PRIVATE);
    }

    /**
     * 释放管理器资源
     */
    @Override
    public void release() {
        this.preferences = null;
    }

    public void setUsername(String username) {
        SharedPreferences.Editor ed = preferences.edit();
        // Passing null here removes the key, so getUsername then returns "".
        ed.putString("GARNETIX_USERNAME_", username);
        ed.commit();
    }

    public void setPassword(String password) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("GARNETIX_PASSWORD_", password);
        ed.commit();
    }

    /***********
     * login save userinfo field logintoken
     *****************/
    public void saveLoginInfo(String userId, String displayName, String loginToken) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("GARNETIX_USER_ID", userId);
        ed.putString("GARNETIX_DISPLAY_NAME", displayName);
        ed.putString("GARNETIX_LOGIN_TOKEN", loginToken);

        // All three values go through one editor, so a single commit stores them together. This is
        // the only method here that checks the commit result, logging success or failure.
        if (ed.commit()) {
            Logger.logDebug("from sp " + " logintoken save sucess");
        } else {
            Logger.logDebug("from sp " + " logintoken save Error");
        }
    }

    public void saveTouristLogin(String userID, String token) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("GARNETIX_TOURIST_USERID_KEY", userID);
        ed.putString("GARNETIX_TOURIST_LOGIN_TOKEN_KEY", token);
        // The tourist ID and token use keys separate from those written by saveLoginInfo, so both
        // pairs can be stored and read independently.
        ed.commit();
    }

    // login fetch userinfo field logintoken

    public String getUsername() {
        return preferences.getString("GARNETIX_USERNAME_", "");
    }

    public String getPassword() {
        return preferences.getString("GARNETIX_PASSWORD_", "");
    }

    public String getUserId() {
        return preferences.getString("GARNETIX_USER_ID", "");
    }

    public String getLoginToken() {
        return preferences.getString("GARNETIX_LOGIN_TOKEN", "");
    }

    public String getTouristUserId() {
        return preferences.getString("GARNETIX_TOURIST_USERID_KEY", "");
    }

    public String getTouristLoginToken() {
        return preferences.getString("GARNETIX_TOURIST_LOGIN_TOKEN_KEY", "");
    }

    public void setLastLoginType(String loginType) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("LAST_TIME_LOGIN_KEY", loginType);
        ed.commit();
    }

    public void setUserType(String userType) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("GARNETIX_USERTYPE", userType);
        ed.commit();
    }

    public String getUserType() {
        return preferences.getString("GARNETIX_USERTYPE", "");
    }

    public void setLastStage(String stage) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("LAST_STAGE", stage);
        ed.commit();

    }

    public void setEmail(String email) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("GARNETIX_EMAIL", email);
        ed.commit();

    }

    public void setFirstLogin(Boolean isFirst) {
        SharedPreferences.Editor ed = preferences.edit();
        // putBoolean takes a primitive, so a null isFirst is unboxed and throws
        // NullPointerException before anything is written.
        ed.putBoolean("FIRST_LOGIN", isFirst);
        ed.commit();

    }

    public void setClickNoneLogin(Boolean isNone) {
        SharedPreferences.Editor ed = preferences.edit();
        // As with setFirstLogin, a null isNone throws NullPointerException on unboxing and nothing
        // is stored.
        ed.putBoolean("CLICKNONELOGIN", isNone);
        ed.commit();

    }

    public Boolean getClickNoneLogin() {
        // The return type is boxed but the value is never null, because getBoolean returns a
        // primitive.
        return preferences.getBoolean("CLICKNONELOGIN", false);
    }

    public void setAutoLoginFirst(boolean autoLoginFirst) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean("AUTO_LOGIN_FIRST", autoLoginFirst);
        ed.commit();
    }

    public boolean isSilentLogin() {
        // Reads the AUTO_LOGIN_FIRST key written by setAutoLoginFirst; it stays false until that
        // setter has stored true.
        return preferences.getBoolean("AUTO_LOGIN_FIRST", false);
    }

    public void setShowIdentify(boolean showIdentify) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean("SHOW_IDENTIFY", showIdentify);
        ed.commit();
    }

    public void setSwitchUserTag(String tag) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("SWITCH_USER_TAG", tag);
        ed.commit();
    }

}
