/*
 * Carries a successful stored login's account fields to the main thread. There it binds the
 * account again, records the user ID and token with saveTouristLogin and turns auto-login off. It
 * then posts one more main-thread task that fetches the DAO from the controller, stores it on the
 * connection's manager and saves the user with the current time and a final argument of 1.
 */
package com.garnetix.engine.manager.impl;

import com.garnetix.engine.controller.GarnetixController;

final class StoredLoginRunnable implements Runnable{
	/**
	 * Kept only to reach the login manager's userDao field.
	 */
	final StoredLoginConnection connection;
	private final String userType;
	private final String username;
	private final String loginToken;
	private final String password;
	private final String userId;
	private final String displayName;
	private final String extraData;
		StoredLoginRunnable(StoredLoginConnection loginConnection,
				final String username,
				final String password, final String userId, final String displayName,
				final String loginToken, final String userType, final String extraData) {
			connection=loginConnection;
			this.username = username;
			this.password = password;
			this.userId = userId;
			this.displayName = displayName;
			this.loginToken = loginToken;
			this.userType = userType;
			this.extraData = extraData;
		}
		public final void run() {
			GarnetixController.getInstance().bindAccount(username, password, userId, displayName,
					loginToken, userType, extraData);
			GarnetixController.getInstance().saveTouristLogin(userId, loginToken);
			GarnetixController.getInstance().setAutoLogin(false);
			GarnetixController.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					connection.manager.userDao = GarnetixController.getInstance().getUserDao();
					long now = System.currentTimeMillis();
					connection.manager.userDao.saveUser(username, password, userId, displayName, loginToken, userType, now, 1);
				}
		    });
		}
		
	
}
