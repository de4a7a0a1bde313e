/*
 * Stand-in for the game's plug-in framework host (not served anywhere): the user plug-ins' login
 * exchange with the game's server, and their results to the game.
 *
 * Login exchange (getAccessToken):
 *   POST to the table's "server_url" (the developer info's oauthLoginServer), form-encoded UTF-8,
 *   with every other entry of the table as a field. The user plug-in sends one field:
 *     rsdk_param = formatLoginRequestData(...).toString(), a Hashtable's text
 *                  "{key=value, key=value, ...}" (entry order not fixed; no escaping) with the keys
 *                  sdkserver_name, token, refresh_token, pid, nickname, user_type, custom_data,
 *                  login_time, sign, platform_sdk_data, ext1, ext2, ext3 (a key is left out when its
 *                  value is null).
 *   Answer (handlerLoginDataFromServer):
 *     {"status":"ok","data":{"pid":"...","pid_prefix":"...","user_type":"...", ...}}
 *         pid is the game's user id, pid_prefix its prefix, user_type the login type; the whole
 *         data object (with any further session fields) is the message of the login result.
 *     {"status":"fail","msg":"..."} or anything else: the login failed.
 */
package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.peltetra.Util.SdkHttpListener;

import java.util.Hashtable;

import org.json.JSONObject;

public final class UserWrapper {

    private static final String LOG_TAG = "UserWrapper";

    private UserWrapper() {
    }

    public static Hashtable<String, String> formatLoginRequestData(String sdkServerName, String token,
            String refreshToken, String pid, String nickname, String userType, String customData,
            String loginTime, String sign, String platformSdkData, String ext1, String ext2, String ext3) {
        Hashtable<String, String> data = new Hashtable<String, String>();
        Wrapper.putIfSet(data, "sdkserver_name", sdkServerName);
        Wrapper.putIfSet(data, "token", token);
        Wrapper.putIfSet(data, "refresh_token", refreshToken);
        Wrapper.putIfSet(data, "pid", pid);
        Wrapper.putIfSet(data, "nickname", nickname);
        Wrapper.putIfSet(data, "user_type", userType);
        Wrapper.putIfSet(data, "custom_data", customData);
        Wrapper.putIfSet(data, "login_time", loginTime);
        Wrapper.putIfSet(data, "sign", sign);
        Wrapper.putIfSet(data, "platform_sdk_data", platformSdkData);
        Wrapper.putIfSet(data, "ext1", ext1);
        Wrapper.putIfSet(data, "ext2", ext2);
        Wrapper.putIfSet(data, "ext3", ext3);
        return data;
    }


    public static void getAccessToken(Context context, Hashtable<String, String> info, SdkHttpListener listener) {
        Hashtable<String, String> params = new Hashtable<String, String>(info);
        String url = params.remove("server_url");
        Log.d(LOG_TAG, "getAccessToken " + url);
        Wrapper.post(url, params, listener);
    }

    /**
     * Returns the session the server answered, or null when it refused the login or answered
     * something else. The outcome is not passed to callback: the user plug-in reports both
     * outcomes itself, so a report here would reach the game twice.
     */
    public static LoginCallbackDataInfo handlerLoginDataFromServer(String response, ILoginCallback callback) {
        JSONObject data = Wrapper.answerData(response);
        return data == null ? null : new LoginCallbackDataInfo(data);
    }

    /**
     * Hands a user plug-in's result to the game's listener. Codes the plug-ins send: 0 init ok,
     * 1 init failed, 2 login ok (msg: the session data), 5 not inited / server login exchange
     * failed / bind failed or cancelled, 6 SDK login failed or cancelled, 7 logged out,
     * 15 account switched or bound.
     */
    public static void onActionResult(InterfaceUser plugin, int code, String msg) {
        Log.d(LOG_TAG, "onActionResult code=" + code + " msg=" + msg);
        PluginWrapper.deliverResult(plugin, code, msg);
    }
}
