/*
 * Maps each BindEmailEvent result to onSuccess, onFailed or onCancel and dismisses the progress
 * indicator each time; the event's data reaches only onSuccess.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.BindEmailEvent;
import com.garnetix.event.Handle;

public abstract class BindEmailHandler implements OnceEventHandler {

	@Handle(BindEmailEvent.class)
	private void onBindEmail(BindEmailEvent event) {
		// The indicator is dismissed before onSuccess but after onFailed and onCancel; unknown
		// codes do nothing.
		switch (event.getResult()) {
			case BindEmailEvent.SUCCESS:
				GarnetixController.getInstance().requestDismissProgress();
				onSuccess(event.getData());
				break;
			case BindEmailEvent.FAILED:
				onFailed();
				GarnetixController.getInstance().requestDismissProgress();
				break;
			case BindEmailEvent.USER_CANCEL:
				onCancel();
				GarnetixController.getInstance().requestDismissProgress();
				break;
		}
	}

	protected abstract void onCancel();

	protected abstract void onSuccess(String data);

	protected abstract void onFailed();

}
