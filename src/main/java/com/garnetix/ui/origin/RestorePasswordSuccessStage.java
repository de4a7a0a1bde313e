/*
 * Tells the user a reset was requested and shows the address passed in the "email" argument.
 * onStart copies that argument into the message view created in onCreateView. The confirm button
 * posts a user-cancel login event and then closes the activity through onConfirm.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.UserLoginEvent;

/**
 * 找回密码成功后的提示。
 */
public class RestorePasswordSuccessStage extends Stage {
	
	private TextView messageView;
	private String email;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.garnetix_fragment_restore_password_success, null);
		view.findViewById(R.id.restorepasswordsuccess_sure_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Posted here because finishStage(false) posts no events, so only the login cancel
				// is sent and the upgrade cancel is not.
				GarnetixController.getInstance().getEventBus().post(new UserLoginEvent(UserLoginEvent.USER_CANCEL, null));
				RestorePasswordSuccessStage.this.onConfirm();		
			}
		});
		messageView = (TextView) view.findViewById(R.id.restorepasswordsuccess_message);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Bundle args = getArguments();
		if(args != null) {
			email = args.getString("email");
			messageView.setText(email);
		}
	}
	
	@Override
	protected final void onConfirm() {
		finishStage(false);
	}

}
