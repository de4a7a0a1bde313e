/*
 * Asks the server whether the installed build is current by sending the package's version name and
 * code, then routes the reply to one of three outcomes. If the build is current, it reports
 * SUCCESS to the platform's init callback. A new version shows NewVersionDialog and anything else
 * shows CheckFailedDialog, both posted through runOnMainThread.
 */
package com.garnetix.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.AccountController;
import com.garnetix.network.GarnetixRequest;
import com.garnetix.network.Response;
import com.garnetix.utils.Logger;

import org.json.JSONObject;

public class CheckVersionRequest extends GarnetixRequest {
	
	/**
	 * The no-arg constructor runs first and registers the response handler; checkThread and
	 * resources are assigned afterwards and are only read once a response arrives.
	 */
	public CheckVersionRequest(final CheckVersionThread checkThread, final Resources resources) {
		this();
		this.checkThread = checkThread;
		this.resources = resources;
	}
	
	public CheckVersionRequest() {
		super();
		// The endpoint is appended to the account base URL, so it follows whatever server the
		// account controller is configured for.
		this.setRequestAddress(AccountController.getBaseUrl() + "/api/server/check_update");
		Context context = GarnetixController.getInstance().getContext();
		String pkg= context.getPackageName();
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logWarnTagged("CheckVersionRequest", "Cannot get PackageInfo.");
			Logger.logException(e);
		}
		// Both values describe the installed package itself, read with flags 0.
		this.addParam("version_name", pi.versionName);
		this.addParam("version_code", pi.versionCode + "");		
		this.setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				// For example, code 1 with null data, or code 2, both end in onCheckVersionFailed
				// with that code.
				int code = result.getCode();
				// 0: already the latest version, 1 with the version's data: a new version is
				// available (the network client's 1 without data means no network)
				if ( code == 0 ) {
					onLatestVersion();
				} else if( code == 1 && result.getData() != null ) {
					onNewVersion(result.getData());
				} else {
					AccountController.getErrorMessage(code);
					onCheckVersionFailed(code);
				}
			}
		});
	}
	
	protected void onNewVersion(JSONObject jo) {
		Logger.logError("onNewVersion : " + jo);
		
		GarnetixController.getInstance().runOnMainThread(new NewVersionDialog(this, resources, jo));
		
	}
	
	protected void onLatestVersion() {
		Logger.logInfo("onLastestVersion");
		// The platform is reached through checkThread, so this path needs the two-argument
		// constructor. A null callback means nobody is told that init finished.
		if ( CheckVersionThread.getPlatform(checkThread).callback != null ) {
			CheckVersionThread.getPlatform(checkThread).callback.onPlatformInitComplete(GarnetixPlatform.PlatformInitCompleteCallback.SUCCESS);
		}
	}
	
	protected void onCheckVersionFailed(int code) {
		Logger.logInfo("onCheckVersionFailed : " + code);
		GarnetixController.getInstance().runOnMainThread(new CheckFailedDialog(this, resources));
	}
	
	/**
	 * Set only by the two-argument constructor; with the no-arg constructor both stay null.
	 */
	public CheckVersionThread checkThread;
	public Resources resources;
}
