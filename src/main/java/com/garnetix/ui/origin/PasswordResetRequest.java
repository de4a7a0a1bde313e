/*
 * Sends a password reset request for an account and routes its outcome back to the
 * restore-password stage. The one-argument constructor sets the endpoint, the "email" parameter
 * and a response handler. That handler calls onSuccess on code 0 and otherwise calls onError with
 * the message mapped from the code. The three-argument constructor also records the owner stage
 * and email that those callbacks use.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;

import com.garnetix.engine.controller.AccountController;
import com.garnetix.network.GarnetixRequest;
import com.garnetix.network.Response;

/**
 * 密码重置请求。
 */
public class PasswordResetRequest extends GarnetixRequest {
	public RestorePasswordStage owner;
	
	public String email;
	
	public PasswordResetRequest(RestorePasswordStage owner, String username, String email) {
		this(username);
		this.owner = owner;
		this.email = email;
	}
	
	public PasswordResetRequest(String username) {
		setRequestAddress(AccountController.getBaseUrl() + "/api/usercenter/password_reset");
		// The username argument is sent under the "email" key; RestorePasswordStage passes the
		// same address for both.
		addParam("email", username);
		setResponse(new Response() {
			
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				if(code == 0) {
					onSuccess();
				}
				else {
					onError(AccountController.getErrorMessage(code));
				}
			}
		});
	}
	
	/**
	 * Relies on owner and email having been set by the three-argument constructor.
	 */
	protected void onSuccess() {
		Bundle bundle = new Bundle();
		bundle.putString("email", email);
		((OriginalLoginActivity)owner.getActivity()).showRestorePasswordSuccess(bundle);
	}
	
	protected void onError(String errorMessage) {
		owner.showError(errorMessage);
	}
}
