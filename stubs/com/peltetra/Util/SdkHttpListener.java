/*
 * Stand-in for the game's plug-in framework host (not served anywhere): receives the answer of a
 * request the framework sends to the game's server.
 */
package com.peltetra.Util;

/**
 * Answer of UserWrapper.getAccessToken / IAPWrapper.getPayOrderId, delivered on the main thread.
 */
public interface SdkHttpListener {

    /** The server answered 2xx; response is the body as UTF-8 text. */
    void onResponse(String response);

    /** The request could not be sent or the server answered with an error status. */
    void onError();
}
