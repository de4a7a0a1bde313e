package com.garnetix.event;

import com.garnetix.entity.User;

/**
 * Posted after a login: oldUser is the user it replaced, null on the first login.
 */
public final class SwitchUserEvent implements Event {

    private User oldUser;
    private User newUser;

    public SwitchUserEvent(User oldUser, User newUser) {
        this.oldUser = oldUser;
        this.newUser = newUser;
    }

    public User getOldUser() {
        return oldUser;
    }

    public User getNewUser() {
        return newUser;
    }

}
