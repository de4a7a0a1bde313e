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
		protected void onGuestLoginSuccess(final String userId,
				final String nickname, final String username, final String email,
				final String password, final String token, final String extra) {
			Log.e("", "游客登录成功，请求回调");
			GarnetixController.getInstance().bindAccount(userId, nickname, username, email, password,token,extra);
			GarnetixController.getInstance().setAutoLogin(false);
			GarnetixController.getInstance().runOnMainThread(new Runnable() {

				@Override
				public void run() {
					manager.userDao=GarnetixController.getInstance().getUserDao();
					long now = System.currentTimeMillis();
					manager.userDao.saveUser(userId, nickname, username, email,password, token, now, 1);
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
