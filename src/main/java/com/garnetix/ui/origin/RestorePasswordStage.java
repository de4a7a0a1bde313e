/*
 * Collects an email address, checks it and sends a PasswordResetRequest, with a way back to
 * whichever stage was set as previous. The confirm button builds the request with this stage as
 * owner. Results therefore return here through showError, or through the activity's
 * restore-success view. The return button and onConfirm both show previousStage, which
 * setPreviousStage must have set first.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnetix.R;
import com.garnetix.ui.views.InputFieldHelper;

/**
 * 找回密码。
 */
public class RestorePasswordStage extends Stage {

	InputFieldHelper usernameInput;
	
	/**
	 * Held locally, overriding the base class lookup that reads the field from the activity.
	 */
	private Stage previousStage;
	
	
	public final void setPreviousStage(Stage previousStage) {
		this.previousStage = previousStage;
	}

	@Override
	public final Stage getPreviousStage() {
		return previousStage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.garnetix_fragment_restore_password, null);
		view.findViewById(R.id.restorepassword_sure_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String email = usernameInput.getText().toString();
				if(validateEmail(email)) {
					// The same text is passed as username and email; it becomes the request's
					// email parameter and is kept for the success screen.
					new PasswordResetRequest(RestorePasswordStage.this, email,email).connect();
				}
				else {
					// By this point validateEmail has already shown a toast and asked the activity
					// for the login stage.
					usernameInput.flashErrorIcon();
				}
			}
		});
		view.findViewById(R.id.restorepassword_return_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((OriginalLoginActivity)getActivity()).showStage(previousStage, false);
			}
		});
		
		usernameInput = new InputFieldHelper(
				(EditText)view.findViewById(R.id.restorepassword_username_edittext),
				(ImageView)view.findViewById(R.id.restorepassword_username_clear),
				(ImageView)view.findViewById(R.id.restorepassword_username_alert));
		return view;
	}
	
	@Override
	protected final void onConfirm() {
		((OriginalLoginActivity)getActivity()).showStage(previousStage, false);
	}
	
}
