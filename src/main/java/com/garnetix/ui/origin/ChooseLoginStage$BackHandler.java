package com.garnetix.ui.origin;

public class ChooseLoginStage$BackHandler {

	final ChooseLoginStage stage;

	ChooseLoginStage$BackHandler(ChooseLoginStage stage) {
		this.stage = stage;
	}

	/**
	 * Closes the host activity if there is one, then starts the login.
	 */
	public void goBack() {

		if (stage.getActivity() != null) {
			stage.getActivity().finish();
		}

		stage.startLogin();
	}
}
