package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.event.handler.BindEmailHandler;
import com.garnetix.event.handler.SwitchUserHandler;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.event.handler.UserLogoutHandler;
import com.garnetix.event.handler.UserUpgradeHandler;
import com.garnetix.utils.NotProguard;

/**
 * Account requests of the game. Each handler is registered on the event bus and gets the result
 * event of its request.
 */
public interface UserManager extends NotProguard {

    /**
     * Opens the login screen.
     */
    void requestLogin(Activity activity, UserLoginHandler handler);

    /**
     * Logs in with the stored account when there is one, otherwise shows the guest/identify choice.
     */
    void requestFast(Activity activity, UserLoginHandler handler);

    void requestLogout(UserLogoutHandler handler);

    /**
     * @param quitGame passed on to the switch screen
     */
    void requestSwitchUser(Activity activity, SwitchUserHandler handler, boolean quitGame);

    /**
     * Opens the switch screen that starts on the login.
     */
    void requestLoginSwitchUser(Activity activity, SwitchUserHandler handler);

    /**
     * Opens the upgrade screens (bind the current account to a Garnetix or third-party account).
     */
    void requestUpgrade(Activity activity, UserUpgradeHandler handler);

    /**
     * Opens the bind-email screen.
     */
    void bindEmail(Activity activity, BindEmailHandler handler);

    /**
     * Sends the game's user info of the current user to the server.
     */
    void bindGameUserInfo(GameUserInfo gameUserInfo);

    final class GameUserInfo {

        private String serverId;
        private String username;
        private String userId;

        public GameUserInfo() {
        }

        public GameUserInfo setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public GameUserInfo setUsername(String username) {
            this.username = username;
            return this;
        }

        public GameUserInfo setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public String getServerId() {
            return serverId;
        }

        public String getUsername() {
            return username;
        }

        public String getUserId() {
            return userId;
        }
    }
}
