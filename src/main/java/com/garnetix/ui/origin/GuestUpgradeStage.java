/*
 * Lets a guest account upgrade to a named account with a username, password and email.
 * onCreateView wires the three input fields, the rules toggle, the show-password toggle and the
 * return button, and reads fromLoginStage to pick the return icon, email hint and close behavior.
 * The upgrade button requires the rules to be accepted, checks username, password and email in
 * that order, and sends a GuestUpgradeRequest with the current login token and user id. On success
 * a main-thread task posts UserUpgradeEvent, reports email binding or success, replaces stored
 * guest records with the new user through UserDao and finishes the stage.
 */
package com.garnetix.ui.origin;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.manager.UserInfoManager;
import com.garnetix.event.BindEmailEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.network.GuestUpgradeRequest;
import com.garnetix.ui.views.CheckableIconToggle;
import com.garnetix.ui.views.InputFieldHelper;
import com.garnetix.utils.GarnetixString;
import com.garnetix.utils.UserDao;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestUpgradeStage extends Stage {

	/**
	 * Returned by getPreviousStage; stays null unless setReturnStage is called.
	 */
	private Stage returnStage;

	InputFieldHelper usernameField;
	InputFieldHelper passwordField;
	InputFieldHelper emailField;

	private CheckableIconToggle showPasswordToggle;
	private CheckableIconToggle rulesCheckbox;
	private TextView rulesLink;
	/**
	 * Mirrors the rules toggle; its value when the view is built becomes the toggle's start state.
	 */
	boolean agreedToRules;

	/**
	 * True means input mode 129 is set on the password field, false means mode 144.
	 */
	private boolean passwordHidden = true;

	UserDao accountStore;
	/**
	 * Read while the view is built, so setFromLoginStage must come before onCreateView for the
	 * icon and email hint to change.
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

		// The store fetched here is used later by the success task through the click listener, so
		// the view must be built before an upgrade completes.
		accountStore = GarnetixController.getInstance().getUserDao();

		view.findViewById(R.id.guest_upgrade_upgrade_btn).setOnClickListener(
				new UpgradeClickListener(this));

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

		// From the login stage the return button shows a close icon and finishes the stage
		// directly; otherwise it goes through onConfirm.
		if (fromLoginStage) {
			returnBtn.setImageResource(R.drawable.garnetix_close_btn);
		}
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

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

		// The field starts in mode 129 because passwordHidden starts true, and the toggle starts
		// unchecked to match.
		if (passwordHidden) {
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

						// The flag flips on each change instead of reading isChecked; after an odd
						// number of changes mode 144 is set, after an even number mode 129.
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

		// From the login stage the stage finishes; otherwise the activity handles the return from
		// the upgrade.
		if (fromLoginStage) {
			finishStage(true);
		} else {
			((OriginalLoginActivity) getActivity()).returnFromUpgrade();
		}
	}

	static final class UpgradeClickListener implements View.OnClickListener {
		GuestUpgradeStage stage;

		UpgradeClickListener(GuestUpgradeStage stage) {
			this.stage = stage;
		}

		@Override
		public final void onClick(View v) {
			// Without acceptance no field is checked: a toast asks for it and backToLogin runs.
			if (stage.agreedToRules) {
				UserInfoManager userInfo = GarnetixController.getInstance()
						.getUserInfoManager();

				String token = userInfo.getLoginToken();
				String userId = userInfo.getUserId();

				String username = stage.usernameField.getText().toString();
				String password = stage.passwordField.getText().toString();
				String email = stage.emailField.getText().toString();
				// The request gets username, password, email, token, then
				// userId, in that order.
				if (!stage.validateUsername(username)) {
					// Only the first invalid field flashes its error icon; later fields are not
					// checked until it passes.
					stage.usernameField.flashErrorIcon();
				} else if (!stage.validatePassword(password)) {
					stage.passwordField.flashErrorIcon();
				} else if (!stage.validateEmail(email)) {
					stage.emailField.flashErrorIcon();
				} else
					new GuestUpgradeTask(
							this, username, password, email, token, userId)
							.connect();
			} else {
				GarnetixController.getInstance().showToastMessage(
						GarnetixString.please_accept_agreement);

				stage.backToLogin();
			}
		}
	}

	/**
	 * Reaches the stage through the click listener that created it.
	 */
	static final class GuestUpgradeTask extends GuestUpgradeRequest {

		final UpgradeClickListener outer;

		GuestUpgradeTask(UpgradeClickListener outer, String username,
				String password, String email, String loginToken,
				String userId) {
			super(username, password, email, loginToken,
					userId);
			this.outer = outer;
		}

		// Success
		@Override
		protected final void onGuestUpgradeSuccess(final String username,
				final String password, final String userId, final String displayName,
				final String loginToken, final String userType, final String extra) {

			// "GARNETIX_LOGIN" is stored as the last login type before the new account is stored.
			GarnetixController.getInstance().setLastLoginType("GARNETIX_LOGIN");

			GarnetixController.getInstance().runOnMainThread(new Runnable() {
				@Override
				public final void run() {

					// The event carries the account controller's currentUser as it is when this
					// task runs.
					GarnetixController.getInstance().getEventBus()
					.post(new UserUpgradeEvent(UserUpgradeEvent.SUCCESS,
									GarnetixController.getInstance()
											.getAccountController().currentUser));

					boolean isEnableMailBFP = false;
					// A null or blank extra skips both the email binding event and the success
					// toast.
					if (extra != null && !extra.trim().equals("")) {
						try {
							JSONObject json = new JSONObject(extra);
							// getBoolean throws when "email_binding" is missing or not a boolean;
							// the error is logged and the flag stays false, so the toast shows.
							// Example: {"email_binding":true} posts BindEmailEvent, {} shows the
							// toast.
							isEnableMailBFP = json.getBoolean("email_binding");
						} catch (JSONException e) {
							Log.e("", e.getMessage());
						}

						if (isEnableMailBFP) {
							GarnetixController.getInstance().getEventBus()
									.post(new BindEmailEvent(BindEmailEvent.SUCCESS, ""));
						} else {
							GarnetixController.getInstance().showToastMessage(
									GarnetixString.upgrade_success);
						}
					}

					GarnetixController.getInstance().saveTouristLogin(userId, loginToken);

					GarnetixController.getInstance().setAutoLogin(false);

					long currentMilliSec = System.currentTimeMillis();

					// Guest records are deleted before the new user is saved, so the delete cannot
					// remove the new record.
					outer.stage.accountStore.deleteByUserType("garnetix_guest");
					outer.stage.accountStore.saveUser(username,
							password, userId, displayName, loginToken, userType,
							currentMilliSec, 1);

					// Binding and registering run after the store is updated and before the stage
					// finishes.
					GarnetixController.getInstance().bindAndRegister(username,
							password, userId, displayName, loginToken, userType, extra);

					outer.stage.finishStage(false);
				}
			});

		}

		@Override
		protected final void onGuestUpgradeFailed(String error) {
			// A failed upgrade leaves the stage open and shows the error on it.
			outer.stage.showError(error);
		}
	}
}
