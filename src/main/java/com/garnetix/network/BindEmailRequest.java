/*
 * Builds the bind-email call to the user center and turns its result code into one of two abstract
 * callbacks that a subclass supplies; on code 0 the success callback gets the email given to the
 * constructor.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.AccountController;

public abstract class BindEmailRequest extends GarnetixRequest {

    public BindEmailRequest(String username, String password, final String email, String type, String userId, String loginToken) {
        setRequestAddress(AccountController.getBaseUrl() + "/api/usercenter/bind_email");
        // default
        if (type == null) {
            addParam("username", username);
            addParam("password", AccountController.md5(password));
            addParam("email", email);
        } else {
            addParam("email", email);
            addParam("user_id", userId);
            addParam("login_token", loginToken);
            addParam("type", type);
        }

        this.setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int ret = result.getCode();
                if (ret == 0) {
                    onBindEmailSuccess(email);
                } else {
                    onBindEmailFailed(AccountController.getErrorMessage(ret));
                }
            }
        });
    }

    protected abstract void onBindEmailSuccess(String email);

    protected abstract void onBindEmailFailed(String errorMsg);

}
