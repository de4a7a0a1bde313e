/*
 * Binds an email to an account named by the username and password typed on the same screen, not by
 * the signed-in user. Confirm checks the three fields in order and sends the request only when all
 * of them pass. On success the email is saved on the controller, and the username, password and
 * email go to OriginalLoginActivity.onEmailBound. The optional parent stage decides where leaving
 * goes: with none, the return button shows a close icon and finishes the activity; otherwise it
 * shows the parent again.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.network.BindEmailRequest;
import com.garnetix.ui.views.InputFieldHelper;

public class BindTwoEmailStage extends Stage {
	InputFieldHelper usernameField;
	InputFieldHelper passwordField;
	InputFieldHelper emailField;
	/**
	 * Starts true, so the password field is created in password input mode.
	 */
	private Boolean passwordMasked = Boolean.valueOf(true);
	private Stage parentStage;
	
	/**
	 * Must be set before the view is created, since onCreateView reads parentStage once to choose
	 * the return icon.
	 */
	public final void setParentStage(Stage stage) {
		parentStage = stage;
	}
	
	@Override
	public final Stage getPreviousStage() {
		return parentStage;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.garnetix_fragment_bind_email, null);
		
		EditText usernameEdit = (EditText) view.findViewById(R.id.bindemail_username_edittext);
		ImageView usernameClear = (ImageView) view.findViewById(R.id.bindemail_username_clear);
		ImageView usernameAlert = (ImageView) view.findViewById(R.id.bindemail_username_alert);
		usernameField = new InputFieldHelper(usernameEdit, usernameClear, usernameAlert);
		
		EditText passwordEdit = (EditText) view.findViewById(R.id.bindemail_password_edittext);
		ImageView passwordClear = (ImageView) view.findViewById(R.id.bindemail_password_clear);
		ImageView passwordAlert = (ImageView) view.findViewById(R.id.bindemail_password_alert);
		passwordField = new InputFieldHelper(passwordEdit, passwordClear, passwordAlert);
		
		EditText emailEdit = (EditText) view.findViewById(R.id.bindemail_email_edittext);
		ImageView emailClear = (ImageView) view.findViewById(R.id.bindemail_email_clear);
		ImageView emailAlert = (ImageView) view.findViewById(R.id.bindemail_email_alert);
		emailField = new InputFieldHelper(emailEdit, emailClear, emailAlert);
		
		View sureBtn = view.findViewById(R.id.bindemail_sure_btn);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String username = usernameField.getText().toString();
				final String password = passwordField.getText().toString();
				final String email = emailField.getText().toString();
				
				// Only the first failing field flashes; a bad username together with a bad email
				// flashes just the username.
				if (!validateUsername(username)) {
					usernameField.flashErrorIcon();
					return;
				}
				
				if (!validatePassword(password)) {
					passwordField.flashErrorIcon();
					return;
				}
				
				if (!validateEmail(email)) {
					emailField.flashErrorIcon();
					return;
				}

				// The user id, token and stage-type slots are null here, unlike BindEmailStage,
				// which sends the current user's id and token.
				new BindEmailRequest(username, password, email, null, null, null) {
					@Override
					protected void onBindEmailSuccess(String email) {
						GarnetixController.getInstance().setEmail(email);
						Bundle args = new Bundle();
						args.putString("username", username);
						args.putString("password", password);
						args.putString("email", email);
						((OriginalLoginActivity) getActivity()).onEmailBound(args);
					}
					
					@Override
					protected void onBindEmailFailed(String errMsg) {
						showError(errMsg);
					}
				}.connect();
			}
		});
		
		ImageView returnBtn = (ImageView) view.findViewById(R.id.bindemail_return_btn);
		if (parentStage == null) {
			returnBtn.setImageResource(R.drawable.garnetix_close_btn);
		}
		
		final Stage stage = this;
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stage.onConfirm();
			}
		});
		
		if (passwordMasked.booleanValue()) {
			// The text class combined with the password variation hides the typed characters.
			passwordField.setInputMode(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		return view;
	}

	@Override
	protected final void onConfirm() {
		// The same null check that chose the close icon decides between leaving the activity and
		// returning to the parent.
		if (parentStage == null) {
			((OriginalLoginActivity) getActivity()).finish();
		} else {
			((OriginalLoginActivity) getActivity()).showStage(parentStage, false);
		}
	}
}
