/*
 * Reports the outcome of a payment together with the developer payload and product ID it concerns.
 */
package com.garnetix.event;

public final class PaymentEvent implements Event {

    /**
     * These codes run from 0 to 4, and FAILED is 3 here rather than 2 as in AdditionalEvent, so
     * constants from other events must not be used.
     */
    public static final int SUCCESS = 0;
    /**
     * 用户取消
     */
    public static final int USER_CANCEL = 1;
    /**
     * 用户身份无效
     */
    public static final int USER_TOKEN_UNAVAILABLE = 2;

    public static final int FAILED = 3;


    public static final int SERVER_ERROR = 4;

    private int result;

    /**
     * Read through getOrderId, so callers see the payload under the order-ID name.
     */
    private String developerPayload;

    private String productId;

    public PaymentEvent(int result, String developerPayload, String productId) {
        this.result = result;
        this.developerPayload = developerPayload;
        this.productId = productId;
    }

    public int getResult() {
        return result;
    }

    public String getOrderId() {
        return developerPayload;
    }

    public String getProductId() {
        return productId;
    }

}
