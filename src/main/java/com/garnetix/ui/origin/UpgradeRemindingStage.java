/*
 * Shows a reminder to upgrade the guest account. Its sure button reads the platform name under
 * "tpName" from the stage's arguments and asks that platform to bind; with no arguments or no name
 * it only logs. The return button goes back to the stage given by setParentStage.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.utils.Logger;

public class UpgradeRemindingStage extends Stage {
	private Stage parentStage;

	public final void setParentStage(Stage parentStage) {
		this.parentStage = parentStage;
	}

	@Override
	public final Stage getPreviousStage() {
		return parentStage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.garnetix_fragment_upgrade_reminding,
				null);
		final UpgradeRemindingStage stage = this;
		view.findViewById(R.id.upgrade_sure_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String tpName = null;
						// Arguments may be absent, so a null Bundle leaves tpName null and only
						// the log line runs.
						Bundle ds = stage.getArguments();
						if (ds != null) {
							tpName = ds.getString("tpName");
						}
						if (tpName != null) {
							GarnetixController.getInstance()
									.getThirdPlatformManager()
									.getThirdPlatformByName(tpName)
									.requestBind();
						} else {
							Logger.logInfo("UpgradeRemindingStage ======>>>>  tpName = null");
						}
					}
				});
		view.findViewById(R.id.upgrade_reminding_return).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						stage.onConfirm();
					}
				});
		return view;
	}

	/**
	 * Shows parentStage through the host activity with false instead of finishing this stage;
	 * parentStage stays null unless setParentStage was called.
	 */
	@Override
	protected final void onConfirm() {
		((OriginalLoginActivity) getActivity()).showStage(
				parentStage, false);
	}
}
