/*
 * Stand-in for the game's plug-in framework host (not served anywhere): callback handed to
 * IAPWrapper.handlerGetOrderIdDataFromServer.
 */
package com.peltetra.framework;

public interface IPayCallback {

    void onSuccessed(int type, String message);

    void onFailed(int type, String message);
}
