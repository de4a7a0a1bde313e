/*
 * Adapts Facebook sharing to the InterfaceShare plugin contract. The constructor stores the
 * hosting Activity and itself in static fields, then starts FacebookWrapper initialization with
 * the developer info from Wrapper. Each outcome goes through ShareWrapper.onShareResult with this
 * plugin as the source, whether it comes from initialization, a precondition check in share, or
 * the Facebook share callback. Because actionResult reads the static interface field, an instance
 * must be constructed before it is called.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class ShareGarnetixFacebook implements InterfaceShare {
	
	private static Activity mActivity = null;
	private static InterfaceShare mShareInterface = null;
	private static boolean mDebug = false;
    
    public ShareGarnetixFacebook(Context context) {
        mActivity = (Activity) context;
        mShareInterface = this;
        
        Hashtable<String, String> config = Wrapper.getDeveloperInfo();
        configDeveloperInfo(config);
    }
    
    private void configDeveloperInfo(Hashtable<String, String> cpInfo){
        // Init results are normalized: success is reported as 0 and failure as 1, whatever ret the
        // wrapper passed.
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

    	boolean success = FacebookWrapper.initSDK(mActivity, cpInfo, initCallback);
    	if (!success) {
    		actionResult(1,"Facebook323Wrapper.initSDK false");
    	}
    }
    
    public static void actionResult(int code, String msg) {
        System.out.println("actionResult code="+code+" msg="+msg);
        ShareWrapper.onShareResult(mShareInterface, code, msg);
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
	public String getPluginId() {
		return GarnetixWrapper.getPluginId();
	}

	/**
	 * Matches by name only, against all public methods including inherited ones such as toString,
	 * so any overload or Object method name answers true.
	 */
	public boolean isSupportFunction(String functionName){
		Method[] methods = ShareGarnetixFacebook.class.getMethods();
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
	
	@Override
	public void share(Hashtable<String, String> shareInfo) {
		System.out.println("facebook share-->" + shareInfo);
		// Checks run in order: an uninitialized SDK is reported before a missing network, both
		// with code 1. Only when both pass is the share started, and its ret and message are then
		// forwarded unchanged.
		if (!FacebookWrapper.isInited()) {
			ShareWrapper.onShareResult(ShareGarnetixFacebook.this,1, "inited fialed!");
		} else if (!FacebookWrapper.networkReachable(mActivity)) {
			ShareWrapper.onShareResult(ShareGarnetixFacebook.this,1, "Network not available!");
		} else {
			FacebookWrapper.share(mActivity, shareInfo,new ILoginCallback() {
				@Override
				public void onSuccessed(int ret, String msg) {
					ShareWrapper.onShareResult(ShareGarnetixFacebook.this,ret, msg);
				}
				@Override
				public void onFailed(int ret, String msg) {
					ShareWrapper.onShareResult(ShareGarnetixFacebook.this,ret, msg);
				}
			});
		}
	}

 
}
