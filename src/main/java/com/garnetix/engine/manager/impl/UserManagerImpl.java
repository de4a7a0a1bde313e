/*
 * Implements the user-session hooks of AbstractUserManager, delegating screens to the login
 * manager and session data to the account controller and user info manager. A user switch is
 * refused while the login manager reports active. Logout clears the current user, posts a
 * UserLogoutEvent, wipes stored login info and logs out of each enabled third-party platform. Fast
 * login chooses automatic login when a user type is stored and guest login otherwise.
 */
package com.garnetix.engine.manager.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.AccountController;
import com.garnetix.engine.manager.AbstractUserManager;
import com.garnetix.entity.User;
import com.garnetix.event.UserLogoutEvent;
import com.garnetix.event.handler.SwitchUserHandler;
import com.garnetix.utils.Logger;

import java.util.List;

public class UserManagerImpl extends AbstractUserManager {

	@Override
	public void requestSwitchUser(Activity activity,
			SwitchUserHandler switchUserHandler, boolean quitGame) {
		//登陆界面被锁时不允许切换用户
		if(!GarnetixController.getInstance().getLoginManager().isActive()){
			// Otherwise the call returns without passing anything to the base class.
			super.requestSwitchUser(activity, switchUserHandler, quitGame);
		}
	}

	@Override
    protected void doLogin() {
        GarnetixController.getInstance().getLoginManager().startLoginActivity(getActivityContext());
    }

	@Override
    protected void doLogout() {
        AccountController accountController = GarnetixController.getInstance().getAccountController();
        // Both branches go on to clear saved login info and log out of the platforms, so logout
        // also resets state when nobody is signed in. SUCCESS carries the user that was just
        // removed.
        if (accountController.currentUser != null) {
            User user = accountController.currentUser;
            accountController.currentUser = null;
            GarnetixController.getInstance().getEventBus().post(new UserLogoutEvent(UserLogoutEvent.SUCCESS, user));
        } else {
            GarnetixController.getInstance().getEventBus().post(new UserLogoutEvent(UserLogoutEvent.USER_NOT_LOGIN, null));
        }
    	GarnetixController.getInstance().getUserInfoManager().saveLoginInfo("","","");
    	//注销所有已启用的第三方平台账号
        List<String> names = GarnetixController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
        for(int i=0; i<names.size(); i++) {
            String name = names.get(i);
            GarnetixController.getInstance().getThirdPlatformManager().getThirdPlatformByName(name).requestLogout();
        }
    }

	@Override
	protected void doSwitchUser(boolean quitGame) {
		GarnetixController.getInstance().getUserInfoManager().setSwitchUserTag("playgame");	//加唯一标识符，判定是否为游戏切换用户
        GarnetixController.getInstance().getLoginManager().startSwitchActivity(getActivityContext(),quitGame);
	}
	
    @Override
	protected void doLoginSwitchUser(){
    	GarnetixController.getInstance().getUserInfoManager().setSwitchUserTag("playgame");	//加唯一标识符，判定是否为游戏切换用户
        GarnetixController.getInstance().getLoginManager().startLoginSwitchActivity(getActivityContext()); 
    }

	@Override
	protected void doFastLogin() {		
		//获取用户类型,优先自动登录      
	      GarnetixController.getInstance().getUserInfoManager().setAutoLoginFirst(true);
	      String usertype=GarnetixController.getInstance().getUserInfoManager().getUserType();
	      Logger.logDebug("usertype---->"+usertype);
	      //如果有类型,自动登录
	      if (!TextUtils.isEmpty(usertype)){
	    	  requestAutoLogin();
	      }else{
	    	  //没有类型,显示身份
	    	GarnetixController.getInstance().getUserInfoManager().setShowIdentify(true);
	    	GarnetixController.getInstance().getLoginManager().startGuestLogin();
	      }
	}

}
