/*
 * Warns before switching accounts and lets the user either continue with a third-party login or go
 * back. The confirm button reads the "tpName" argument and asks the third-party platform manager
 * to start a login on that platform. Without the argument, it only logs an error. The return
 * button calls onConfirm, which shows the previous stage read from the activity.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.utils.Logger;

/**
 * 切换账号提示。
 */
public class SwichtRemindingStage extends Stage {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.garnetix_fragment_swicht_reminding, null);
		view.findViewById(R.id.swicht_sure_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle args = getArguments();
				String tpName = null;
				if(args != null) {
					tpName = args.getString("tpName");
				}
				if (tpName != null) {
					// The null argument passed to requestLogin is as the code stands.
					GarnetixController.getInstance().getThirdPlatformManager().getThirdPlatformByName(tpName).requestLogin(null);
				}else {
					Logger.logError("SwichtRemindingStage ======>>>>  tpName = null");
				}
			}
		});
		view.findViewById(R.id.swicht_reminding_return).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SwichtRemindingStage.this.onConfirm();
			}
		});
		return view;
	}
	
	@Override
	protected final void onConfirm() {
		((OriginalLoginActivity)getActivity()).showStage(getPreviousStage(), false);
	}
}
