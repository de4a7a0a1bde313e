/*
 * Handles the result of a login with a saved username and password. On success it binds the
 * account and disables auto-login. It then posts a StoredLoginRunnable to the main thread to bind
 * again, record the guest login and save the user, and closes the loading dialog. On failure it
 * shows the error as a toast and closes the dialog.
 */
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
		protected void onLoginSuccess(final String username,
				final String password, final String userId, final String displayName,
				final String loginToken, final String userType, final String extraData) {
			GarnetixController.getInstance().bindAccount(username, password, userId, displayName, loginToken,
					userType,extraData);
			GarnetixController.getInstance().setAutoLogin(false);
			GarnetixController.getInstance().runOnMainThread(new StoredLoginRunnable(this, username, password, userId, displayName, loginToken, userType, extraData));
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
