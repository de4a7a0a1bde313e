package com.garnetix.engine.manager.impl;

import com.garnetix.engine.controller.GarnetixController;

final class StoredLoginRunnable implements Runnable{
	final StoredLoginConnection connection;
	private final String token;
	private final String userId;
	private final String password;
	private final String nickname;
	private final String username;
	private final String email;
	private final String extra;
		StoredLoginRunnable(StoredLoginConnection loginConnection,
				final String userId,
				final String nickname, final String username, final String email,
				final String password, final String token, final String extra) {
			connection=loginConnection;
			this.userId = userId;
			this.nickname = nickname;
			this.username = username;
			this.email = email;
			this.password = password;
			this.token = token;
			this.extra = extra;
		}
		public final void run() {
			GarnetixController.getInstance().bindAccount(userId, nickname, username, email,
					password, token, extra);
			GarnetixController.getInstance().saveTouristLogin(username, password);
			GarnetixController.getInstance().setAutoLogin(false);
			GarnetixController.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					connection.manager.userDao = GarnetixController.getInstance().getUserDao();
					long now = System.currentTimeMillis();
					connection.manager.userDao.saveUser(userId, nickname, username, email, password, token, now, 1);
				}
		    });
		}
		
	
}
