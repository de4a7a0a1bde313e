/*
 * Collects one email address and sends a bind request for the signed-in account, passing its user
 * id, the account token and stage type "1"; the user id is null when nobody is signed in. A bad
 * address only flashes the field's error icon. On success the email is stored on the controller
 * and passed in a Bundle to the hosting OriginalLoginActivity, and on failure the server message
 * is shown. The return button closes the whole activity.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.entity.User;
import com.garnetix.network.BindEmailRequest;
import com.garnetix.ui.views.InputFieldHelper;

public class BindEmailStage extends Stage {
	private InputFieldHelper inputField;
	/**
	 * Passed as the request's stage-type argument and not changed in this class.
	 */
	private String stageType = "1";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Stage stage = this;
		
		View view = inflater.inflate(R.layout.garnetix_fragment_bind_email_single, null);

		EditText editText = (EditText) view.findViewById(R.id.bindemail_edittext);
		ImageView current = (ImageView) view.findViewById(R.id.bindemail_email_clear);
		ImageView alert = (ImageView) view.findViewById(R.id.bindemail_email_alert);
		inputField = new InputFieldHelper(editText, current, alert);

		Button completeBtn = (Button) view.findViewById(R.id.bindemail_sure_btn);
		completeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String email = inputField.getText().toString();
				// A failed check returns before any request is made.
				if (!validateEmail(email)) {
					inputField.flashErrorIcon();
					return;
				}
				
				String userId = null;
				User user = GarnetixController.getInstance().getAccountController().currentUser;
				if (user != null) {
					userId = user.getUserId();
				}
				String token = GarnetixController.getInstance().getAccountController().token;
				
				new BindEmailRequest(null, null, email, stageType, userId, token) {
					@Override
					protected void onBindEmailSuccess(String email) {
						GarnetixController.getInstance().setEmail(email);
						// The "email" key matches what BindEmailSuccessStage reads in onStart.
						Bundle args = new Bundle();
						args.putString("email", email);
						((OriginalLoginActivity) stage.getActivity()).onEmailBound(args);
					}
					
					@Override
					protected void onBindEmailFailed(String errMsg) {
						showError(errMsg);
					}
				}.connect();
			}
		});
		
		View returnBtn = view.findViewById(R.id.bindemail_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stage.onConfirm();
			}
		});
		return view;
	}

	/**
	 * Assumes the host is OriginalLoginActivity; the cast fails under any other activity.
	 */
	@Override
	protected final void onConfirm() {
		((OriginalLoginActivity) getActivity()).finish();
	}
}
