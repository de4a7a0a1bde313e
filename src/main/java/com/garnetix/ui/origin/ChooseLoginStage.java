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
	 * Blocks startLogin from running twice. It is set before any request starts and cleared by
	 * every success, failure and switch path.
	 */
	public boolean loggingIn = false;
	GuestLoginRequest loginTask;
	Dialog loadingDialog;

	UserDao loginTracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.garnetix_fragment_choose_login, null);

		// 创建主页面控制单元
		ChooseLoginHolder holder = new ChooseLoginHolder();

		FragmentActivity activity = getActivity();
		// 初始化
		if (holder.viewGroup == null) {
			// The inflated root is used as the container, so the layout's root must be a
			// LinearLayout or this cast fails.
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
		// Layout params exist only after addView, so the margin is changed after adding the
		// button. Doubling turns a 10px top margin into 20px.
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
			for (int i = 0; i < platformNames.size(); i++) {
				String platformName = platformNames.get(i);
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
		LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) guestButton
				.getView().getLayoutParams();
		bottomParams.bottomMargin *= 2;
		guestButton.getView().setLayoutParams(bottomParams);

		// This handler lets the holder close the activity and then start the login.
		holder.callback = new ChooseLoginStage$BackHandler(this);
		final ChooseLoginStage stage = this;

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
		finishStage(true);
	}

	/*
	 * Guest Login
	 */

	public final void startLogin() {

		if (loggingIn) {
			return;
		}

		// Set before any async step, so a second tap during the delay returns at once.
		loggingIn = true;
		String loginUser = GarnetixController.getInstance().getUserInfoManager()
				.getUsername();
		String loginPass = GarnetixController.getInstance().getUserInfoManager()
				.getPassword();

		// Init the connect thread
		loginTask = new ChooseLoginStage$3(this);

		// The dialog is shown on the main thread. loginTask is already assigned, so the dialog's
		// switch button can interrupt it.
		GarnetixController.getInstance().runOnMainThread(
				new ChooseLoginStage$4(this));

		// With no stored username and password, a guest login runs after the one second delay in
		// ChooseLoginStage$2. Otherwise the stored account logs in.
		if (TextUtils.isEmpty(loginUser) && TextUtils.isEmpty(loginPass)) {

			new ChooseLoginStage$2(this).start();

		} else {

			String name = loginUser;
			String password = loginPass;
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
				name = GarnetixController.getInstance().getUserInfoManager()
						.getUsername();
				password = GarnetixController.getInstance().getUserInfoManager()
						.getPassword();
			}

			new ChooseLoginStage$5(this, name, password).connect();

		}
	}

	/**
	 * Opens OriginalLoginActivity with the switch request extras.
	 */
	public final void startSwitchActivity(Activity activity,
			boolean loginStageSwitch) {

		Logger.logError("startSwitchActivity ===========>");

		Intent intent = new Intent(activity, OriginalLoginActivity.class);
		intent.putExtra("IK_REQUEST_STAGE", "SWITCH_ACTIVITY");
		intent.putExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", loginStageSwitch);

		activity.startActivity(intent);
	}

}
