/*
 * Turns an AdditionalEvent into one of three subclass callbacks and dismisses the controller's
 * progress indicator in every handled case. On success the indicator is dismissed before
 * getAdditionalSuccess runs; on failure and cancel the callback runs first.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.AdditionalEvent;
import com.garnetix.event.Handle;

public abstract class AdditionalHandler implements OnceEventHandler {

	@Handle(AdditionalEvent.class)
	private void onAdditional(AdditionalEvent event) {
		// Any other result code matches no case, so no callback runs and the indicator is not
		// dismissed.
		switch (event.getResult()) {
			case AdditionalEvent.SUCCESS:
				GarnetixController.getInstance().requestDismissProgress();
				getAdditionalSuccess(event.getAdditional());
				break;
			case AdditionalEvent.FAILED:
				getAdditionalFailed();
				GarnetixController.getInstance().requestDismissProgress();
				break;
			case AdditionalEvent.USER_CANCEL:
				onCancel();
				GarnetixController.getInstance().requestDismissProgress();
				break;
		}
	}

	protected abstract void onCancel();

	protected abstract void getAdditionalSuccess(String data);

	protected abstract void getAdditionalFailed();

}
