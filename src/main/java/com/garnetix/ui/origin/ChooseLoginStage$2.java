package com.garnetix.ui.origin;

/**
 * Delays the guest login by one second. The login is skipped if the switch button interrupted the
 * task meanwhile.
 */
final class ChooseLoginStage$2 extends Thread {

	private ChooseLoginStage stage;

	ChooseLoginStage$2(ChooseLoginStage stage) {
		this.stage = stage;
	}

	@Override
	public final void run() {

		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
		}

		if (!stage.loginTask.isInterrupted())
			stage.loginTask.connect();
	}
}
