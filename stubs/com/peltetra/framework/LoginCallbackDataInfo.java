/*
 * Stand-in for the game's plug-in framework host (not served anywhere): the session the game's
 * server answered to a login exchange (see UserWrapper).
 */
package com.peltetra.framework;

import org.json.JSONObject;

public class LoginCallbackDataInfo {

    public String pid;
    public String pid_prefix;
    public String user_type;

    private final String data;

    LoginCallbackDataInfo(JSONObject data) {
        this.pid = data.optString("pid");
        this.pid_prefix = data.optString("pid_prefix");
        this.user_type = data.optString("user_type");
        this.data = data.toString();
    }

    /** The server's whole data object as JSON text. */
    @Override
    public String toString() {
        return data;
    }
}
