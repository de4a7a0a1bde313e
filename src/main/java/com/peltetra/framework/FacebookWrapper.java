/*
 * Wraps the Facebook Android SDK for a game. It can fetch the player's profile, the friend list or
 * the friend count, show a link-share dialog, and send game requests. Entry points that need a
 * token use the current valid token, or else start a read-permission login. In that case the
 * shared actiontype field records the pending request, and the login callback set up in initSDK
 * resumes it. Friend pages are gathered into the static sendtogamelist by following paging "next"
 * URLs on background threads, then returned as one JSON array string through
 * SocialGarnetixFacebook.actionResult. All state is static, so initSDK must run before any method
 * that uses mActivity or callbackManager.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookWrapper {
    private static final String LOG_TAG = "FacebookWrapper";
    /**
     * Activity captured by the first initSDK call; login and game-request calls pass it to the
     * SDK, so initSDK must run before them.
     */
    private static Activity mActivity = null;
    /**
     * Values for actiontype; only LOGIN_AND_GET_FRIEND, LOGIN_AND_GET_MYINFO and
     * LOGIN_AND_GET_FRIEND_NUMBER are assigned and handled in this class.
     */
    public static final int FB_ACTION_TYPE_LOGIN = 1;
    public static final int FB_ACTION_TYPE_BIND_USER = 2;
    public static final int FB_ACTION_TYPE_LOGIN_AND_POST_FEED = 3;
    public static final int FB_ACTION_TYPE_LOGIN_AND_GET_FRIEND = 4;
    public static final int FB_ACTION_TYPE_LOGIN_AND_GET_MYINFO = 5;
    public static final int FB_ACTION_TYPE_LOGIN_AND_SHOW_SOCIAL_VIEW = 6;
    public static final int FB_ACTION_TYPE_LOGIN_AND_GET_FRIEND_NUMBER = 7;

    /**
     * Shared by the login callback and by the share and game-request dialogs; their callbacks only
     * fire because setActivityCallback forwards activity results here.
     */
    private static CallbackManager callbackManager;
    private static boolean mDebug = false;
    private static boolean mIsInited = false;
    /**
     * Each token-needing entry point sets this before checking the token, and the login onSuccess
     * reads it. A later call overwrites it, so only the most recent pending request resumes after
     * login.
     */
    public static int actiontype = 0;
    public static int _callbackHandler = 0;
    /**
     * Fields for the friends request; getFriendsInfo replaces it, and fbGetFriendsNumber uses
     * whatever value was last stored.
     */
    private static String fbParms_getfriend = "picture,name,installed";
    /**
     * Stays null until getMyinfo sets it from the caller's "fields".
     */
    private static String fbParms_getmyinfo;
    /**
     * Picture URL substituted for GIF friend pictures; reset to "" when a request carries no
     * "defaultIcon".
     */
    private static String fbParms_defaultpic;

    /**
     * Accumulates friend entries across Graph pages; doGetfriendsInfo replaces it with a new empty
     * list at the start of every friends request.
     */
    private static ArrayList<JSONObject> sendtogamelist = null;

    /**
     * Setup runs only on the first call. Later calls return true without touching their arguments
     * or invoking the callback, and cpInfo is not read at all.
     */
    public static boolean initSDK(final Activity activity, Hashtable<String, String> cpInfo, ILoginCallback callback) {
        if (!mIsInited) {
            mActivity = activity;
            FacebookSdk.sdkInitialize(mActivity);
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // Resumes the request recorded in actiontype. Limit -1 fetches every
                            // page of friends, and limit 0 asks only for the total count. Any
                            // other value, and every cancel or error, produces no reply to the
                            // game.
                            switch (actiontype) {
                                case FB_ACTION_TYPE_LOGIN_AND_GET_FRIEND:
                                    doGetfriendsInfo(loginResult.getAccessToken(), -1);
                                    break;
                                case FB_ACTION_TYPE_LOGIN_AND_GET_MYINFO:
                                    doGetMyinfo(loginResult.getAccessToken());
                                    break;
                                case FB_ACTION_TYPE_LOGIN_AND_GET_FRIEND_NUMBER:
                                    doGetfriendsInfo(loginResult.getAccessToken(), 0);
                                    break;
                            }
                        }
                        @Override
                        public void onCancel() {
                        }
                        @Override
                        public void onError(FacebookException e) {
                        }
                    });

            // Must follow creation of callbackManager, since the forwarded onActivityResult calls
            // it.
            setActivityCallback();
            callback.onSuccessed(0, "init success");
            mIsInited = true;
            return mIsInited;
        }
        return true;
    }

    /**
     * Requests the player's own profile asynchronously, using the fields in fbParms_getmyinfo. A
     * Graph error or any parsing failure returns "{}"; otherwise it returns an object with name,
     * id and picture URL.
     */
    protected static void doGetMyinfo(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        if (response.getError() != null) {
                            returnMyInfoDataToGame("{}");
                        } else {
                            try {
                                // Requires "picture" among the requested fields; without it
                                // getJSONObject throws and the game receives "{}".
                                JSONObject picture = object.getJSONObject("picture");
                                JSONObject pictureData = picture.getJSONObject("data");
                                String picurl = pictureData.getString("url");
                                if (picurl != null) picurl = picurl.replace("https://", "http://");

                                JSONObject sendobj = new JSONObject();
                                sendobj.put("name", object.getString("name"));
                                sendobj.put("id", object.getString("id"));
                                sendobj.put("picture", picurl);

                                returnMyInfoDataToGame(sendobj.toString());
                            } catch (Exception e) {
                                returnMyInfoDataToGame("{}");
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", fbParms_getmyinfo);
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static boolean isInited() {
        return mIsInited;
    }

    /**
     * Returns true only when an active network exists and reports itself available; any exception
     * is logged and yields false.
     */
    public static boolean networkReachable(final Context context) {
        boolean bisConnFlag = false;
        try {
            ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = conManager.getActiveNetworkInfo();
            if (network != null) {
                bisConnFlag = network.isAvailable();
            }
        } catch (Exception ex) {
            Log.e("getActiveNetworkInfo", ex.getMessage());
            ex.printStackTrace();
        }
        return bisConnFlag;
    }

    /**
     * Registers lifecycle hooks with PluginWrapper. Only onActivityResult does work: it forwards
     * to callbackManager so login, share and game-request results are delivered. The pause and
     * resume hooks just log.
     */
    private static void setActivityCallback() {
        PluginWrapper.setActivityCallback(new IActivityCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
            @Override
            public void onConfigurationChanged(Configuration newConfig) { }
            @Override
            public void onDestroy() { }
            @Override
            public void onPause() {
                Log.d("FacebookWrapper", "onPause() invoked!");
            }
            @Override
            public void onResume() {
                Log.d("FacebookWrapper", "onResume() invoked!");
            }
            @Override
            public void onRestart() { }
            @Override
            public void onStop() { }
            @Override
            public void onStart() { }
            @Override
            public void onNewIntent(Intent intent) { }
            @Override
            public void onBackPressed() { }
            @Override
            public void onWindowFocusChanged(boolean hasFocus) { }
            @Override
            public void onSaveInstanceState(Bundle outState) { }
            @Override
            public void onCreate(Bundle savedInstanceState) { }
        });
    }

    public static void setDebugMode(boolean debug) {
        mDebug = debug;
    }

    /**
     * Reads a JSON string from cpInfo "data" and returns silently if cpInfo is null or the data
     * cannot be parsed. Missing keys become "" through optString. Success reports code 23 with the
     * caller's callbackHandler echoed back, error reports code 1 with the SDK message, and cancel
     * reports code 2.
     */
    public static void share(final Activity activity, Hashtable<String, String> cpInfo, final ILoginCallback callback) {
        if (cpInfo == null) {return;}
        String params = cpInfo.get("data");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
        }
        if (jsonObject == null) {return;}

        // optInt yields 0 when absent; e.g. a value of 7 produces
        // {"success":1,"callbackHandler":7}.
        final int callbackHandler = jsonObject.optInt("callbackHandler");
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(jsonObject.optString("name"))
                .setContentDescription(jsonObject.optString("description"))
                .setContentUrl(Uri.parse(jsonObject.optString("link")))
                .setImageUrl(Uri.parse(jsonObject.optString("picture"))).build();
        // A new dialog and callback are created on every call, tied to the shared callbackManager.
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onSuccessed(23, "{\"success\":1,\"callbackHandler\":" + callbackHandler + "}");
            }
            @Override
            public void onError(FacebookException error) {
                callback.onFailed(1, error.getMessage());
            }
            @Override
            public void onCancel() {
                callback.onFailed(2, "SHARE CANCEL");
            }
        });
        shareDialog.show(content);

    }
    /**
     * Empty body; the Map-based overload below shows the game-request dialog.
     */
    public static void inviteFriends(final Activity activity, Hashtable<String, String> cpInfo, final ILoginCallback callback) {

    }

    /**
     * Parses "fields" and "defaultIcon" from parms. A missing "fields" yields "", which replaces
     * the default field list. Without a current, unexpired token holding user_friends, it starts a
     * login for user_friends and public_profile and lets the login callback resume. Invalid JSON
     * only prints a stack trace and sends nothing.
     */
    public static void getFriendsInfo(String parms) {
        try {
            JSONObject paramsObj = new JSONObject(parms);
            fbParms_getfriend = paramsObj.optString("fields");
            fbParms_defaultpic = paramsObj.has("defaultIcon") ? paramsObj.optString("defaultIcon") : "";
            if (fbParms_defaultpic == null) fbParms_defaultpic = "";

            // Set before the login starts so onSuccess finds it.
            actiontype = FB_ACTION_TYPE_LOGIN_AND_GET_FRIEND;
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null || accessToken.isExpired() || !accessToken.getPermissions().contains("user_friends")) {
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("user_friends", "public_profile"));
            } else {
                doGetfriendsInfo(accessToken, -1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the accumulator and issues an asynchronous friends request. With limit -1 no limit is
     * sent and all pages are followed. With limit 0, "limit=0" is sent and only
     * summary.total_count is read, giving a one-element array such as [{"summary":42}].
     */
    private static void doGetfriendsInfo(AccessToken accessToken, final int limit) {
        sendtogamelist = new ArrayList<JSONObject>();
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                accessToken,
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(
                            JSONArray array,
                            GraphResponse response) {
                        if (response.getError() != null) {
                            // The list was just reset, so an error returns "[]".
                            returnFriendDataToGame(sendtogamelist.toString());
                        } else {
                            // Count mode; if the response lacks summary.total_count, the
                            // JSONException is only printed and no result is sent.
                            if (limit == 0) {
                                System.out.println(response.getJSONObject().toString());
                                JSONObject friendsObj = new JSONObject();
                                try {
                                    friendsObj.put("summary", response.getJSONObject().getJSONObject("summary").getInt("total_count"));
                                    sendtogamelist.add(friendsObj);
                                    returnFriendDataToGame(sendtogamelist.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (array.length() == 0) {
                                returnFriendDataToGame(sendtogamelist.toString());
                            } else {
                                parserFriend(response.getJSONObject());
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", fbParms_getfriend);
        // -1 means no limit parameter, so the server's default page size applies.
        if (limit != -1) {
            parameters.putString("limit", limit + "");
        }
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Every friend result, whether full list, count or empty, goes back with code 26.
     */
    private static void returnFriendDataToGame(String obj) {
        SocialGarnetixFacebook.actionResult(26, obj);
    }

    /**
     * Appends the page's "data" entries before following "paging". A page without "paging" throws
     * after its users are added, so that request sends nothing.
     */
    private static void parserFriend(JSONObject object) {
        if (object != null) {
            try {
                JSONArray data = object.getJSONArray("data");
                parserUser(data);
                JSONObject paging = object.getJSONObject("paging");
                parserNextUser(paging);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a non-empty "next", fetches the next page on a new thread, which calls parserFriend
     * again. This repeats until a page has no "next", and then the whole list is returned. An
     * empty "next" string ends without a reply.
     */
    private static void parserNextUser(JSONObject paging) {
        try {
            if (paging.has("next")) {
                final String nextUrl = paging.getString("next");
                if (!nextUrl.equals("")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            httpRequest(nextUrl);
                        }
                    }).start();
                }
            } else {
                // Last page reached: send everything gathered across all pages.
                returnFriendDataToGame(sendtogamelist.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking GET through Apache HttpClient; it runs on the thread started in parserNextUser.
     * BasicResponseHandler throws for status 300 or above, and that exception, like a bad JSON
     * body, is only printed, so no result is sent.
     */
    private static void httpRequest(String url) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);
            ResponseHandler<String> handler = new BasicResponseHandler();
            String response = httpclient.execute(request, handler);
            JSONObject friendobj = new JSONObject(response);
            parserFriend(friendobj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each friend entry into {name, id, picture}. An entry whose picture, name or id lookup
     * fails is skipped alone, and the loop continues with the rest.
     */
    private static void parserUser(JSONArray data) {
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                try {
                    JSONObject friend = data.getJSONObject(i);
                    JSONObject picture = friend.getJSONObject("picture");
                    JSONObject pictureData = picture.getJSONObject("data");
                    String pictureUrl = pictureData.getString("url");
                    if (pictureUrl != null && !pictureUrl.equals("")) {
                        pictureUrl = pictureUrl.replace("https://", "http://");
                        // 检查gif后缀
                        if (pictureUrl.endsWith(".gif") || pictureUrl.endsWith(".GIF") || pictureUrl.indexOf(".gif?") > 0 || pictureUrl.indexOf(".GIF?") > 0)
                            pictureUrl = fbParms_defaultpic;
                    }

                    JSONObject obj = new JSONObject();
                    obj.putOpt("name", friend.getString("name"));
                    obj.putOpt("id", friend.getString("id"));
                    obj.putOpt("picture", pictureUrl);

                    addfriendsInfo(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the list on demand, then appends; later pages arrive here from background threads.
     */
    private static void addfriendsInfo(JSONObject obj) {
        if (sendtogamelist == null) sendtogamelist = new ArrayList<JSONObject>();
        sendtogamelist.add(obj);
    }

    /**
     * Stores "fields" and "defaultIcon" from parms. A current, unexpired token must carry the
     * "email" permission; otherwise it starts a login requesting public_profile, and the login
     * callback resumes via actiontype. Invalid JSON only prints a stack trace.
     */
    public static void getMyinfo(String parms) {
        try {
            JSONObject paramsObj = new JSONObject(parms);
            fbParms_getmyinfo = paramsObj.optString("fields");
            fbParms_defaultpic = paramsObj.has("defaultIcon") ? paramsObj.optString("defaultIcon") : "";
            if (fbParms_defaultpic == null) fbParms_defaultpic = "";

            actiontype = FB_ACTION_TYPE_LOGIN_AND_GET_MYINFO;
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null || accessToken.isExpired() || !accessToken.getPermissions().contains("email")) {
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
            } else {
                doGetMyinfo(accessToken);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parms argument is not read. The count request reuses fbParms_getfriend and sends limit 0
     * so that only the total is returned.
     */
    public static void fbGetFriendsNumber(String parms) {
        try {
            actiontype = FB_ACTION_TYPE_LOGIN_AND_GET_FRIEND_NUMBER;
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null || accessToken.isExpired() || !accessToken.getPermissions().contains("user_friends")) {
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("user_friends", "public_profile"));
            } else {
                doGetfriendsInfo(accessToken, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Profile results, including the "{}" fallback, are logged and sent with code 29.
     */
    private static void returnMyInfoDataToGame(String obj) {
        Log.d("FacebookWrapper", obj);
        SocialGarnetixFacebook.actionResult(29, obj);
    }

    /**
     * Shows a game-request dialog with a message taken from the "data" JSON. On success it sends
     * code 24 with {"code":0,"data":{"result":"0","uid":[]}}, which never lists the chosen
     * recipients. Cancel and error send nothing, and invalid JSON only prints a stack trace.
     */
    public static void inviteFriends(final Map<String,String> parms) {
        Log.d("FacebookWrapper",parms.toString());
        String params = parms.get("data");
        try {
            JSONObject jsonObject = new JSONObject(params);
            final GameRequestDialog requestDialog = new GameRequestDialog(mActivity);
            requestDialog.registerCallback(callbackManager,
                    new FacebookCallback<GameRequestDialog.Result>() {
                        @Override
                        public void onSuccess(GameRequestDialog.Result result) {
                            JSONObject responJson = new JSONObject();
                            try{
                                responJson.putOpt("code", 0);
                                JSONObject dataobj = new JSONObject();
                                dataobj.putOpt("result", "0");
                                dataobj.putOpt("uid", new JSONArray());
                                responJson.putOpt("data", dataobj);
                                SocialGarnetixFacebook.actionResult(24, responJson.toString());
                            } catch (JSONException e) {
                            }
                        }
                        @Override
                        public void onCancel() {
                        }
                        @Override
                        public void onError(FacebookException e) {
                        }
                    });
            String message = jsonObject.optString("message");
            // optString returns "" for a missing key, so both a missing and an empty message fall
            // back to "PLAY WITH ME".
            message = "".equals(message)?"PLAY WITH ME":message;
            Log.d("FacebookWrapper",message);

            // APP_NON_USERS restricts the recipient picker to friends who do not yet use the app.
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(message)
                    .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                    .build();
            requestDialog.show(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
