/*
 * Carries a result code and a text result to AdditionalHandler, which acts on SUCCESS, USER_CANCEL
 * and FAILED.
 */
package com.garnetix.event;

public final class AdditionalEvent implements Event {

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
     * Read by AdditionalHandler's switch; any other value triggers no callback there.
     */
    private int result;
    private String additional;

    public AdditionalEvent(int result, String additional) {
        this.result = result;
        this.additional = additional;
    }

    public int getResult() {
        return result;
    }

    public String getAdditional() {
        return additional;
    }

}
