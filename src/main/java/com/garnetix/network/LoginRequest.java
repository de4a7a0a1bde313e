/*
 * Logs in with a username and an MD5-hashed password, stores the returned binding array on the
 * controller and reports the account to the subclass. The progress dialog starts hidden for silent
 * login, but the user-type check that follows turns it back on for every type other than
 * garnetix_guest, including a null or empty one.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.AccountController;
import com.garnetix.utils.Logger;
import com.garnetix.utils.GarnetixString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginRequest extends GarnetixRequest {

    public LoginRequest(final String username, final String password) {
        setRequestAddress(AccountController.getBaseUrl() + "/api/usercenter/login");
        addParam("username", username);
        addParam("password", AccountController.md5(password));
        if(GarnetixController.getInstance().getUserInfoManager().isSilentLogin()){
            enableProgressDialog(false);
        }
        if(!"garnetix_guest".equals(GarnetixController.getInstance().getUserInfoManager().getUserType())) {
            enableProgressDialog(true);
            this.setLoadingString(GarnetixString.network_loading_login);
        }
        this.setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int ret = result.getCode();
                JSONObject resultData = result.getData();
                if (ret == 0) {
                    try {
                        // Only user_id and extra_data are required. display_name, login_token and
                        // user_type fall back to empty strings, and binding_arr falls back to
                        // null.
                        String userId = resultData.getString("user_id");
                        String userName = resultData.optString("display_name");
                        String loginToken = resultData.optString("login_token");
                        String loginType = resultData.optString("user_type");
                        JSONArray jsonData = resultData.optJSONArray("binding_arr");
                        String loginExtraData = resultData.getString("extra_data");
                        GarnetixController.getInstance().setJsonData(jsonData);
                        Logger.logError("LoginRequest userType = " + loginType);
                        // The plain password from the constructor is passed on, not the hashed
                        // value that was sent. The account type comes from the server's user_type.
                        onLoginSuccess(username, password, userId, userName, loginToken, loginType, loginExtraData);
                    } catch (JSONException e) {
                        Logger.logException(e);
                        // A missing required field reports failure with code 0 and the message for
                        // it.
                        onLoginFailed(ret, AccountController.getErrorMessage(ret));
                    }
                } else {
                    onLoginFailed(ret, AccountController.getErrorMessage(ret));
                }
            }
        });
    }

    protected abstract void onLoginSuccess(String username, String password, String userId, String userName,
                                           String loginToken, String accountType, String extraData);

    protected abstract void onLoginFailed(int code, String errorMsg);
}
