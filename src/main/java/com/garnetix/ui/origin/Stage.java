/*
 * Base fragment for the steps of the login activity, providing shared navigation, closing and
 * input checks. Subclasses override onConfirm and may override getPreviousStage. finishStage can
 * post cancel events, then dismisses progress and finishes the activity. Each of the three
 * validators does a blank check, then a whole-string pattern match, and sends any failure through
 * showError, which shows a toast and returns to the login stage.
 */
package com.garnetix.ui.origin;

import android.support.v4.app.Fragment;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.utils.GarnetixString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Stage extends Fragment {
	
	protected void onConfirm() {
	    
    }
	
	protected final void backToLogin() {
		if(getActivity() != null) {
			((OriginalLoginActivity)getActivity()).showLoginStage();
		}
	}
	
	protected Stage getPreviousStage() {
		return ((OriginalLoginActivity)getActivity()).previousStage;
	}
	
	/**
	 * With clearCache true, cancel events are posted for both login and upgrade, so listeners
	 * treat the flow as abandoned.
	 */
	protected final void finishStage(boolean clearCache) {
		if(clearCache) {
			GarnetixController.getInstance().getEventBus().post(new UserLoginEvent(UserLoginEvent.USER_CANCEL, null));
			GarnetixController.getInstance().getEventBus().post(new UserUpgradeEvent(UserUpgradeEvent.USER_CANCEL, null));
		}
		GarnetixController.getInstance().requestDismissProgress();
		if(getActivity() != null) {
			getActivity().finish();
		}
	}
	
	protected final boolean validateUsername(String username) {
		String message = null;
		// Whitespace-only input counts as blank.
		if(username == null || username.trim().equals("")) {
			message = GarnetixString.username_blank;
		}
		else {
			// Allows 5 to 30 ASCII letters or digits: "abc12" passes, while "abcd" and "abc_12"
			// fail.
			Pattern p = Pattern.compile("[0-9a-zA-Z]{5,30}");
			Matcher m =p.matcher(username);
			if(!m.matches()) {
				message = GarnetixString.username_format_incorrect;
			}
		}
		
		if(message != null) {
			showError(message);
			return false;
		}
		else {
			return true;
		}
	}
	
	protected final boolean validatePassword(String password) {
		String message = null;
		if(password == null || password.trim().equals("")) {
			message = GarnetixString.password_blank;
		}
		else {
			// Same rule as usernames, but up to 32 characters.
			Pattern p = Pattern.compile("[0-9a-zA-Z]{5,32}");
			Matcher m = p.matcher(password);
			if(!m.matches()) {
				message = GarnetixString.password_format_incorrect;
			}
		}
		
		if(message != null) {
			showError(message);
			return false;
		}
		else {
			return true;
		}
	}
	
	protected final boolean validateEmail(String email) {
		String message = null;
		if(email == null || email.trim().equals("")) {
			message = GarnetixString.email_blank;
		}
		else {
			Pattern p = Pattern.compile("^([\\w\\-])+(\\.[\\w\\-]+)*@([\\w\\-])+((\\.[\\w\\-]+)+)$");
			Matcher m =p.matcher(email);
			if(!m.matches()) {
				message = GarnetixString.email_format_incorrect;
			}
		}
		
		if(message != null) {
			showError(message);
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Every validation failure also moves back to the login stage, not only shows the toast.
	 */
	public final void showError(String message) {
		GarnetixController.getInstance().showToastMessage(message);
		backToLogin();
	}

	public void onRefresh() { }
	
}
