package com.garnetix.ui.origin;

import com.garnetix.engine.controller.GarnetixController;

/**
 * Main thread part of a successful stored-account login. It carries the account fields.
 */
final class ChooseLoginStage$5$1 implements Runnable {

	final ChooseLoginStage$5 outer;

	ChooseLoginStage$5$1(ChooseLoginStage$5 outer, String userId,
			String username, String password, String token, String avatar,
			String nickname, String extra) {
		this.outer = outer;
		this.userId = userId;
		this.username = username;
		this.password = password;
		this.token = token;
		this.avatar = avatar;
		this.nickname = nickname;
		this.extra = extra;
	}

	private final String userId;
	private final String username;
	private final String password;
	private final String token;
	private final String avatar;
	private final String nickname;
	private final String extra;

	@Override
	public final void run() {
		// Cleared first here, while the guest path clears it only after saving the record.
		outer.stage.loggingIn = false;

		// Binds the account and turns auto login off again. ChooseLoginStage$5 already did both
		// before posting this.
		GarnetixController.getInstance().bindAccount(userId, username, password,
				token, avatar, nickname, extra);

		GarnetixController.getInstance().saveTouristLogin(password, avatar);

		// Turn off auto login
		GarnetixController.getInstance().setAutoLogin(false);

		outer.stage.finishStage(false);

		// The record is saved in a later main thread pass, after the stage has finished.
		GarnetixController.getInstance().runOnMainThread(new Runnable() {
			@Override
			public final void run() {
				outer.stage.loginTracker = GarnetixController
						.getInstance()
						.getUserDao();
				long currentMilliSec = System.currentTimeMillis();
				outer.stage.loginTracker.saveUser(userId,
						username, password, token, avatar,
						nickname, currentMilliSec, 1);
			}

		});
	}
}
