package com.garnetix.engine.manager.impl;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.network.LoginRequest;

final class StoredLoginConnection extends LoginRequest {
	final LoginManagerImpl manager;
		StoredLoginConnection(LoginManagerImpl manager, String userName, String password){
			super(userName, password);
			this.manager = manager;
		}
		
		@Override
		protected void onLoginSuccess(final String userId,
				final String nickname, final String username, final String email,
				final String password, final String token, final String extra) {
			GarnetixController.getInstance().bindAccount(userId, nickname, username, email, password,
					token,extra);
			GarnetixController.getInstance().setAutoLogin(false);
			GarnetixController.getInstance().runOnMainThread(new StoredLoginRunnable(this, userId, nickname, username, email, password, token, extra));
			if(manager.loadingDialog!=null && manager.loadingDialog.isShowing()){
				manager.loadingDialog.dismiss();
			}
		}
		
		@Override
		protected void onLoginFailed(int resultCode, String error) {
			GarnetixController.getInstance().showToastMessage(error);
			if(manager.loadingDialog!=null && manager.loadingDialog.isShowing()){
				manager.loadingDialog.dismiss();
			}
		}

		
	
}
