/*
 * Shows the credentials of a just-registered account and lets the user log in with them straight
 * away. onStart copies username, password and an optional email from the fragment arguments into
 * fields and into the message text. The login button later sends those fields in a LoginRequest.
 * On success it binds and saves the account, then closes the activity without posting cancel
 * events.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.AccountController;
import com.garnetix.network.LoginRequest;
import com.garnetix.utils.GarnetixString;
import com.garnetix.utils.UserDao;

/**
 * 注册成功
 */
public class RegisterSuccessStage extends Stage {
	private TextView messageView;
	/**绑定提示*/
	private TextView bindHintView;
	private String email;
	/**
	 * Taken from the controller in onCreateView and used in the login success callback to persist
	 * the account.
	 */
	UserDao accountHelper;
	String username;
	String password;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.garnetix_fragment_register_success, null);
		view.findViewById(R.id.registersuccess_loginnow_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 * 注册成功之后，直接立刻登录
				 */
                new LoginRequest(username,password){

                    @Override
                    protected void onLoginFailed(int code, String message) {
                    	RegisterSuccessStage.this.showError(message);
                    }

                    @Override
                    protected void onLoginSuccess(final String uid, final String nickname ,final String user, final String mail, final String pwd, final String token, String user_flag) {
                    	GarnetixController.getInstance().bindAccount(uid, nickname ,user, mail, pwd, token, user_flag);

                    	// The new credentials are also stored as the tourist login, and auto-login
                    	// is switched off.
                    	GarnetixController.getInstance().saveTouristLogin(user, pwd);
                        GarnetixController.getInstance().setAutoLogin(false);

						// The user record is saved on the main thread, stamped with the current
						// time; finishStage below runs at once without waiting for that save.
						GarnetixController.getInstance().runOnMainThread(new Runnable() {
						
							@Override
							public void run() {
								long time = System.currentTimeMillis();
								accountHelper.saveUser(uid,nickname,user,mail,pwd,token, time, 1);
								
							}
						});
                    	// false means no cancel events are posted, so listeners do not see the
                    	// completed login as cancelled.
                    	RegisterSuccessStage.this.finishStage(false);
                    }
                }.connect();
			}
		});
		messageView = (TextView) view.findViewById(R.id.registersuccess_message);
		bindHintView = (TextView)view.findViewById(R.id.garnetix_register_bind_text);
		accountHelper = GarnetixController.getInstance().getUserDao();
		return view;
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		Bundle args = getArguments();
		if(args != null) {
			username = args.getString("username");
			password = args.getString("password");
			email = args.getString("email");
			StringBuilder builder = new StringBuilder();
			builder.append(GarnetixString.username_hint).append(" : ").append(username).append("\r\n");
			builder.append(GarnetixString.password_hint).append(" : ").append(password).append("\r\n");
			// The email line is added only when an address was given; each line ends in CRLF,
			// giving two or three "hint : value" lines.
			if(AccountController.isNotEmpty(email)) {
				builder.append(GarnetixString.email_hint).append(" : ").append(email).append("\r\n");
			}
			messageView.setText(builder.toString());
			// The bind hint is visible only while the controller's isRegister flag is set.
			if(GarnetixController.isRegister) {
				bindHintView.setVisibility(View.VISIBLE);
	    	}else {
	    		bindHintView.setVisibility(View.GONE);
	    	}
		}
	}

	@Override
	protected final void onConfirm() {
		// Unlike the log-in-now path, confirming closes with clearCache true, which posts login
		// and upgrade cancel events.
		finishStage(true);
	}
}
