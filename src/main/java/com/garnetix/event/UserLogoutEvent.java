package com.garnetix.event;

import com.garnetix.entity.User;

/**
 * SUCCESS carries the user who was logged out; USER_NOT_LOGIN carries no user.
 */
public final class UserLogoutEvent implements Event {

    /*
     * 成功
     */
    public static final int SUCCESS = 0;
    /*
     * 用户未登录
     */
    public static final int USER_NOT_LOGIN = 1;

    private int result;
    private User user;

    public UserLogoutEvent(int result, User user) {
        this.result = result;
        this.user = user;
    }

    public int getResult() {
        return result;
    }

    public User getUser() {
        return user;
    }

}
