package com.garnetix.ui.origin;

import android.view.View;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.manager.UserInfoManager;
import com.garnetix.utils.GarnetixString;

/**
 * Click handler for the upgrade button.
 */
final class GuestUpgradeStage$1 implements View.OnClickListener {
	GuestUpgradeStage stage;

	GuestUpgradeStage$1(GuestUpgradeStage stage) {
		this.stage = stage;
	}

	@Override
	public final void onClick(View v) {
		if (stage.agreedToRules) {
			UserInfoManager userInfo = GarnetixController.getInstance()
					.getUserInfoManager();

			String token = userInfo.getLoginToken();
			String gameServerId = userInfo.getUserId();

			// Fields are checked in the order username, password, email. Only the first failing
			// field flashes its icon, and no request is sent.
			String username = stage.usernameField.getText().toString();
			String password = stage.passwordField.getText().toString();
			String avatar = stage.emailField.getText().toString();
			// The request gets username, password, the email text held in avatar, token, then
			// gameServerId, in that order.
			if (!stage.validateUsername(username)) {
				stage.usernameField.flashErrorIcon();
			} else if (!stage.validatePassword(password)) {
				stage.passwordField.flashErrorIcon();
			} else if (!stage.validateEmail(avatar)) {
				stage.emailField.flashErrorIcon();
			} else
				new GuestUpgradeStage$1$1(
						this, username, password, avatar, token, gameServerId)
						.connect();
		} else {
			// Otherwise shows the accept-agreement toast and returns to login.
			GarnetixController.getInstance().showToastMessage(
					GarnetixString.please_accept_agreement);

			stage.backToLogin();
		}
	}
}
