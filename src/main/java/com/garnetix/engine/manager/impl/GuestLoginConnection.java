/*
 * Handles the result of a guest-account login request made for the login manager. On success it
 * binds the returned account in the controller and turns auto-login off. Then, on the main thread,
 * it saves the user through the controller's DAO and closes the loading dialog. On failure it
 * shows the error as a toast and closes the dialog.
 */
package com.garnetix.engine.manager.impl;

import android.util.Log;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.network.GuestLoginRequest;

final class GuestLoginConnection extends GuestLoginRequest{
	final LoginManagerImpl manager;
		GuestLoginConnection(LoginManagerImpl manager) {
			super();
			this.manager=manager;
		}
		
		@Override
		protected void onGuestLoginSuccess(final String username,
				final String password, final String userId, final String displayName,
				final String loginToken, final String userType, final String extraData) {
			Log.e("", "游客登录成功，请求回调");
			GarnetixController.getInstance().bindAccount(username, password, userId, displayName, loginToken,userType,extraData);
			GarnetixController.getInstance().setAutoLogin(false);
			GarnetixController.getInstance().runOnMainThread(new Runnable() {

				@Override
				public void run() {
					// The DAO is fetched from the controller at save time and kept on the manager.
					manager.userDao=GarnetixController.getInstance().getUserDao();
					long now = System.currentTimeMillis();
					manager.userDao.saveUser(username, password, userId, displayName,loginToken, userType, now, 1);
				    if(manager.loadingDialog != null && manager.loadingDialog.isShowing()){
					    manager.loadingDialog.dismiss();
				    }
				}
			});
		}
		
		@Override
		protected void onGuestLoginFailed(String error) {
			GarnetixController.getInstance().showToastMessage(error);
			if(manager.loadingDialog!=null && manager.loadingDialog.isShowing()){
				manager.loadingDialog.dismiss();
			}
		}

		
	
}
