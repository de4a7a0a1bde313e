package com.garnetix.ui.origin;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.network.GuestLoginRequest;

/**
 * Guest login callback. Both outcomes dismiss the loading dialog and clear loggingIn.
 */
final class ChooseLoginStage$3 extends GuestLoginRequest {

	final ChooseLoginStage stage;

	ChooseLoginStage$3(ChooseLoginStage stage) {
		this.stage = stage;
	}

	@Override
	protected final void onGuestLoginSuccess(final String userId,
			final String username, final String password, final String token,
			final String avatar, final String nickname, final String extra) {

		GarnetixController.getInstance().bindAccount(userId, username, password,
				token, avatar, nickname, extra);

		GarnetixController.getInstance().setAutoLogin(false);

		GarnetixController.getInstance().saveTouristLogin(password, avatar);

		if ((stage.loadingDialog != null) && (stage.loadingDialog.isShowing())) {
			stage.loadingDialog.dismiss();
		}

		// The stage finishes first. Saving the record and clearing loggingIn happen later on the
		// main thread.
		stage.finishStage(false);

		GarnetixController.getInstance().runOnMainThread(new Runnable() {
			@Override
			public final void run() {
				stage.loginTracker = GarnetixController.getInstance().getUserDao();

				long currentMilliSec = System.currentTimeMillis();
				stage.loginTracker.saveUser(userId, username, password, token,
						avatar, nickname, currentMilliSec, 1);

				// Cleared only after the record is stored, so no new login can start in between.
				stage.loggingIn = false;
			}
		});
	}

	@Override
	protected final void onGuestLoginFailed(String error) {
		GarnetixController.getInstance().showToastMessage(error);
		if ((stage.loadingDialog != null) && (stage.loadingDialog.isShowing())) {
			stage.loadingDialog.dismiss();
		}
		// Cleared so the user can try again.
		stage.loggingIn = false;
	}
}
