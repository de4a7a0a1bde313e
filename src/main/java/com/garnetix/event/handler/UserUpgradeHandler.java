/*
 * Dispatches UserUpgradeEvent results to subclass callbacks and hands the User to
 * onUpgradeSuccess. Unlike the other handlers here, it dismisses the progress indicator before
 * every callback, including cancel and failure.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.UserUpgradeEvent;

public abstract class UserUpgradeHandler implements OnceEventHandler {

	@Handle(UserUpgradeEvent.class)
	private void onUserUpgrade(UserUpgradeEvent event) {
		// A code other than SUCCESS, USER_CANCEL or FAILED runs no callback and leaves the
		// indicator shown.
		switch (event.getResult()) {
			case UserUpgradeEvent.SUCCESS:
				GarnetixController.getInstance().requestDismissProgress();
				onUpgradeSuccess(event.getUser());
				break;
			case UserUpgradeEvent.USER_CANCEL:
				GarnetixController.getInstance().requestDismissProgress();
				onUserCancel();
				break;
			case UserUpgradeEvent.FAILED:
				GarnetixController.getInstance().requestDismissProgress();
				onUpgradeFailed();
				break;
		}
	}


	protected abstract void onUpgradeSuccess(User user);

	protected abstract void onUpgradeFailed();

	protected abstract void onUserCancel();

}
