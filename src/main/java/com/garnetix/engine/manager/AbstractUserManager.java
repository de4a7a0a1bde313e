package com.garnetix.engine.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.handler.BindEmailHandler;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.event.handler.SwitchUserHandler;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.event.handler.UserLogoutHandler;
import com.garnetix.event.handler.UserUpgradeHandler;
import com.garnetix.manager.UserManager;
import com.garnetix.network.LoginWithTokenRequest;
import com.garnetix.network.SetGameInfoRequest;

import java.lang.ref.SoftReference;

/**
 * Each request registers its handler on the event bus, keeps the caller's activity and runs the
 * matching do* step. Results reach the handler as events (UserLoginEvent, UserLogoutEvent,
 * SwitchUserEvent, UserUpgradeEvent, BindEmailEvent).
 */
public abstract class AbstractUserManager implements UserManager {

    private SoftReference<Activity> activityRef;

    @Override
    public void requestLogin(Activity activity, UserLoginHandler handler) {
        prepare(activity, handler);
        doLogin();
    }

    @Override
    public void requestFast(Activity activity, UserLoginHandler handler) {
        prepare(activity, handler);
        doFastLogin();
    }

    @Override
    public void requestLogout(UserLogoutHandler handler) {
        registerHandler(handler);
        doLogout();
    }

    @Override
    public void requestSwitchUser(Activity activity, SwitchUserHandler handler, boolean quitGame) {
        prepare(activity, handler);
        doSwitchUser(quitGame);
    }

    @Override
    public void requestLoginSwitchUser(Activity activity, SwitchUserHandler handler) {
        prepare(activity, handler);
        doLoginSwitchUser();
    }

    @Override
    public void requestUpgrade(Activity activity, UserUpgradeHandler handler) {
        prepare(activity, handler);
        GarnetixController.getInstance().getLoginManager().startUpgradeActivity(activity);
    }

    @Override
    public void bindEmail(Activity activity, BindEmailHandler handler) {
        prepare(activity, handler);
        GarnetixController.getInstance().getLoginManager().startBindEmailActivity(activity);
    }

    /**
     * Without a logged-in user the request is not built and nothing is sent.
     */
    @Override
    public void bindGameUserInfo(UserManager.GameUserInfo gameUserInfo) {
        SetGameInfoRequest setGameInfoRequest = new SetGameInfoRequest(
                GarnetixController.getInstance().getContext(), gameUserInfo);
        if (setGameInfoRequest.request != null) {
            setGameInfoRequest.request.connect();
        }
    }

    /**
     * Logs in with the stored user id and login token. When nothing is stored or the server
     * refuses the token, the login screen opens instead.
     */
    protected void requestAutoLogin() {
        final UserInfoManager userInfo = GarnetixController.getInstance().getUserInfoManager();
        final String storedUserId = userInfo.getUserId();
        final String storedLoginToken = userInfo.getLoginToken();
        final String storedUserType = userInfo.getUserType();

        if (TextUtils.isEmpty(storedUserId) || TextUtils.isEmpty(storedLoginToken)) {
            doLogin();
            return;
        }

        new LoginWithTokenRequest(storedUserId, storedLoginToken) {

            @Override
            protected void onLoginWithTokenSuccess(String userId, String displayName, String loginToken,
                    String tp_name, String tp_uid, String userType, String extra_data) {
                // The server may leave user_type out; the stored type still holds then.
                String type = TextUtils.isEmpty(userType) ? storedUserType : userType;
                GarnetixController.getInstance().loginWithPlatform(userId, displayName, loginToken,
                        tp_name, tp_uid, type, extra_data);
            }

            @Override
            protected void onLoginWithTokenFailed() {
                GarnetixController.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        doLogin();
                    }
                });
            }
        }.connect();
    }

    /**
     * @return the activity of the latest request, or null when it is gone
     */
    protected Activity getActivityContext() {
        return activityRef == null ? null : activityRef.get();
    }

    private void prepare(Activity activity, EventHandler handler) {
        registerHandler(handler);
        activityRef = new SoftReference<Activity>(activity);
    }

    private void registerHandler(EventHandler handler) {
        if (handler != null) {
            GarnetixController.getInstance().getEventBus().register(handler);
        }
    }

    /**
     * Shows the login screen.
     */
    protected abstract void doLogin();

    /**
     * Logs in without a screen where possible.
     */
    protected abstract void doFastLogin();

    protected abstract void doLogout();

    protected abstract void doSwitchUser(boolean quitGame);

    protected abstract void doLoginSwitchUser();
}
