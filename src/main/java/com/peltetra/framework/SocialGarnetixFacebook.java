/*
 * Adapts Facebook to the InterfaceSocial plugin contract. Construction stores the Activity and
 * itself statically, initializes FacebookWrapper with Wrapper's developer info, and looks for
 * deep-link data only after init succeeds. Deep-link handling first reads a target URL from the
 * launching intent and otherwise asks for deferred app-link data. Either way, the URL's query
 * string is turned into a JSON object and reported with code 20. All results pass through
 * actionResult to SocialWrapper.onSocialResult, and the friend and profile methods hand their
 * requests straight to FacebookWrapper.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import bolts.AppLinks;

import com.facebook.applinks.AppLinkData;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class SocialGarnetixFacebook implements InterfaceSocial {
	
	private static Activity mActivity = null;
	private static InterfaceSocial mSocialInterface = null;
	private static boolean mDebug = false;
    
    public SocialGarnetixFacebook(Context context) {
        mActivity = (Activity) context;
        mSocialInterface = this;
        
        Hashtable<String, String> config = Wrapper.getDeveloperInfo();
        configDeveloperInfo(config);
    }
    
    private void configDeveloperInfo(Hashtable<String, String> cpInfo){
        // Success forwards the wrapper's ret as-is, while failure is always reported as 1.
        ILoginCallback initCallback = new ILoginCallback(){
            @Override
            public void onSuccessed(int ret, String msg) {
            	actionResult(ret, msg);
            }

            @Override
            public void onFailed(int ret, String msg) {
            	actionResult(1, msg);
            }
        };

    	boolean success = FacebookWrapper.initSDK(mActivity, cpInfo, initCallback);
    	if (!success) {
    		actionResult(1,"initSDK false");
    	}else{
    		deepLinkData();
    	}
    }
    public static void deepLinkData(){
		Log.i("applinkTestData ", "start");
        Uri targetUrl =
                AppLinks.getTargetUrlFromInboundIntent(mActivity, mActivity.getIntent());
        // A URL carried by the launching intent wins. The deferred lookup runs only when that URL
        // is absent, its handler is called back later, and it reports only if data arrived.
        if (targetUrl != null) {
        	Log.i("applinkDataTest2 ", targetUrl.toString());
           getAppLinkData(targetUrl);
        }else{
			// Any exception thrown while starting the deferred fetch is only logged, so no result
			// reaches SocialWrapper in that case.
			try {
				AppLinkData.fetchDeferredAppLinkData(mActivity,
				        new AppLinkData.CompletionHandler() {
				            @Override
				            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
				                // Process app link data
				            	if(appLinkData!=null){
				            		Log.i("applinkDataTest ", ""+appLinkData.getTargetUri());
				                	Uri targetUrl = appLinkData.getTargetUri();
				            		getAppLinkData(targetUrl);
				            	}else{
				            		Log.i("applinkDataTest ", "appLinkData is null");
				            	}
				            }
				        }
				);
			} catch (Exception e) {
				Log.i("applinkTest", e.getMessage());
			}
        }
		
	}
	 
	public static void getAppLinkData(Uri targetUrl){
		String data=targetUrl.toString();
		if(null!=data&&data.indexOf("?")>=0&&data.contains("?")){
			 String query = data.substring(data.indexOf("?")+1);
	            String[] pairs = query.split("&");
	            Map<String,String> map = new HashMap<String,String>();
	            for(String pair : pairs){
	            	int separator = pair.indexOf("=");
	            	if (separator < 0) {
	            		continue;
	            	}
	                String key = pair.substring(0 , separator);
	                String value = pair.substring(separator+1);
	                map.put(key , value);
	            }
	            JSONObject json=new JSONObject(map);
	            actionResult(20,json.toString());
		}
		
		
	}

    public static void actionResult(int code, String msg) {
        System.out.println("actionResult code="+code+" msg="+msg);
        SocialWrapper.onSocialResult(mSocialInterface, code, msg);
    }

	@Override
	public String getPluginVersion() {
		return GarnetixWrapper.getPluginVersion();
	}
	@Override
	public String getSDKVersion() {
		return GarnetixWrapper.getSDKVersion();
	}

	/**
	 * Name-only match over all public methods, inherited ones included.
	 */
	public boolean isSupportFunction(String functionName){
		Method[] methods = SocialGarnetixFacebook.class.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(functionName)) {
				return true;
			}
		}
		return false;
	}
	@Override
	public void setDebugMode(boolean debug) {
		mDebug = debug;	
		FacebookWrapper.setDebugMode(mDebug);
	}

	 public void signIn(){
		
	 }
	 
	 public void signOut(){
		 
	 }

	 public void submitScore( String LeaderBoardId, long Score ){
		
	 }
	 
	 public void showLeaderboard( String LeaderBoardId ){
		 
	 }
	 
	 public void unlockAchievement( Hashtable<String, String> params){
		 
	 }
	 
	 public void showAchievements(){
		 
	 }

	@Override
	public Vector<Map<String, String>> getFriends(Map<String, String> params) {
		return null;
	}

	@Override
	public String inviteFriend(Map<String, String> params) {
		// Delegates the invite entirely to FacebookWrapper; the returned string is always null.
		FacebookWrapper.inviteFriends(params);
		return null;
	} 
	public String getPluginId(){
		return GarnetixWrapper.getPluginId();
	}
	 /**
	  * 暴露的sdk获取fb好友列表方法
	  */
	 public void fbGetFriendsInfo(String params){
		 FacebookWrapper.getFriendsInfo(params);
	 }
	 /***
	  * 暴露的sdk获取fb用户自己信息的方法
	  */
	 public void fbGetMyInfo(String params){
		 FacebookWrapper.getMyinfo(params);
	 }
	 /***
	  * 暴露的sdk获取fb好友数量
	  */
	 public void fbGetFriendsNumber(String params){
		 FacebookWrapper.fbGetFriendsNumber(params);
	 }

	 
	 
	
}
