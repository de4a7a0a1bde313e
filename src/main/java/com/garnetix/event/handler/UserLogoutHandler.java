/*
 * Turns a UserLogoutEvent into onLogoutSuccess or onUserNotLogin after dismissing the controller's
 * progress; as a OnceEventHandler it handles one logout result.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.UserLogoutEvent;

public abstract class UserLogoutHandler implements OnceEventHandler {

    @Handle(UserLogoutEvent.class)
    private void onUserLogout(UserLogoutEvent event) {
        // Any other result code calls nothing.
        switch (event.getResult()) {
            case UserLogoutEvent.SUCCESS:
                GarnetixController.getInstance().requestDismissProgress();
                // The user who was just logged out.
                onLogoutSuccess(event.getUser());
                break;
            case UserLogoutEvent.USER_NOT_LOGIN:
                GarnetixController.getInstance().requestDismissProgress();
                onUserNotLogin();
                break;
        }
    }

    protected abstract void onLogoutSuccess(User user);

    protected abstract void onUserNotLogin();

}
