/*
 * Shows the email that was just bound, read from the "email" argument when the stage starts. Its
 * confirm button posts three events in order: a user-cancel login event, a pre-login success, then
 * a bind-email success with an empty string. It then finishes the stage.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.BindEmailEvent;
import com.garnetix.event.PreLoginEvent;
import com.garnetix.event.UserLoginEvent;

public class BindEmailSuccessStage extends Stage {
	private TextView messageView;
	private String email;
	
	public BindEmailSuccessStage() {
		new BindEmailStage();
		new Bundle();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Stage stage = this;
		View view = inflater.inflate(R.layout.garnetix_fragment_bind_email_success, null);
		View completeBtn = view.findViewById(R.id.bindemailsuccess_sure_btn);
		completeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GarnetixController.getInstance().getEventBus().post(new UserLoginEvent(UserLoginEvent.USER_CANCEL, null));
				GarnetixController.getInstance().getEventBus().post(new PreLoginEvent(PreLoginEvent.SUCCESS, null));
				GarnetixController.getInstance().getEventBus().post(new BindEmailEvent(BindEmailEvent.SUCCESS, ""));
				stage.onConfirm();
			}
		});
		messageView = (TextView) view.findViewById(R.id.bindemailsuccess_message);
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// messageView must already have been set by onCreateView; without arguments the message
		// keeps the layout's text.
		Bundle args = getArguments();
		if (args != null) {
			email = args.getString("email");
			messageView.setText(email);
		}
	}

	@Override
	protected final void onConfirm() {
		finishStage(true);
	}
}
