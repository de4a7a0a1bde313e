/*
 * Fetches additional user info for a given user id and passes the raw data object, as a JSON
 * string, to the subclass; no progress dialog is shown. fetchAdditionalUserInfo prepares and signs
 * its own parameters and then connects, so it is the call that sends.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.AccountController;

import org.json.JSONObject;

public abstract class UserInfoRequest extends GarnetixRequest {

    public UserInfoRequest() {
        setRequestAddress(AccountController.getBaseUrl() + "/api/usercenter/get_additional_userinfos");
        showProgressDialog = false;
        this.setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int ret = result.getCode();
                JSONObject resultData = result.getData();
                if (ret == 0) {
                    onUserInfoSuccess(resultData.toString());
                } else {
                    onUserInfoFailed(AccountController.getErrorMessage(ret));
                }
            }
        });
    }

    public final void fetchAdditionalUserInfo(String uid) {
        // Clearing drops the common parameters the base constructor added, including app_version
        // and sdk_version. Only the five fields below are signed.
        paramMap.clear();
        addParam("app_id", GarnetixController.getInstance().getAppId());
        addParam("lang", GarnetixController.getInstance().getLocale());
        addParam("channel_id", GarnetixController.getInstance().getChannelId());
        addParam("udid", GarnetixController.getInstance().getSystemInfo().udid);
        addParam("user_id", uid);
        String postData = AccountController.buildSignedParams(getRequestAddress(), paramMap);
        paramMap.put(POST_DATA_KEY, postData);
        connect();
    }

    protected abstract void onUserInfoSuccess(String userInfo);

    protected abstract void onUserInfoFailed(String errorMsg);

}
