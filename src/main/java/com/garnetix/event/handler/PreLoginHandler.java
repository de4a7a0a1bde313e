/*
 * Maps each PreLoginEvent result to a subclass callback and dismisses the progress indicator; only
 * onSuccess receives the event's data.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.Handle;
import com.garnetix.event.PreLoginEvent;

public abstract class PreLoginHandler implements OnceEventHandler {

	@Handle(PreLoginEvent.class)
	private void onPreLogin(PreLoginEvent event) {
		// Success dismisses the indicator first, while failure and cancel call back first; other
		// codes are ignored.
		switch (event.getResult()) {
			case PreLoginEvent.SUCCESS:
				GarnetixController.getInstance().requestDismissProgress();
				onSuccess(event.getData());
				break;
			case PreLoginEvent.FAILED:
				onFailed();
				GarnetixController.getInstance().requestDismissProgress();
				break;
			case PreLoginEvent.USER_CANCEL:
				onCancel();
				GarnetixController.getInstance().requestDismissProgress();
				break;
		}
	}

	protected abstract void onCancel();

	protected abstract void onSuccess(String data);

	protected abstract void onFailed();

}
