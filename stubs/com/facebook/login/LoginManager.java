/*
 * Stand-in for the Facebook SDK's LoginManager (sign-in/social service, not served here).
 *
 * logInWithReadPermissions starts, for a result with request code REQUEST_CODE (64206), an
 * explicit Intent with action ACTION_LOGIN naming the activity class LOGIN_ACTIVITY (not a real
 * class; Robolectric records the start). The Intent carries:
 *   "application_id" (EXTRA_APPLICATION_ID)  FacebookSdk.getApplicationId()
 *   "permissions"    (EXTRA_PERMISSIONS)     the requested permissions, string ArrayList
 *
 * The result comes back through the CallbackManager given to registerCallback. Extras of the
 * result Intent:
 *   "access_token" (EXTRA_ACCESS_TOKEN)  required for a success; the token string
 *   "user_id"      (EXTRA_USER_ID)       the Facebook user id
 *   "name"         (EXTRA_NAME)          the user's name (for Profile)
 *   "permissions"  (EXTRA_PERMISSIONS)   granted permissions, string ArrayList or comma-separated
 *                                        string; absent = the requested permissions are granted
 *   "expires"      (EXTRA_EXPIRES)       long, expiry in epoch milliseconds; absent = 60 days
 *   "error"        (CallbackManagerImpl.EXTRA_ERROR)  message; makes the result an error
 * RESULT_OK with "access_token" -> the token becomes AccessToken.getCurrentAccessToken(), a
 * Profile(user_id, name) becomes Profile.getCurrentProfile(), onSuccess(LoginResult).
 * RESULT_OK without "access_token" -> onError. Any other result code -> onCancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class LoginManager {

    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.stub.action.LOGIN";
    public static final String LOGIN_ACTIVITY = "com.facebook.FacebookActivity";

    public static final String EXTRA_APPLICATION_ID = "application_id";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EXPIRES = "expires";

    private static final long DEFAULT_TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager instance;

    private volatile List<String> requestedPermissions = new ArrayList<String>();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<LoginResult> callback) {
        CallbackManagerImpl.of(callbackManager).registerCallback(REQUEST_CODE,
                new CallbackManagerImpl.ResultProcessor<LoginResult>(callback) {
                    @Override
                    protected LoginResult buildResult(Intent data) {
                        return finishLogin(data);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookSdk.checkInitialized();
        requestedPermissions = permissions == null
                ? new ArrayList<String>() : new ArrayList<String>(permissions);

        Intent intent = new Intent(ACTION_LOGIN);
        intent.setClassName(activity, LOGIN_ACTIVITY);
        intent.putExtra(EXTRA_APPLICATION_ID, FacebookSdk.getApplicationId());
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(requestedPermissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private LoginResult finishLogin(Intent data) {
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (token == null || token.length() == 0) {
            throw new FacebookException("login result carries no access token");
        }
        String userId = data.getStringExtra(EXTRA_USER_ID);
        List<String> granted = CallbackManagerImpl.readStringList(data, EXTRA_PERMISSIONS);
        if (granted == null) {
            granted = requestedPermissions;
        }
        long expires = data.getLongExtra(EXTRA_EXPIRES,
                System.currentTimeMillis() + DEFAULT_TOKEN_LIFETIME_MILLIS);

        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), userId,
                granted, new Date(expires));
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(userId, data.getStringExtra(EXTRA_NAME)));
        return new LoginResult(accessToken);
    }
}
