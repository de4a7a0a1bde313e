/*
 * Carries only the registered User; there is no result code to check.
 */
package com.garnetix.event;

import com.garnetix.entity.User;

/**
 * 帐号注册成功
 */

public final class UserRegisterEvent implements Event {

	private User user;

	public UserRegisterEvent(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}
}
