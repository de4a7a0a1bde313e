/*
 * Builds the login choice screen and runs the login that follows it. onCreateView stacks a
 * Garnetix account button, one button per enabled third platform and a guest button into the root
 * LinearLayout, then gives the holder a BackHandler. startLogin shows a loading dialog through the
 * main thread, then either starts a guest login after a one second delay or logs in with the
 * stored username and password. On success, both login paths bind the account, turn auto login
 * off, record the tourist login, finish the stage and save the user through UserDao on the main
 * thread. The shared loggingIn flag stops a second startLogin from starting while one is running,
 * and each success, failure and switch path clears it.
 */
package com.garnetix.ui.origin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.network.GuestLoginRequest;
import com.garnetix.network.LoginRequest;
import com.garnetix.ui.views.ChooseLoginButtonView;
import com.garnetix.ui.views.ChooseLoginHolder;
import com.garnetix.ui.views.BackClickListener;
import com.garnetix.ui.views.GoBackListener;
import com.garnetix.ui.views.PlatformLoginListener;
import com.garnetix.ui.views.widget.Widget;
import com.garnetix.utils.Logger;
import com.garnetix.utils.UserDao;

import java.util.List;

/**
 * Login choice stage: the Garnetix account button first, then one button per enabled third platform,
 * then the guest button.
 */
public class ChooseLoginStage extends Stage {

	/**
	 * Set by startLogin and cleared when a login succeeds, fails or is abandoned from the loading
	 * dialog; while it is true, startLogin returns at once.
	 */
	public boolean loggingIn = false;
	/**
	 * Replaced on every startLogin call, even when the stored account path is taken;
	 * GuestLoginDelay connects it and the loading dialog's switch button interrupts it.
	 */
	GuestLoginRequest loginTask;
	/**
	 * Replaced by LoadingDialogStarter on each login; every callback dismisses it only if it
	 * exists and is showing.
	 */
	Dialog loadingDialog;

	/**
	 * Filled from the controller only just before a user is saved.
	 */
	UserDao accountStore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout root must be a LinearLayout, since it is cast to one and every login button
		// is added to it.
		View view = inflater
				.inflate(R.layout.garnetix_fragment_choose_login, null);

		// 创建主页面控制单元
		ChooseLoginHolder holder = new ChooseLoginHolder();

		FragmentActivity activity = getActivity();
		// 初始化
		if (holder.viewGroup == null) {
			holder.viewGroup = (LinearLayout) view;
		}
		holder.context = activity;

		// Garnetix account login button, with a doubled top margin
		Widget garnetixButton = new ChooseLoginButtonView(holder.context);
		garnetixButton.setImageIcon(holder.context.getResources().getDrawable(
				R.drawable.garnetix_icon_red));
		garnetixButton.setText(holder.context.getResources().getText(
				R.string.garnetix_movgalogin_text));
		garnetixButton.build();
		holder.viewGroup.addView(garnetixButton.getView());
		// Params are read after addView, because adding a view to a LinearLayout leaves it with
		// LinearLayout params; a 10 px top margin becomes 20 px.
		LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) garnetixButton
				.getView().getLayoutParams();
		topParams.topMargin *= 2;
		garnetixButton.getView().setLayoutParams(topParams);
		garnetixButton.setOnClickListener(new BackClickListener(holder));

		// One login button per enabled third platform
		List<String> platformNames = GarnetixController.getInstance()
				.getThirdPlatformManager().getEnabledThirdPlatformNames();
		// With no enabled platforms, only the Garnetix and guest buttons appear.
		if (platformNames.size() != 0) {
			// Buttons appear in the order the platform manager returns the names.
			for (int i = 0; i < platformNames.size(); i++) {
				String platformName = platformNames.get(i);
				// Each name is looked up again for its icon, login text and click handler; the
				// platform must be found, as its icon resource is read right away.
				ThirdPlatform platform = GarnetixController.getInstance()
						.getThirdPlatformManager()
						.getThirdPlatformByName(platformName);
				Widget platformButton = new ChooseLoginButtonView(
						holder.context);
				platformButton.setImageIcon(holder.context.getResources()
						.getDrawable(platform.getIconResource()));
				platformButton.setText(holder.context.getResources().getText(
						platform.getResourceLoginText()));
				platformButton.build();
				holder.viewGroup.addView(platformButton.getView());
				platformButton.setOnClickListener(new PlatformLoginListener(
						holder, platform));
			}
		}

		// Guest login button, with a doubled bottom margin
		Widget guestButton = new ChooseLoginButtonView(holder.context);
		guestButton.setImageIcon(holder.context.getResources().getDrawable(
				R.drawable.guest_icon));
		guestButton.setText(holder.context.getResources().getText(
				R.string.garnetix_guestlogin_text));
		guestButton.build();
		holder.viewGroup.addView(guestButton.getView());
		guestButton.setOnClickListener(new GoBackListener(holder));
		// The same read-after-addView order as the top button applies; the guest button's bottom
		// margin is doubled, for example 10 px to 20 px.
		LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) guestButton
				.getView().getLayoutParams();
		bottomParams.bottomMargin *= 2;
		guestButton.getView().setLayoutParams(bottomParams);

		// The holder gets its BackHandler only after every button listener is built;
		// BackHandler.goBack closes the activity before starting a login.
		holder.callback = new BackHandler(this);
		final ChooseLoginStage stage = this;

		// The return button confirms the stage, which finishes it through onConfirm.
		View returnBtn = view.findViewById(R.id.register_return_btn);

		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				stage.onConfirm();
			}
		});

		return view;
	}

	@Override
	protected final void onConfirm() {
		super.onConfirm();
		// super.onConfirm runs before the stage is finished.
		finishStage(true);
	}

	/*
	 * Guest Login
	 */

	public final void startLogin() {

		// A second call while a login is in progress does nothing.
		if (loggingIn) {
			return;
		}

		loggingIn = true;
		String loginUser = GarnetixController.getInstance().getUserInfoManager()
				.getUsername();
		String loginPass = GarnetixController.getInstance().getUserInfoManager()
				.getPassword();

		// Init the connect thread
		loginTask = new GuestLoginTask(this);

		// Building and showing the dialog is handed to the controller's main-thread runner.
		GarnetixController.getInstance().runOnMainThread(
				new LoadingDialogStarter(this));

		// With no stored username and password, a guest login runs after the one second delay in
		// GuestLoginDelay. Otherwise the stored account logs in.
		if (TextUtils.isEmpty(loginUser) && TextUtils.isEmpty(loginPass)) {

			new GuestLoginDelay(this).start();

		} else {

			String name = loginUser;
			String password = loginPass;
			// Reached only when at least one of the two values is non-empty; if either is empty,
			// both are read again from the user info manager. Example: username "a" with password
			// "" reads both again.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
				name = GarnetixController.getInstance().getUserInfoManager()
						.getUsername();
				password = GarnetixController.getInstance().getUserInfoManager()
						.getPassword();
			}

			// Unlike the guest path, the stored account request connects at once with no delay.
			new StoredAccountLogin(this, name, password).connect();

		}
	}

	public final void startSwitchActivity(Activity activity,
			boolean loginStageSwitch) {

		Logger.logError("startSwitchActivity ===========>");

		// The extras ask OriginalLoginActivity for the switch request; the loading dialog's switch
		// button passes false for the login stage flag.
		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		intent.putExtra("IK_REQUEST_STAGE", "SWITCH_ACTIVITY");
		intent.putExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", loginStageSwitch);

		activity.startActivity(intent);
	}

	/**
	 * Holds the stage so goBack can close its activity and then start a login; the activity is
	 * finished only while the stage is still attached to one.
	 */
	public static class BackHandler {

		final ChooseLoginStage stage;

		BackHandler(ChooseLoginStage stage) {
			this.stage = stage;
		}

		public void goBack() {

			if (stage.getActivity() != null) {
				stage.getActivity().finish();
			}

			stage.startLogin();
		}
	}

	/**
	 * Waits one second on its own thread, then connects the guest request unless it reports being
	 * interrupted; an interrupted sleep is ignored and the check still runs.
	 */
	static final class GuestLoginDelay extends Thread {

		private ChooseLoginStage stage;

		GuestLoginDelay(ChooseLoginStage stage) {
			this.stage = stage;
		}

		@Override
		public final void run() {

			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
			}

			if (!stage.loginTask.isInterrupted())
				stage.loginTask.connect();
		}
	}

	static final class GuestLoginTask extends GuestLoginRequest {

		final ChooseLoginStage stage;

		GuestLoginTask(ChooseLoginStage stage) {
			this.stage = stage;
		}

		@Override
		protected final void onGuestLoginSuccess(final String username,
				final String password, final String userId, final String displayName,
				final String loginToken, final String userType, final String extra) {

			// Binding, turning auto login off and recording the tourist login all happen before
			// the dialog closes and the stage finishes.
			GarnetixController.getInstance().bindAccount(username, password, userId,
					displayName, loginToken, userType, extra);

			GarnetixController.getInstance().setAutoLogin(false);

			GarnetixController.getInstance().saveTouristLogin(userId, loginToken);

			if ((stage.loadingDialog != null) && (stage.loadingDialog.isShowing())) {
				stage.loadingDialog.dismiss();
			}

			stage.finishStage(false);

			// The user is saved with the current time and loggingIn is cleared only inside this
			// posted task, so startLogin stays blocked until the save has run.
			GarnetixController.getInstance().runOnMainThread(new Runnable() {
				@Override
				public final void run() {
					stage.accountStore = GarnetixController.getInstance().getUserDao();

					long currentMilliSec = System.currentTimeMillis();
					stage.accountStore.saveUser(username, password, userId, displayName,
							loginToken, userType, currentMilliSec, 1);

					stage.loggingIn = false;
				}
			});
		}

		/**
		 * The error is shown as a toast and the stage is left open, so clearing loggingIn lets the
		 * user choose again.
		 */
		@Override
		protected final void onGuestLoginFailed(String error) {
			GarnetixController.getInstance().showToastMessage(error);
			if ((stage.loadingDialog != null) && (stage.loadingDialog.isShowing())) {
				stage.loadingDialog.dismiss();
			}
			stage.loggingIn = false;
		}
	}

	static final class LoadingDialogStarter implements Runnable {

		private ChooseLoginStage stage;

		LoadingDialogStarter(ChooseLoginStage stage) {
			this.stage = stage;
		}

		@Override
		public final void run() {

			// An earlier dialog still showing is dismissed first, so only the newest one stays on
			// screen.
			if ((this.stage.loadingDialog != null) && (this.stage.loadingDialog.isShowing())) {
				this.stage.loadingDialog.dismiss();
			}

			// Built on the controller's active context with a full-screen transparent style.
			this.stage.loadingDialog = new Dialog(GarnetixController.getInstance()
					.getActiveContext(), R.style.garnetix_fullscreen_transparent_dialog);

			this.stage.loadingDialog.setContentView(R.layout.garnetix_login_loading);
			// The switch button is shown only while GarnetixController.switchUser is set.
			this.stage.loadingDialog.findViewById(R.id.garnetix_loginloading_switch_btn)
					.setVisibility(
							GarnetixController.switchUser ? View.VISIBLE : View.GONE);

			this.stage.loadingDialog.findViewById(R.id.garnetix_loginloading_switch_btn)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Only the guest request held in loginTask is interrupted here.
							if (stage.loginTask != null)
								stage.loginTask.interrupt();

							if (stage.loadingDialog.isShowing())
								stage.loadingDialog.dismiss();

							// Interrupting stops the delayed guest login in GuestLoginDelay.
							// Clearing the flag lets a later login start.
							stage.loggingIn = false;

							// The controller's context is cast to Activity, so it must be one when
							// the button is pressed.
							stage.startSwitchActivity(
									(Activity) GarnetixController.getInstance()
											.getContext(), false);
						}
					});

			this.stage.loadingDialog.show();

			// Once this is set the back key cannot dismiss the dialog; only the switch button or a
			// login callback closes it.
			this.stage.loadingDialog.setCancelable(false);
		}
	}

	static final class StoredAccountLogin extends LoginRequest {

		final ChooseLoginStage stage;

		StoredAccountLogin(ChooseLoginStage stage, String username,
				String password) {
			super(username, password);

			this.stage = stage;
		}

		@Override
		protected final void onLoginSuccess(final String username,
				final String password, final String userId, final String displayName,
				final String loginToken, final String userType, final String extra) {

			GarnetixController.getInstance().bindAccount(username, password, userId,
					displayName, loginToken, userType, extra);

			// Turn off auto login
			GarnetixController.getInstance().setAutoLogin(false);

			// The finishing work is posted to the main thread while the dialog is dismissed right
			// here; loggingIn stays set until StoredAccountLoginFinish runs.
			GarnetixController.getInstance().runOnMainThread(
					new StoredAccountLoginFinish(this, username, password, userId,
							displayName, loginToken, userType, extra));

			if ((stage.loadingDialog != null)
					&& (stage.loadingDialog.isShowing())) {

				stage.loadingDialog.dismiss();
			}

		}

		/**
		 * As on the guest path, failure shows a toast, closes the dialog and clears loggingIn
		 * without finishing the stage.
		 */
		@Override
		protected final void onLoginFailed(int errorCode, String error) {
			GarnetixController.getInstance().showToastMessage(error);

			if ((stage.loadingDialog != null)
					&& (stage.loadingDialog.isShowing())) {

				stage.loadingDialog.dismiss();
			}

			stage.loggingIn = false;
		}
	}

	/**
	 * Carries every login result value into a task run on the main thread.
	 */
	static final class StoredAccountLoginFinish implements Runnable {

		final StoredAccountLogin outer;

		StoredAccountLoginFinish(StoredAccountLogin outer, String username,
				String password, String userId, String displayName, String loginToken,
				String userType, String extra) {
			this.outer = outer;
			this.username = username;
			this.password = password;
			this.userId = userId;
			this.displayName = displayName;
			this.loginToken = loginToken;
			this.userType = userType;
			this.extra = extra;
		}

		private final String username;
		private final String password;
		private final String userId;
		private final String displayName;
		private final String loginToken;
		private final String userType;
		private final String extra;

		@Override
		public final void run() {
			// The flag is cleared first, before the stage is finished or the user saved.
			outer.stage.loggingIn = false;

			// Binds the account and turns auto login off again. StoredAccountLogin already did both
			// before posting this.
			GarnetixController.getInstance().bindAccount(username, password, userId,
					displayName, loginToken, userType, extra);

			// The tourist login is recorded with the same user id and token that were bound.
			GarnetixController.getInstance().saveTouristLogin(userId, loginToken);

			// Turn off auto login
			GarnetixController.getInstance().setAutoLogin(false);

			outer.stage.finishStage(false);

			// The user is saved in a further posted task, after the stage has finished; unlike the
			// guest path, loggingIn is already clear by then.
			GarnetixController.getInstance().runOnMainThread(new Runnable() {
				@Override
				public final void run() {
					outer.stage.accountStore = GarnetixController
							.getInstance()
							.getUserDao();
					long currentMilliSec = System.currentTimeMillis();
					outer.stage.accountStore.saveUser(username,
							password, userId, displayName, loginToken,
							userType, currentMilliSec, 1);
				}

			});
		}
	}
}
