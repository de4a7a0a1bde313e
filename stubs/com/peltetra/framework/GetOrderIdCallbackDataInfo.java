/*
 * Stand-in for the game's plug-in framework host (not served anywhere): the order id the game's
 * server handed out (see IAPWrapper).
 */
package com.peltetra.framework;

public class GetOrderIdCallbackDataInfo {

    /** "" when the server's answer held none. */
    public String orderId;

    GetOrderIdCallbackDataInfo(String orderId) {
        this.orderId = orderId;
    }
}
