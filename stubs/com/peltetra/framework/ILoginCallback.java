/*
 * Stand-in for the game's plug-in framework host (not served anywhere): callback the plug-ins use
 * for init and login outcomes.
 */
package com.peltetra.framework;

public interface ILoginCallback {

    void onSuccessed(int ret, String msg);

    void onFailed(int ret, String msg);
}
