package com.garnetix.ui.origin;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;

/**
 * Shows the blocking loading dialog. It runs on the main thread.
 */
final class ChooseLoginStage$4 implements Runnable {

	private ChooseLoginStage stage;

	ChooseLoginStage$4(ChooseLoginStage stage) {
		this.stage = stage;
	}

	@Override
	public final void run() {

		// Dismisses any earlier dialog before the reference is replaced, so the old one does not
		// stay on screen.
		if ((this.stage.loadingDialog != null) && (this.stage.loadingDialog.isShowing())) {
			this.stage.loadingDialog.dismiss();
		}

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

						if (stage.loginTask != null)
							stage.loginTask.interrupt();

						if (stage.loadingDialog.isShowing())
							stage.loadingDialog.dismiss();

						// Interrupting stops the delayed guest login in ChooseLoginStage$2.
						// Clearing the flag lets a later login start.
						stage.loggingIn = false;

						stage.startSwitchActivity(
								(Activity) GarnetixController.getInstance()
										.getContext(), false);
					}
				});

		this.stage.loadingDialog.show();

		// Not cancellable: only a login result or the switch button closes it.
		this.stage.loadingDialog.setCancelable(false);
	}
}
