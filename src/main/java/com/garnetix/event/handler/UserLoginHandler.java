/*
 * Turns a UserLoginEvent into onLoginSuccess, onUserCancel or onLoginFailed, dismissing the
 * controller's progress first in each case; being a OnceEventHandler, it handles one login result.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.UserLoginEvent;

public abstract class UserLoginHandler implements OnceEventHandler {

    @Handle(UserLoginEvent.class)
    private void onUserLogin(UserLoginEvent event) {
        // Any other result code calls nothing and leaves the progress shown.
        switch (event.getResult()) {
            case UserLoginEvent.SUCCESS:
                GarnetixController.getInstance().requestDismissProgress();
                // The event's user is set only on SUCCESS, so only this callback receives it.
                onLoginSuccess(event.getUser());
                break;
            case UserLoginEvent.USER_CANCEL:
                GarnetixController.getInstance().requestDismissProgress();
                onUserCancel();
                break;
            case UserLoginEvent.FAILED:
                GarnetixController.getInstance().requestDismissProgress();
                onLoginFailed();
                break;
        }
    }

    protected abstract void onLoginSuccess(User user);

    protected abstract void onUserCancel();

    protected abstract void onLoginFailed();

}
