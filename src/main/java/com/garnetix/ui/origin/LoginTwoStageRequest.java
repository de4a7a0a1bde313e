/*
 * Performs the password login for LoginTwoStage and applies its outcome. Success binds the account
 * in the controller, stores the user in the stage's account store on the main thread and finishes
 * the stage. Failure shows the error message on the stage.
 */
package com.garnetix.ui.origin;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.network.LoginRequest;

final class LoginTwoStageRequest extends LoginRequest {
	final LoginTwoStage stage;

	LoginTwoStageRequest(LoginTwoStage stage, String username,
			String password) {
		super(username, password);
		this.stage = stage;
	}

	@Override
	protected final void onLoginSuccess(
			final String username, final String password,
			final String userId, final String displayName,
			final String loginToken, final String userType,
			final String extraData) {

		GarnetixController.getInstance().bindAccount(username, password,
				userId, displayName,
				loginToken, userType,
				extraData);
		GarnetixController.getInstance().setLastLoginType("GARNETIX_LOGIN");

		GarnetixController.getInstance().saveTouristLogin(userId, loginToken);
		GarnetixController.getInstance().setAutoLogin(Boolean.valueOf(false));
		// The save reads stage.accountStore, so the stage's view must already have been created;
		// the record is stamped with the current time in milliseconds.
		GarnetixController.getInstance().runOnMainThread(new Runnable() {
			LoginTwoStageRequest self = LoginTwoStageRequest.this;

			public void run()
			{
				long mTime = System.currentTimeMillis();
				self.stage.accountStore.saveUser(username, password, userId, displayName,
						loginToken, userType, mTime, 1);
			}
		});
		// Finishes with false, whereas the close button passes true.
		this.stage.finishStage(false);
	}

	@Override
	protected final void onLoginFailed(int code, String errorMessage) {
		this.stage.showError(errorMessage);
	}

}
