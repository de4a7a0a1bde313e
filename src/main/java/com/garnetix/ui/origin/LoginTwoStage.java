/*
 * Builds a second variant of the login screen that always uses the standard layout and recognises
 * only one previous stage. Coming from the choose-login stage it shows a return button; from
 * anywhere else it shows a close button. Like LoginStage, it checks the fields and starts a
 * request, here LoginTwoStageRequest. It lists enabled third-party platforms as icons whose clicks
 * reach the activity through LoginTwoThirdPlatformListener. setPreviousStage must be given a
 * non-null stage before the view is created, because onCreateView calls toString on it.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.ui.views.InputFieldHelper;
import com.garnetix.utils.UserDao;

import java.util.List;

public class LoginTwoStage extends Stage {
	private ImageView returnButton;
	private ImageView closeButton;
	private InputFieldHelper passwordField;
	private Stage previousStage;
	/**
	 * Used by LoginTwoStageRequest to save the user after a successful login; it stays null until
	 * onCreateView has run.
	 */
	UserDao accountStore;

	public final void setPreviousStage(Stage stage) {
		previousStage = stage;
	}

	@Override
	public final Stage getPreviousStage() {
		return previousStage;
	}

	private InputFieldHelper usernameField;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.garnetix_fragment_login, null);
		this.returnButton = ((ImageView)view.findViewById(R.id.login_stage_return_btn));
		this.closeButton = ((ImageView)view.findViewById(R.id.login_stage_close_btn));
		
		

		// The previous stage is identified by the text of its toString.
		if ((this.previousStage.toString().contains("ChooseLoginStage"))) {
			this.returnButton.setVisibility(View.VISIBLE);
			this.closeButton.setVisibility(View.GONE);
			this.returnButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((OriginalLoginActivity)LoginTwoStage.this.getActivity()).showChooseLoginStage();
				}
			});
		} else {
			this.returnButton.setVisibility(View.GONE);
			this.closeButton.setVisibility(View.VISIBLE);
			this.closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginTwoStage.this.finishStage(true);
				}
			});
		}

		// Checks the username first, then the password. At the first failure, only that field's
		// error icon flashes and no request is made.
		view.findViewById(R.id.login_login_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = usernameField.getText().toString();
				String password = passwordField.getText().toString();
				if (!LoginTwoStage.this.validateUsername(username)) {
					usernameField.flashErrorIcon();
					return;
				}
				if (!validatePassword(password)) {
					passwordField.flashErrorIcon();
					return;
				}
				new LoginTwoStageRequest(LoginTwoStage.this, username, password).connect();
			}
		});
		view.findViewById(R.id.login_to_register_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((OriginalLoginActivity)LoginTwoStage.this.getActivity()).showRegisterStage();
			}
		});
		view.findViewById(R.id.login_to_bindemail_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((OriginalLoginActivity)LoginTwoStage.this.getActivity()).showBindEmailStage();
			}
		});
		view.findViewById(R.id.login_to_restorepassword_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((OriginalLoginActivity)LoginTwoStage.this.getActivity()).showRestorePasswordStage();
			}
		});

		this.usernameField = new InputFieldHelper((EditText)view.findViewById(R.id.login_username_edittext), 
				((ImageView)view.findViewById(R.id.login_username_clear)),
				((ImageView)view.findViewById(R.id.login_username_alert)));
		this.passwordField = new InputFieldHelper((EditText)view.findViewById(R.id.login_password_edittext), 
				((ImageView)view.findViewById(R.id.login_password_visible)),
				((ImageView)view.findViewById(R.id.login_password_alert)));
		this.passwordField.setInputMode(129);

		// Google support defaults to false, so when no GoogleGame platform is registered, both
		// Google icons are left out. The value is read once, before the loop, and applies to every
		// entry.
		boolean googleSupported = false;
		ThirdPlatform tp = GarnetixController.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
		if (tp != null) {
			googleSupported = tp.isSupportGoogle();
		}
		List platformNames = GarnetixController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
		LinearLayout platformLayout = (LinearLayout)view.findViewById(R.id.login_tplogin_layout);
		// When no platform is enabled, the platform row and its divider are hidden.
		if (platformNames.size() != 0) {
			for (int i = 0; i < platformNames.size(); i++) {
				String name = (String)platformNames.get(i);
				tp = GarnetixController.getInstance().getThirdPlatformManager().getThirdPlatformByName(name);
				ImageView loginView = new ImageView(view.getContext());
				loginView.setImageResource(tp.getIconResource());

				int iconSize = (int)view.getContext().getResources().getDimension(R.dimen.garnetix_layout_value_40);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
				// Every icon after the first gets a left margin of layout_value_12, which spaces
				// the icons along the row.
				if (i > 0) {
					params.leftMargin = ((int)view.getContext().getResources().getDimension(R.dimen.garnetix_layout_value_12));
				}
				loginView.setLayoutParams(params);
				loginView.setOnClickListener(new LoginTwoThirdPlatformListener(this, name));
				// Leaves out the GoogleGame and GooglePlus entries, compared ignoring case, unless
				// Google support was found above.
				if ((!googleSupported) && ((name.equalsIgnoreCase("GoogleGame")) || (name.equalsIgnoreCase("GooglePlus")))){
					continue;
				}
				else
					platformLayout.addView(loginView);
			}
		} else {
			platformLayout.setVisibility(View.GONE);
			view.findViewById(R.id.login_tplogin_divider).setVisibility(View.GONE);
		}

	    // Records the last stage under the same name that LoginStage uses, so both variants are
	    // reported alike.
	    GarnetixController.getInstance().setLastStage("LoginStage");
	    this.accountStore = GarnetixController.getInstance().getUserDao();
		return view;
	}

	/**
	 * Confirm always finishes the stage with true, whereas LoginStage routes by its previous
	 * stage.
	 */
	@Override
	protected final void onConfirm() {
		finishStage(true);
	}

}
