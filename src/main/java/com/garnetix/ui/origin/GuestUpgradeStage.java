package com.garnetix.ui.origin;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.ui.views.CheckableIconToggle;
import com.garnetix.ui.views.InputFieldHelper;
import com.garnetix.utils.UserDao;

/**
 * Form that upgrades a guest account with a username, password and email.
 */
public class GuestUpgradeStage extends Stage {

	private Stage returnStage;

	InputFieldHelper usernameField;
	InputFieldHelper passwordField;
	InputFieldHelper emailField;

	private CheckableIconToggle showPasswordToggle;
	private CheckableIconToggle rulesCheckbox;
	private TextView rulesLink;
	boolean agreedToRules;

	/**
	 * Starts true, so the password field opens masked.
	 */
	private boolean passwordHidden = true;

	UserDao loginTracker;
	/**
	 * Set before the view is created. It picks the close icon, the email hint and what the return
	 * button does.
	 */
	private Boolean fromLoginStage = false;

	@Override
	public final Stage getPreviousStage() {
		return returnStage;
	}

	public final void setFromLoginStage(Boolean fromLoginStage) {
		this.fromLoginStage = fromLoginStage;
	}

	public final void setReturnStage(Stage returnStage) {
		this.returnStage = returnStage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.garnetix_fragment_guest_upgrade,
				null);

		// Fetched here because the upgrade callback uses it to replace the guest record.
		loginTracker = GarnetixController.getInstance().getUserDao();

		view.findViewById(R.id.guest_upgrade_upgrade_btn).setOnClickListener(
				new GuestUpgradeStage$1(this));

		// The toggle starts from the current agreedToRules, so a recreated view keeps the choice.
		rulesCheckbox = new CheckableIconToggle(
				view.findViewById(R.id.guest_upgrade_rules_layout),
				(ImageView) view
						.findViewById(R.id.guest_upgrade_rules_checkbox),
				agreedToRules);
		rulesCheckbox
				.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							GuestUpgradeStage.this.agreedToRules = true;
						} else {
							GuestUpgradeStage.this.agreedToRules = false;
						}
					}
				});

		final GuestUpgradeStage stage = this;
		ImageView returnBtn = (ImageView) view
				.findViewById(R.id.guest_upgrade_return_btn);

		if (fromLoginStage) {
			returnBtn.setImageResource(R.drawable.garnetix_close_btn);
		}
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// From the login stage, the button just finishes the stage. Otherwise onConfirm
				// hands control back.
				if (stage.fromLoginStage) {
					stage.finishStage(true);
				} else {
					stage.onConfirm();
				}
			}
		});

		rulesLink = (TextView) view
				.findViewById(R.id.guest_upgrade_rules_tv);
		rulesLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		rulesLink.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((OriginalLoginActivity) stage.getActivity())
								.showAgreement();
					}
				});

		usernameField = new InputFieldHelper(
				(EditText) view
						.findViewById(R.id.guest_upgrade_username_edittext),
				(ImageView) view
						.findViewById(R.id.guest_upgrade_username_clear),
				(ImageView) view
						.findViewById(R.id.guest_upgrade_username_alert));

		passwordField = new InputFieldHelper(
				(EditText) view
						.findViewById(R.id.guest_upgrade_password_edittext),
				(ImageView) view
						.findViewById(R.id.guest_upgrade_password_clear),
				(ImageView) view
						.findViewById(R.id.guest_upgrade_password_alert));

		EditText emailEditText = (EditText) view
				.findViewById(R.id.guest_upgrade_email_edittext);
		emailField = new InputFieldHelper(emailEditText,
				(ImageView) view.findViewById(R.id.guest_upgrade_email_clear),
				(ImageView) view.findViewById(R.id.guest_upgrade_email_alert));

		if (fromLoginStage) {
			emailEditText.setHint(R.string.garnetix_email_hint);
		}

		if (passwordHidden) {
			// Mode 129 is used while the password is masked and 144 while it is shown.
			passwordField.setInputMode(129);
		}

		showPasswordToggle = new CheckableIconToggle(
				view.findViewById(R.id.guest_upgrade_show_password_layout),
				(ImageView) view
						.findViewById(R.id.guest_upgrade_show_password_checkbox),
				!passwordHidden);

		showPasswordToggle
				.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Flips the stored state instead of reading isChecked, so each tap
						// switches from the current state.
						passwordHidden = !passwordHidden;

						if (passwordHidden) {
							passwordField.setInputMode(129);
						} else {
							passwordField.setInputMode(144);
						}
					}
				});

		return view;
	}

	@Override
	protected final void onConfirm() {
		super.onConfirm();

		// Same branch as the return button: finish, or return to the activity.
		if (fromLoginStage) {
			finishStage(true);
		} else {
			((OriginalLoginActivity) getActivity()).returnFromUpgrade();
		}
	}
}
