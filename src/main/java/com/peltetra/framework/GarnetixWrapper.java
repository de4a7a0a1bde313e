/*
 * Wraps the Garnetix platform SDK for the plugin framework. initSDK registers a
 * configuration-change receiver, installs activity lifecycle callbacks and starts platform init
 * once. userLogin runs the platform's fast login, copies the user into the r_ fields, and
 * getAccessToken then exchanges them with the auth server for the framework's user id, prefix and
 * type. Lifecycle calls that arrive before init finishes are recorded in need flags and replayed
 * through a Handler once init succeeds. All state is static and shared, and getAccessToken reads
 * the server URL that initSDK stores, so initSDK has to run before any login.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.entity.User;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.event.handler.UserUpgradeHandler;
import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.broadCastReceiver.MyBroadcastReceiver;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static holder for the platform's init, login and user state. It also forwards the host
 * activity's lifecycle to GarnetixPlatform.
 */
public class GarnetixWrapper
{

  private static final String TAG = "GarnetixWrapper";
  private static final String PLUGIN_ID = "100003";
  private static final String PLUGIN_VERSION = "2.0.6_1.0.0";
  private static final String SDK_VERSION = "1.0.0";
  private static final String SDK_SERVER_NAME = "androidmovga";
  /**
   * Set true only by the platform's init-success callback. It gates direct lifecycle forwarding
   * and the early return in initSDK.
   */
  private static boolean mIsInited = false;
  /**
   * Written by the getAccessToken result or by setLogined. IAPOnlineGarnetix reads it to decide
   * whether to log in before paying.
   */
  private static boolean sIsLogined = false;
  /**
   * Null until a login response carries a non-empty pid. Until then getUserIDWithPrefix yields the
   * prefix followed by "null".
   */
  private static String mUserId;
  /**
   * Copied from cpInfo key "oauthLoginServer" and sent as server_url. A missing key leaves it
   * null.
   */
  private static String mAuthLoginServer;
  public static ILoginCallback mInitCallback;
  public static ILoginCallback mILoginCallback;
  private static ILoginCallback mAccontSwitchListener = null;
  private static Activity mActivity = null;
  private static boolean mDebug = false;
  private static boolean mIsToolBar = false;
  private static MyBroadcastReceiver myBroadcastReceiver;
  /**
   * Not assigned in this class. While it is true, lifecycle calls are only recorded, and a repeat
   * initSDK kills the process.
   */
  public static boolean isConfigChange = false;
  public static String isBindEmail = "false";
  private static String userIDPrefix = "";
  private static String userType = "1";
  private static String r_sdkserver_name = "androidmovga";
  /**
   * The r_ values are filled by userLogin and sent together by getAccessToken. Fields that
   * userLogin does not set keep their defaults.
   */
  public static String r_token = "";
  private static String r_refresh_token = "";
  public static String r_pid = "";
  private static String r_nickname = "";
  private static String r_userType = "1";
  private static String r_customData = "";
  private static String r_login_time = "";
  private static String r_sign = "";
  private static String r_platform_sdk_data = "";
  private static String r_ext1 = "";
  private static String r_ext2 = "";
  private static String r_ext3 = "";
  public static String _fbUid = "";
  
  /**
   * Guards against a second platform init while one is pending. It stays true after success, and
   * failure clears it.
   */
  private static boolean initStarted = false;
  private static Handler mhandler;
  private static final int MOVGASDK_ONRESUME = 0x65;
  private static final int MOVGASDK_ONSTART = 0x66;
  private static final int MOVGASDK_ONSTOP = 0x67;
  /**
   * Each need flag means that lifecycle event has not yet reached the platform. The Handler clears
   * a flag when it replays that event.
   */
  private static boolean movgasdk_need_onresume = false;
  private static boolean movgasdk_need_onstart = false;
  private static boolean movgasdk_need_onstop = false;
  
  public static String getSDKServerName()
  {
    return SDK_SERVER_NAME;
  }

  /**
   * For example, prefix "gx_" with id "123" gives "gx_123".
   */
  public static String getUserIDWithPrefix()
  {
    return getUserIDPrefix() + getUserID();
  }

  public static String getUserIDPrefix()
  {
    return userIDPrefix;
  }

  public static void setUserIDPrefix(String theUserIDPrefix)
  {
    userIDPrefix = theUserIDPrefix;
  }

  public static String getLoginUserType()
  {
    return userType;
  }

  private static void LogD(String msg)
  {
    if (msg == null)
      msg = "";
    Log.d(TAG, msg);
  }

  private static void LogE(String msg, Exception e)
  {
    e.printStackTrace();
  }

  /**
   * Sends the auth server URL plus the Hashtable text of the formatted login fields.
   * handlerLoginDataFromServer parses the reply: a non-null result marks the user logged in and
   * stores prefix, type and id, then reports code 2. A null result clears the login flag and
   * reports code 5 through onSuccessed. A transport error reports code 5 through onFailed.
   */
  public static void getAccessToken(final Context context, final ILoginCallback listener)
  {
    Hashtable getAccessInfo = new Hashtable();
    getAccessInfo.put("server_url", mAuthLoginServer);

    Hashtable loginHashTable = UserWrapper.formatLoginRequestData(r_sdkserver_name, r_token, r_refresh_token, 
      r_pid, r_nickname, r_userType, r_customData, 
      r_login_time, r_sign, r_platform_sdk_data, 
      r_ext1, r_ext2, r_ext3);
    getAccessInfo.put("rsdk_param", loginHashTable.toString());

    SdkHttpListener loginListener = new SdkHttpListener(){
      public void onError() {
        LogD("getAccessToken onError");
        sIsLogined = false;
        listener.onFailed(5, "getAccessToken onError");
      }
      public void onResponse(String response) {
        LoginCallbackDataInfo loginInfo = UserWrapper.handlerLoginDataFromServer(response, listener);
        if (loginInfo != null) {
          sIsLogined = true;
          setUserIDPrefix(loginInfo.pid_prefix);
          userType = loginInfo.user_type;
          LogD("garnetix userType-->" + userType);

          LogD("movgafbuid-->" + _fbUid);
          // A null or empty pid keeps the previous mUserId, so an earlier account's id survives
          // such a reply.
          if ((loginInfo.pid != null) && (!loginInfo.pid.equals("")) && (!loginInfo.pid.isEmpty())) {
            mUserId = loginInfo.pid;
          }
          listener.onSuccessed(2, loginInfo.toString());
        } else {
          sIsLogined = false;
          listener.onSuccessed(5, "login fail");
        }
      }
    };
    UserWrapper.getAccessToken(context, getAccessInfo, loginListener);
  }

  public static String getPluginId()
  {
    return PLUGIN_ID;
  }

  public static String getPluginVersion()
  {
    return PLUGIN_VERSION;
  }

  public static String getSDKVersion()
  {
    return SDK_VERSION;
  }

  public static String getUserID()
  {
    return mUserId;
  }

  public static boolean ismIsToolBar()
  {
    return mIsToolBar;
  }

  public static void setmIsToolBar(boolean mIsToolBar)
  {
    GarnetixWrapper.mIsToolBar = mIsToolBar;
  }

  /**
   * A repeat call after init reports success at once, or kills the process first if a
   * configuration change was flagged. A call before init registers the configuration receiver,
   * hooks activity callbacks and starts platform init unless one is under way. The return value is
   * the flag at that moment; the real outcome arrives through the listener.
   */
  public static boolean initSDK(Activity context, Hashtable<String, String> cpInfo, ILoginCallback listener)
  {
	// Callback and activity are replaced on every call. An init started earlier but still pending
	// reports to the newest listener.
	mInitCallback = listener;
	mActivity = context;

	if(mIsInited){
		if(isConfigChange){//若是手机横竖屏转化，直接杀掉进行重新初始化
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		mInitCallback.onSuccessed(0, "INIT_SUCCESS");
		return true;
	}

	// The receiver is registered on the activity passed to this call.
	myBroadcastReceiver = new MyBroadcastReceiver();


	mAuthLoginServer = cpInfo.get("oauthLoginServer");

	IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
	mActivity.registerReceiver(myBroadcastReceiver, intentFilter);

	setActivityCallback();

	initMovgasdk();

	return mIsInited;
  }
  
  /**
   * The Handler binds to the looper of the thread that calls initMovgasdk, so replayed lifecycle
   * calls run on that thread.
   */
  private static void initHandler(){
		mhandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				Log.w(TAG, "handleMessage:" + msg);
				switch (msg.what) {
				case MOVGASDK_ONRESUME:
					GarnetixPlatform.getInstance().onActivityResume();
					movgasdk_need_onresume = false;
					break;
				case MOVGASDK_ONSTART:
					GarnetixPlatform.getInstance().onActivityStart();
					movgasdk_need_onstart = false;
					break;
				case MOVGASDK_ONSTOP:
					GarnetixPlatform.getInstance().onActivityStop();
					movgasdk_need_onstop = false;
					break;
				default:
					break;
				}
				// Returning false lets Handler.handleMessage run after the callback; it does
				// nothing by default.
				return false;
			}
		});
	}
  
  /**
   * initStarted is set before the platform answers and cleared when init fails, so a later initSDK
   * starts init again.
   */
  public static void initMovgasdk(){
	  	if(initStarted){
	  		return;
	  	}
	  	initStarted = true;
	  	
		initHandler();
		
		GarnetixPlatform.init(mActivity, new GarnetixPlatform.PlatformInitCompleteCallback() {
			@Override
			public void onPlatformInitComplete(int state) {
				switch (state) {
				case SUCCESS:
					LogD("initSuccess");
					mIsInited = true;
					// The caller is told of success before the pending lifecycle messages are
					// queued.
					mInitCallback.onSuccessed(0, "INIT_SUCCESS");
					// Replays the deferred calls in the order start, resume, stop. The handler
					// clears each flag as it delivers it.
					if (movgasdk_need_onstart)
						mhandler.sendEmptyMessage(MOVGASDK_ONSTART);
					if (movgasdk_need_onresume)
						mhandler.sendEmptyMessage(MOVGASDK_ONRESUME);
					if (movgasdk_need_onstop)
						mhandler.sendEmptyMessage(MOVGASDK_ONSTOP);
					break;
				default:
					// Clearing both flags lets a later initSDK reach the platform init again.
					mIsInited = false;
					initStarted = false;
					mInitCallback.onFailed(1, "INIT_FAIL");
					Log.e(TAG, "GarnetixSDK Init Failed.");
				}
			}
		});
  }

  public static boolean isInited()
  {
    return mIsInited;
  }

  public static boolean isLogined() {
    return sIsLogined;
  }

  /**
   * Any exception while querying connectivity counts as unreachable.
   */
  public static boolean networkReachable(Context context)
  {
    boolean bisConnFlag = false;
    try {
      ConnectivityManager conManager = (ConnectivityManager)context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo network = conManager.getActiveNetworkInfo();
      // No active network yields false.
      if (network != null)
        bisConnFlag = network.isAvailable();
    }
    catch (Exception e) {
      LogE("netWork error", e);
    }
    return bisConnFlag;
  }

  /**
   * Builds the switch listener lazily, once. Success and failure both pass code and message
   * straight to UserGarnetix.actionResult.
   */
  private static void setAccoutSwitch()
  {
    LogD("setAccoutSwitch");
    if (mAccontSwitchListener == null)
      mAccontSwitchListener = new ILoginCallback()
      {
        public void onSuccessed(final int code, final String msg)
        {
          System.out.println("\n<-switch success->");
          UserGarnetix.actionResult(code, msg);
        }

        public void onFailed(int code, String msg) {
          UserGarnetix.actionResult(code, msg);
        }
      };
  }

  /**
   * Registers one callback object with PluginWrapper. Only start, resume, stop and activity-result
   * do any work.
   */
  private static void setActivityCallback()
  {
    IActivityCallback myActivityCallback = new IActivityCallback()
    {
      public void onConfigurationChanged(Configuration newConfig)
      {
      }

      // The flag is set first and cleared only when forwarded. Before init, or during a
      // configuration change, the call waits for the replay after init; a start drops a
      // waiting stop.
      public void onStart() {
        movgasdk_need_onstart = true;
        movgasdk_need_onstop = false;
        if (!isConfigChange && mIsInited) {
          GarnetixPlatform.getInstance().onActivityStart();
          movgasdk_need_onstart = false;
        }

      }

      public void onRestart()
      {
      }

      public void onResume()
      {
        System.out.println("onResume");
        // Same pattern as onStart: the flag stays set until init completes, and the replay then
        // delivers it.
        movgasdk_need_onresume = true;
        if (!isConfigChange && mIsInited) {
          GarnetixPlatform.getInstance().onActivityResume();
          movgasdk_need_onresume = false;
        }
      }

      public void onPause()
      {
      }

      public void onDestroy()
      {
        System.out.println("<--onDestroy-->");
      }

      public void onStop()
      {
        // Unlike onStart, this leaves other flags pending. A recorded start and stop are both
        // replayed, start first.
        movgasdk_need_onstop = true;
        if (!isConfigChange && mIsInited) {
          GarnetixPlatform.getInstance().onActivityStop();
          movgasdk_need_onstop = false;
        }

      }

      public void onCreate(Bundle savedInstanceState)
      {
      }

      public void onNewIntent(Intent intent)
      {
      }

      public void onWindowFocusChanged(boolean focus)
      {
      }

      public void onActivityResult(int requestCode, int resultCode, Intent intent)
      {
        // Results with request codes 64206 and 64207 are not passed to the platform. Every other
        // request code is.
        if ((requestCode != 64207) && (64206 != requestCode))
        {
          GarnetixPlatform.getInstance().onActivityResult(requestCode, resultCode, intent);
        }
      }

      public void onSaveInstanceState(Bundle outState)
      {
      }

      public void onBackPressed()
      {
      }
    };
    PluginWrapper.setActivityCallback(myActivityCallback);
  }

  public static void setDebugMode(boolean debug)
  {
    mDebug = debug;
  }

  public static void setLogined(boolean isLogined)
  {
    sIsLogined = isLogined;
  }

  /**
   * Activity and listener are stored globally. The login handlers read mILoginCallback, so the
   * result goes to the listener of the latest userLogin call.
   */
  public static void userLogin(final Activity context, final ILoginCallback listener) {
    mActivity = context;
    mILoginCallback = listener;


    GarnetixPlatform.getInstance().getUserManager().requestFast(mActivity, new UserLoginHandler()
    {
      protected void onLoginSuccess(User user){
        LogD("garnetixUserid:" + user.getUserId() + ",usertype:" + 
          user.getUserType());

        boolean isbinded = false;
        try {
          JSONObject jsonUser = new JSONObject(user.getExtraData());
          // isBindEmail follows the account's email_binding. Bad extra-data JSON leaves it
          // unchanged.
          isbinded = jsonUser.optBoolean("email_binding");
          isBindEmail = isbinded ? "true" : "false";
        } catch (JSONException e) {
          e.printStackTrace();
        }

        r_pid = user.getUserId();
        r_token = user.getToken();

        // Reset on every login so a non-Facebook account does not keep an earlier third-party id.
        _fbUid = "";

        // User type mapping: "2" for facebook, "0" for garnetix_guest, "1" for anything else.
        r_userType = "1";
        if ("facebook".equals(user.getUserType())) {
          r_userType = "2";
          _fbUid = user.getThirdPlatfromUserId();
        } else if ("garnetix_guest".equals(user.getUserType())) {
          r_userType = "0";
        }
        // Passes the fields just set to the auth server. The final success or failure comes from
        // getAccessToken, not from this handler.
        GarnetixWrapper.getAccessToken(context, mILoginCallback);
      }

      protected void onLoginFailed()
      {
    	  mILoginCallback.onFailed(6, "login cancel");
      }

      protected void onUserCancel()
      {
    	  mILoginCallback.onFailed(6, "login cancel");
      }
    });
  }

  public static void showToolBar()
  {
    mIsToolBar = true;
  }

  public static void closeToolBar()
  {
    mIsToolBar = false;
  }

  /**
   * Uses the activity and callback from the last userLogin, so a login has to happen first.
   * Success reports code 15; failure and cancel both report code 5.
   */
  public static void bindAccount(String versionType) {
    GarnetixPlatform.getInstance().getUserManager().requestUpgrade(mActivity, new UserUpgradeHandler() {
      protected void onUpgradeSuccess(User user) {
        System.out.println("upgradeUserInfo-->" + user.getUserId());
        mILoginCallback.onSuccessed(15, "");
      }

      protected void onUpgradeFailed() {
        mILoginCallback.onFailed(5, "bind failed");
      }

      protected void onUserCancel() {
        mILoginCallback.onFailed(5, "bind failed");
      }
    });
  }
}
