/*
 * Holds an invite result code and its data string; both are set once by the constructor and have
 * no setters.
 */
package com.garnetix.event;

public final class InviteEvent implements Event {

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

    /**
     * Expected to be one of the three constants above.
     */
    private int result;
    private String data;

    public InviteEvent(int result, String data) {
        this.result = result;
        this.data = data;
    }

    public int getResult() {
        return result;
    }

    public String getData() {
        return data;
    }

}
