package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.SwitchUserEvent;

/**
 * SwitchUserEvent carries no result code: it is posted once a login has replaced the user
 * (oldUser is null when nobody was logged in before).
 */
public abstract class SwitchUserHandler implements OnceEventHandler {

    @Handle(SwitchUserEvent.class)
    private void onSwitchUserEvent(SwitchUserEvent event) {
        GarnetixController.getInstance().requestDismissProgress();
        onSwitchUser(event.getOldUser(), event.getNewUser());
    }

    protected abstract void onSwitchUser(User oldUser, User newUser);

}
