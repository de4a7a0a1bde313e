/*
 * Starts and tracks login flows. Each start method opens the same login activity with the screen
 * orientation and, for most, an IK_REQUEST_STAGE string naming the screen to show. The manager
 * holds soft references to the current and secondary activities plus the current request and
 * loading dialog, which the package's connection, dialog and thread classes read and write
 * directly. Guest login tries the GoogleGame platform first and falls back to the stored account.
 * That path logs in with saved credentials or, when none exist, creates a guest account after a
 * short delay.
 */
package com.garnetix.engine.manager.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.manager.Manager;
import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.network.GarnetixRequest;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.utils.Logger;
import com.garnetix.utils.UserDao;

import java.lang.ref.SoftReference;

public final class LoginManagerImpl implements Manager {
	private boolean loggingIn = false;
	/**
	 * Soft references let the activities be reclaimed under memory pressure, so the getters may
	 * return null after a set.
	 */
	private SoftReference<Activity> activityRef;
	private SoftReference<Activity> secondaryActivityRef;
	/**
	 * Current request: replaced on each stored-account login, connected by the delay thread and
	 * interrupted by the dialog's switch button.
	 */
	GarnetixRequest loginConnection;
	Dialog loadingDialog;
	UserDao userDao;

	
	@Override
	public void init(GarnetixRunConfig runConfig) {
		// The context is fetched and discarded; no state is set.
		runConfig.getContext();
	}

	@Override
	public void release() {
	}
	
	/**
	 * Every activity start in this class passes the controller's current screen orientation under
	 * the "screen_orientation" extra.
	 */
	private static void putOrientationExtra(Intent intent) {
		int orientation = GarnetixController.getInstance().getScreenOrientation();
		intent.putExtra("screen_orientation", orientation);
	}

	/**
	 * Unlike the other starters, this one sends no IK_REQUEST_STAGE extra.
	 */
	public void startLoginActivity(Activity activity) {
		loggingIn = true;
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		putOrientationExtra(intent);
		activity.startActivity(intent);
	}

	public void startUpgradeActivity(Activity activity) {
		loggingIn = true;
		Logger.logError("startUpgradeActivity ===========>");
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		putOrientationExtra(intent);
		intent.putExtra("IK_REQUEST_STAGE", "GUEST_UPGRADE_STAGE");
		activity.startActivity(intent);
	}

	public void startGuest2GarnetixActivity(Activity activity) {
		loggingIn = true;
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		putOrientationExtra(intent);
		intent.putExtra("IK_REQUEST_STAGE", "GUEST_2GARNETIX_STAGE");
		activity.startActivity(intent);
	}

	/**
	 * This starter and the switch, login-switch and bind-email starters leave loggingIn unchanged,
	 * unlike the login, upgrade and guest-to-account ones.
	 */
	public void startRegisterActivity(Activity activity) {
		Logger.logError("startRegisterActivity ===========>");
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		putOrientationExtra(intent);
		intent.putExtra("IK_REQUEST_STAGE", "GARNETIX_REGISTER_STAGE");
		activity.startActivity(intent);
	}

	public void startSwitchActivity(Activity activity, boolean isLoginStage) {
		Logger.logError("startSwitchActivity ===========>");
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		putOrientationExtra(intent);
		intent.putExtra("IK_REQUEST_STAGE", "SWITCH_ACTIVITY");
		intent.putExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", isLoginStage);
		activity.startActivity(intent);
	}

	public void startLoginSwitchActivity(Activity activity) {
		Logger.logError("startLoginSwitchActivity ===========>");
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		putOrientationExtra(intent);
		intent.putExtra("IK_REQUEST_STAGE", "LOGIN_SWITCH_ACTIVITY");
		activity.startActivity(intent);
	}

	public void startBindEmailActivity(Activity activity) {
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		putOrientationExtra(intent);
		intent.putExtra("IK_REQUEST_STAGE", "BINDEMAIL_SINGLE_ACTIVITY");
		activity.startActivity(intent);
	}

	public void setSecondaryActivity(Activity activity) {
		this.secondaryActivityRef=new SoftReference<Activity>(activity);
	}

	public void setActivity(Activity activity) {
		this.activityRef = new SoftReference<Activity>(activity);
	}

	/**
	 * Clears the logging-in flag and drops the main activity reference, so isActive stays false
	 * until another login starts and setActivity is called again. The secondary activity reference
	 * is left in place.
	 */
	public void reset() {
		loggingIn=false;
		if(this.activityRef!= null){
			this.activityRef.clear();
			this.activityRef =null;
		}
	}

	public Activity getActivity() {
		return this.activityRef == null?null:this.activityRef.get();
	}

	public Activity getSecondaryActivity() {
		return this.secondaryActivityRef ==null?null:this.secondaryActivityRef.get();
	}

	/**
	 * The stored third-party login keeps failing: forget it, so that the next login asks again.
	 */
	public void handleRepeatedLoginFailure(Activity activity) {
		GarnetixController.getInstance().getUserInfoManager().saveLoginInfo("", "", "");
		GarnetixController.getInstance().getUserInfoManager().setUserType("");
	}

	public boolean isActive() {
		// True only when a login was started and the activity is still reachable and not
		// finishing. After reset, or once the activity is reclaimed, it returns false.
		return !loggingIn?false:(this.activityRef == null?false:(this.activityRef.get() == null?false:!this.activityRef.get().isFinishing()));
	}
	
	
	/**
	 * 游客登录
	 */
	 public void startGuestLogin(){
		 // 根据配置，检查是否支持Google , 如支持，使用GooglePlay登录
		 ThirdPlatform thirdPlatform = GarnetixController.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
		 Log.e("", "thirdPlatform = " + thirdPlatform);
		 // Falls back to a chooser screen when the GoogleGame platform is absent or Google Play
		 // services are unavailable.
		 if (thirdPlatform != null && thirdPlatform.isSupportGoogle()) {
			 // 使用Google登录，登录失败判断默认的账号是否登录过，未登录过使用自带的账号登录
			 thirdPlatform.requestLogin(new ThirdPlatform.LoginCallback() {

				@Override
				public void onLoginSuccess() {
				}

				@Override
				public void onLoginFailed() {
					 // Google登录失败，判断默认账号是否已登录过，未登录过，使用自带的账号登录
					Log.e("", "onLoginFailed  登录失败 游客登录");
					loginWithStoredAccount();
				}
			});
		}else {
			Log.e("", "不支持Google 游客登录");
			 // 不支持Google , 显示选择Google/Movga登录
			Activity activity = (Activity) GarnetixController.getInstance().getContext();
	        Intent intent = new Intent(activity, OriginalLoginActivity.class);
	        putOrientationExtra(intent);
	        intent.putExtra("IK_REQUEST_STAGE", "CHOOSW_LOGIN_STATE");
	        activity.startActivity(intent);
		}
	}
	
	 /**
	  * 存储的登录
	  */
	public void loginWithStoredAccount(){
		String storedName = GarnetixController.getInstance().getUserInfoManager().getUsername();
		String storedPWD = GarnetixController.getInstance().getUserInfoManager().getPassword();
		// A guest request is set first so the delayed thread has one to connect; the branches
		// below replace it when credentials exist.
		this.loginConnection = new GuestLoginConnection(this);
		GarnetixController.getInstance().runOnMainThread(new ShowLoadingDialogTask(this));
		// There are three cases. If both values are empty, a guest account is created after about
		// one second. If both are set, the login uses them. If exactly one is set, both values are
		// re-read and the stored request still logs in.
		if(TextUtils.isEmpty(storedName) && TextUtils.isEmpty(storedPWD)){
			//创建一个游客帐号
			new DelayedConnectThread(this).start();
		}else if(!TextUtils.isEmpty(storedName) && !TextUtils.isEmpty(storedPWD)){
			 //登录
			this.loginConnection = new StoredLoginConnection(this, storedName, storedPWD);
			this.loginConnection.connect();
		}else{
			//如果其中一个值是空，则重新读取存储的值
			if (TextUtils.isEmpty(storedName) || TextUtils.isEmpty(storedPWD)) {
				storedName = GarnetixController.getInstance().getUserInfoManager().getUsername();
				storedPWD = GarnetixController.getInstance().getUserInfoManager().getPassword();
			}
			//登录
			this.loginConnection = new StoredLoginConnection(this, storedName, storedPWD);
			this.loginConnection.connect();
		}
	}
}
