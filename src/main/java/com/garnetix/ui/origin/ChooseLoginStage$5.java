package com.garnetix.ui.origin;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.network.LoginRequest;

/**
 * Logs in with the stored username and password.
 */
final class ChooseLoginStage$5 extends LoginRequest {

	final ChooseLoginStage stage;

	ChooseLoginStage$5(ChooseLoginStage stage, String paramString1,
			String paramString2) {
		super(paramString1, paramString2);

		this.stage = stage;
	}

	@Override
	protected final void onLoginSuccess(final String userId,
			final String username, final String password, final String token,
			final String avatar, final String nickname, final String extra) {

		GarnetixController.getInstance().bindAccount(userId, username, password,
				token, avatar, nickname, extra);

		// Turn off auto login
		GarnetixController.getInstance().setAutoLogin(false);

		// The rest of the success work, including clearing loggingIn, runs later on the main
		// thread. The dialog may be dismissed before it runs.
		GarnetixController.getInstance().runOnMainThread(
				new ChooseLoginStage$5$1(this, userId, username, password,
						token, avatar, nickname, extra));

		if ((stage.loadingDialog != null)
				&& (stage.loadingDialog.isShowing())) {

			stage.loadingDialog.dismiss();
		}

	}

	@Override
	protected final void onLoginFailed(int errorCode, String error) {
		GarnetixController.getInstance().showToastMessage(error);

		if ((stage.loadingDialog != null)
				&& (stage.loadingDialog.isShowing())) {

			stage.loadingDialog.dismiss();
		}

		// Cleared on failure so the user can try again.
		stage.loggingIn = false;
	}
}
