package com.garnetix.event;

import com.garnetix.entity.User;

/**
 * result is one of the codes below. user is set only on SUCCESS.
 */
public final class UserUpgradeEvent implements Event {

    /*
     * 成功
     */
    public static final int SUCCESS = 0;
    /*
     * 用户取消
     */
    public static final int USER_CANCEL = 1;
    /*
     * 失败
     */
    public static final int FAILED = 2;

    private int result;
    private User user;

    public UserUpgradeEvent(int result, User user) {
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
