/*
 * Connects the Garnetix platform SDK to the InterfaceUser plugin contract. Construction stores the
 * Activity and itself statically and starts GarnetixWrapper initialization. Login and logout run
 * on the main thread, and results travel to UserWrapper.onActionResult with numeric codes such as
 * 5 (not initialized), 7 (logout) and 15 (account switch). Game user info set after login binds
 * the player to the platform and may trigger a currency and region lookup; the answer is kept in
 * static fields and read back through customAction. Email binding state lives in
 * GarnetixWrapper.isBindEmail as the string "true" or "false". The analytics methods reshape
 * game-supplied JSON into maps for the platform's tracking calls.
 */
package com.peltetra.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.entity.User;
import com.garnetix.event.handler.AdditionalHandler;
import com.garnetix.event.handler.BindEmailHandler;
import com.garnetix.event.handler.UserLogoutHandler;
import com.garnetix.manager.UserManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User plugin backed by GarnetixWrapper and GarnetixPlatform. Login results and account events go to
 * UserWrapper.
 */
@SuppressLint("DefaultLocale")
public class UserGarnetix implements InterfaceUser{
	 private static final String LOG_TAG = "Usermovga";
	    private static Activity mActivity = null;
	    private static InterfaceUser mUserInterface = null;
	    /**
	     * Combined currency_region code returned by customAction; it starts as EUR_DE and is
	     * replaced only by a complete lookup result.
	     */
	    private static String customData="EUR_DE";
	    /**
	     * Public so other code can read the currency from the last lookup; defaults to EUR.
	     */
	    public static String currency="EUR";
	    @Override
		public String getUserIDWithPrefix(){
			return GarnetixWrapper.getUserIDWithPrefix();
		}
		@Override
		public String getUserIDPrefix() {
			return GarnetixWrapper.getUserIDPrefix();
		}	 
	    
	    @Override
	    public String getLoginUserType() {
			return GarnetixWrapper.getLoginUserType();
		}
    
    public UserGarnetix(Context context) {
        mActivity = (Activity) context;
        mUserInterface = this;
        
        Hashtable<String, String> config = Wrapper.getDeveloperInfo();
        configDeveloperInfo(config);
    }
    
    private static boolean mDebug = false;
    
    /**
     * Debug logging is gated by mDebug, which setDebugMode also passes on to GarnetixWrapper.
     */
    private static void LogD(String msg) {
        if (mDebug) {
            Log.d(LOG_TAG, msg);
        }
    }
    
    /**
     * Posts rather than calling directly, so listeners see results on the main thread even when
     * the SDK calls back from another thread. Codes and messages pass through unchanged.
     */
    public static void actionResult(final int code, final String msg) {
        LogD("actionResult code="+code+" msg="+msg);
        PluginWrapper.postOnMainThread(new Runnable() 
        {
            @Override
            public void run() 
            {
                UserWrapper.onActionResult(mUserInterface, code, msg);
            }
        });
    }

    
    private void configDeveloperInfo(Hashtable<String, String> cpInfo){
        LogD("initDeveloperInfo invoked " + cpInfo.toString());
        
        // Init success is reported as 0 and failure as 1, ignoring the SDK's ret.
        ILoginCallback initCallback = new ILoginCallback(){

            @Override
            public void onSuccessed(int ret, String msg) {
            	actionResult(0, msg);
            }

            @Override
            public void onFailed(int ret, String msg) {
            	actionResult(1, msg);
            }
        };

    	GarnetixWrapper.initSDK(mActivity, cpInfo, initCallback);
    }
    
    @Override
    public String getPluginId() {
    	return GarnetixWrapper.getPluginId();
    }

	@Override
	public String getPluginVersion() {
		return GarnetixWrapper.getPluginVersion();
	}
	@Override
	public String getSDKVersion() {
		return GarnetixWrapper.getSDKVersion();
	}

	 
	
	@Override
	public String getUserID() {
		return GarnetixWrapper.getUserID();
	}
	@Override
	public boolean isLogined() {
		return GarnetixWrapper.isLogined();
	}
	@Override
	public boolean isSupportFunction(String functionName) {
		
		// Name-only match over all public methods, inherited Object methods included.
		Method[] methods = UserGarnetix.class.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(functionName)) {
				return true;
			}
		}
		return false;
	}
	@Override
	public void login() {
		PluginWrapper.runOnMainThread(new Runnable() 
        {
            @Override
            public void run() 
            {
            	
            	// Without a finished init, login is refused with code 5 and the SDK is never
            	// asked. Otherwise the SDK's ret and message are forwarded as they come.
            	if (!GarnetixWrapper.isInited()) {
            		actionResult(5, "initSDK fail!");
            		return;
            	} else {
                	GarnetixWrapper.userLogin(mActivity, new ILoginCallback(){

						@Override
						public void onSuccessed(int ret, String msg) {
							actionResult(ret, msg);
						}

						@Override
						public void onFailed(int ret, String msg) {
							actionResult(ret, msg);
						}
                		
                	});
            	}
                
            }

        });
    }
 
 
    /**
     * Asks the platform for the player's currency and region. On success with both fields
     * non-empty, e.g. currency USD and region US, customData becomes USD_US and currency becomes
     * USD. A missing or empty field leaves both unchanged, unparsable JSON resets them to EUR_DE
     * and EUR, and cancel or failure changes nothing.
     */
    private void callCurrency(){
    	/* 获取货币和地区 */
    	GarnetixPlatform.getInstance().getAdditionalManager().requestAdditional(mActivity, new AdditionalHandler() {
			
			@Override
			protected void onCancel() {
				
			}
			
			@Override
			protected void getAdditionalSuccess(String res) {
				Log.d(LOG_TAG, res);
				try {
					JSONObject jo = new JSONObject(res);
					if(jo.optString("currency") != null && !"".equals(jo.optString("currency")) && jo.optString("region") != null && !"".equals(jo.optString("region"))){
						customData = jo.optString("currency") +"_"+ jo.optString("region");
						currency = jo.optString("currency");
					}
				} catch (JSONException e) {
					customData="EUR_DE";
					currency="EUR";
					
				}  
				
			}
			
			@Override
			protected void getAdditionalFailed() {
				
			}
		});
    	 
    }

	/**
	 * Local state is cleared and code 7 reported directly, since this already runs on the main
	 * thread; no platform logout request is made here.
	 */
	public void logout() {
		PluginWrapper.runOnMainThread(new Runnable() 
        {
            @Override
            public void run() 
            {
            	hideToolBar();
            	GarnetixWrapper.setLogined(false);
            	UserWrapper.onActionResult(mUserInterface, 7, "logout success");
            }

        });
	}

	/**
	 * Clears local login state on the main thread but issues the platform logout immediately from
	 * the caller's thread, so the two steps may complete in either order.
	 */
	public void accountSwitch() {
		PluginWrapper.runOnMainThread(new Runnable() 
        {
            @Override
            public void run() 
            {
            	hideToolBar();
            	GarnetixWrapper.setLogined(false);
            } 
        });
		
		GarnetixPlatform.getInstance().getUserManager().requestLogout(new UserLogoutHandler() {
			
			// A user who is not logged in gets no result callback at all.
			@Override
			protected void onUserNotLogin() {
				
			}
			
			@Override
			protected void onLogoutSuccess(User user) {
				 Log.i("Usermovga","logout user"+user.getExtraData()+"uid"+user.getUserId()+"::"+user.getExtraData());
				 // The logged-out user's extra data carries email_binding, which is copied into
				 // the shared isBindEmail flag. If the extra data is not JSON, the flag keeps its
				 // old value, but code 15 is still reported.
				 try {
					JSONObject jb=new JSONObject(user.getExtraData());
					boolean isbinded=jb.optBoolean("email_binding");
					 if(isbinded){
						 GarnetixWrapper.isBindEmail="true";
						 Log.i("Usermovga","isBindEmail account1"+GarnetixWrapper.isBindEmail);
					 }else{
						 Log.i("Usermovga","isBindEmail account2"+GarnetixWrapper.isBindEmail);
						 GarnetixWrapper.isBindEmail="false";
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 
				 UserWrapper.onActionResult(mUserInterface, 15, "account success");
			}
		});
	}
	
    public void showToolBar(int place) {

    }
	 
	
	public void hideToolBar() {

    }
	
	@Override
	public void setDebugMode(boolean debug) {
		mDebug = debug;	
		GarnetixWrapper.setDebugMode(mDebug);
	}
	
	@Override
	public void setGameUserInfo(GameUserInfo gameUserInfo) {
		System.out.println("setGameUserInfo-->" + gameUserInfo);
		// A null info is ignored. Otherwise the zone, name and game user ID are bound to the
		// platform first, and the currency lookup then runs only for logType "0" or "1".
		if (null != gameUserInfo) {
			
			GarnetixPlatform.getInstance().getUserManager().bindGameUserInfo(new UserManager.GameUserInfo().setServerId(gameUserInfo.zoneID).setUsername(gameUserInfo.gameUserName).setUserId(gameUserInfo.gameUserID));
			
			/* 获取货币信息，新用户延迟 8 秒 */
			if("0".equals(gameUserInfo.logType) || "1".equals(gameUserInfo.logType)){
				
				if("1".equals(gameUserInfo.isNew)){
					// New users (isNew "1") wait 8000 ms on a Timer thread before the lookup;
					// others look up at once on the calling thread.
					new Timer().schedule(new TimerTask() {
						
						@Override
						public void run() {
							callCurrency();
						}
					}, 8000);
					
				}else{
					callCurrency();
				}
			}
		}
	}
	/**
	 * Returns the last currency_region value, which stays EUR_DE until a lookup succeeds; the log
	 * shows it upper-cased.
	 */
	public String customAction() {
		 Log.d(LOG_TAG, customData.toUpperCase());
		return customData != null ? customData : "";
	}
	
	public void destroy(){
		GarnetixPlatform.release();
	}
	
	/**
	 * Passes the version type straight to GarnetixWrapper.
	 */
	public void bindAccount(String versionType) {
		GarnetixWrapper.bindAccount(versionType);
	}
	
	public String getFacebookUserID() {
		// Reads the Facebook user ID cached in GarnetixWrapper.
		return GarnetixWrapper._fbUid;
	}
	
	 /* 用于绑定邮箱 */
    public String isBindEmail() {
    	// Reports the shared string flag, which is set by an account switch or by the outcome of
    	// toBindEmail.
    	Log.i("Usermovga","isBindEmail invoked"+GarnetixWrapper.isBindEmail);
		return GarnetixWrapper.isBindEmail;
	}
	
	 /* 用于绑定邮箱 */
    public void toBindEmail() {
    	Log.i("Usermovga","toBindEmail invoked");
    	// Binding success sets the flag to "true"; failure and cancel both set it to "false".
    	GarnetixPlatform.getInstance().getUserManager().bindEmail(mActivity, new BindEmailHandler() {
			
			@Override
			protected void onSuccess(String email) {
				Log.i("Usermovga","isBindEmail onSuccess invoked");
				GarnetixWrapper.isBindEmail="true";
			}
			
			@Override
			protected void onFailed() {
				Log.i("Usermovga","isBindEmail onFailed invoked");
				GarnetixWrapper.isBindEmail="false";
			}

			@Override
			protected void onCancel() {
				Log.i("Usermovga","isBindEmail onFailed invoked");
				GarnetixWrapper.isBindEmail="false";
			}

		});
	}
	 
    public void fristPayAnalyty(String analyticsData) {
    	Log.i("Usermovga","fristPayAnalyty invoked");
		// Reads the game's camelCase keys, where "current" holds the currency, and optString
		// yields an empty string for any missing key. Unparsable input only prints a stack trace
		// and sends nothing.
		try {
			JSONObject json = new JSONObject(analyticsData);
			String cur = json.optString("current");// current
			String time = json.optString("time");// time
			String price = json.optString("amountMoney");// amountMoney
			String level = json.optString("userLevel");//userLevel
			String command_level = json.optString("commandLevel");//commandLevel
			String achieved_level = json.optString("achieved_level");//achieved_level
			String legion_state = json.optString("legionState");//legionState
			String power = json.optString("power");//power
			
			/* 提交第一次付费时间和金额 */
			Map<String, String> fristPayMap = new HashMap<String, String>();
			// Two separate platform calls follow: first the purchase time, amount and currency,
			// then a snapshot of the player's levels and power under snake_case keys.
			fristPayMap.put("time", time+"");
			fristPayMap.put("amount_money", price+"");
			fristPayMap.put("currency", cur+"");
			Log.i("Usermovga","firstPurchaseTime"+time);
			GarnetixPlatform.getInstance().getAdditionalManager().firstPurchaseTime(mActivity, fristPayMap);
			
			/* 首次付费用户级别汇总 */
			Map<String, String> mapuser = new HashMap<String, String>();
			mapuser.put("user_level", level );
			mapuser.put("command_level", command_level );
			mapuser.put("achieved_level", achieved_level );
			mapuser.put("legion_state", legion_state );
			mapuser.put("power", power );
			
			Log.i("Usermovga","firstPurchaseUserInfo map "+mapuser.toString());
			GarnetixPlatform.getInstance().getAdditionalManager().firstPurchaseUserInfo(mActivity, mapuser);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    public void userLevelAnalyty(String analyticsData){
    	Log.i("Usermovga","UserGarnetix LevelAnalyty invoked"+analyticsData.toString());
    	try {
			JSONObject json = new JSONObject(analyticsData);
			String userLevel = json.optString("userLevel");//userLevel
			String commandLevel = json.optString("commandLevel");//commandLevel
			String achieved_level = json.optString("achieved_level");//achieved_level
			String legionState = json.optString("legionState");//legionState
			String power = json.optString("power");//power
			String ispaid = json.optString("ispaid");//ispaid
			/* 用户级别提交 */
    		if(userLevel.isEmpty() || commandLevel.isEmpty() || achieved_level.isEmpty() || legionState.isEmpty()  || power.isEmpty()){
    			Log.i("Usermovga","用户等级统计里面有参数为空");
    		}
			// The emptiness check above only logs, so the map is sent even with empty values. The
			// ispaid value is not part of that check but is sent as isPaid.
			Map<String, String> userMap = new HashMap<String, String>();
			userMap.put("user_level", userLevel);
			userMap.put("command_level", commandLevel);
			userMap.put("achieved_level", achieved_level);
			userMap.put("legion_state", legionState);
			userMap.put("power", power);
			userMap.put("isPaid", ispaid);
			Log.i("Usermovga","用户等级统计");
			GarnetixPlatform.getInstance().getAdditionalManager().userLevelTrack(mActivity, userMap);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	 
    }
    
    /**
     * Same parsing and reshaping as userLevelAnalyty, sent to the command-level tracker instead.
     */
    public void commandLevelAnalyty(String analyticsData){
    	Log.i("Usermovga","UserGarnetix commandLevelAnalyty invoked"+analyticsData.toString());
    	try {
			JSONObject json = new JSONObject(analyticsData);
			String userLevel = json.optString("userLevel");//userLevel
			String commandLevel = json.optString("commandLevel");//commandLevel
			String achieved_level = json.optString("achieved_level");//achieved_level
			String legionState = json.optString("legionState");//legionState
			String power = json.optString("power");//power
			String ispaid = json.optString("ispaid");
			/* 指挥中心级别提交 */
    		if(userLevel.isEmpty() || commandLevel.isEmpty() || achieved_level.isEmpty() || legionState.isEmpty()  || power.isEmpty()){
    			Log.i("Usermovga","指挥中心等级统计里面有参数为空");
    		}
			Map<String, String> commandMap = new HashMap<String, String>();
			commandMap.put("user_level", userLevel);
			commandMap.put("command_level", commandLevel);
			commandMap.put("achieved_level", achieved_level);
			commandMap.put("legion_state", legionState);
			commandMap.put("power", power);
			commandMap.put("isPaid", ispaid);
			Log.i("Usermovga","指挥中心等级统计");
			GarnetixPlatform.getInstance().getAdditionalManager().commandLevelTrack(mActivity, commandMap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Same fields and keys again, sent to the achieved-level tracker.
     */
    public void achievedLevelAnalyty(String analyticsData){
    	Log.i("Usermovga","UserGarnetix achievedLevelAnalyty invoked"+analyticsData.toString());
    	try {
			JSONObject json = new JSONObject(analyticsData);
			String userLevel = json.optString("userLevel");//userLevel
			String commandLevel = json.optString("commandLevel");//commandLevel
			String achieved_level = json.optString("achieved_level");//achieved_level
			String legionState = json.optString("legionState");//legionState
			String power = json.optString("power");//power
			String ispaid = json.optString("ispaid");
			/* 关卡级别提交 */
    		if(userLevel.isEmpty() || commandLevel.isEmpty() || achieved_level.isEmpty() || legionState.isEmpty()  || power.isEmpty()){
    			Log.i("Usermovga","用户等级统计里面有参数为空");
    		}
			Map<String, String> acMap = new HashMap<String, String>();
			acMap.put("user_level", userLevel);
			acMap.put("command_level", commandLevel);
			acMap.put("achieved_level", achieved_level);
			acMap.put("legion_state", legionState);
			acMap.put("power", power);
			acMap.put("isPaid", ispaid);
			Log.i("Usermovga","关卡等级统计统计");
			GarnetixPlatform.getInstance().getAdditionalManager().achievedLevelTrack(mActivity, acMap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    
}
