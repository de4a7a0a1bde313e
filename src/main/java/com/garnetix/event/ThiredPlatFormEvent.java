/*
 * Carries a result code and data string to ThiredPlatFormHandler, which has a separate callback
 * for each of the five codes.
 */
package com.garnetix.event;

public final class ThiredPlatFormEvent implements Event {

    /*
     * 成功
     */
    public static final int SUCCESS = 0;
    /*
     * 失败
     */
    public static final int FAILED = 1;

    /**
     * 此平台已关闭
     */
    public static final int PLATFORM_DISABLED = 2;

    public static final int PLATFORM_NOT_SUPPORT = 3;

    /**
     * USER_CANCEL is 4 and FAILED is 1 here, unlike the 1 and 2 used by AdditionalEvent, so codes
     * cannot be swapped between event classes.
     */
    public static final int USER_CANCEL = 4;

    private int result;
    private String data;

    public ThiredPlatFormEvent(int result, String data) {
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
