/*
 * Builds the upgrade screen where an account is bound to a third platform or to a Garnetix
 * account. onCreateView collects the "tp_name" of each entry in the controller's JSON data, wires
 * the close button, then setupPlatformButtons sets each button's visibility and click handler.
 * Each third-platform button passes its platform name in a Bundle under "tpName" to
 * OriginalLoginActivity.upgradeWithThirdPlatform, and the Garnetix button calls
 * upgradeWithGarnetix. When all buttons end up hidden, the title gives way to a text.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.thirdplatform.ThirdPlatform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binds the account to a third platform or to Garnetix. Buttons for platforms already listed in the
 * account's JSON data are hidden.
 */
public class ChooseUpgradeStage extends Stage {
	private ImageView facebookButton;
	private ImageView twitterButton;
	private ImageView googleGameButton;
	private ImageView googlePlusButton;
	private ImageView vkButton;
	private ImageView garnetixButton;

	private ImageView closeButton;

	/**
	 * Names already in the account's JSON data; each one hides its matching button in
	 * setupPlatformButtons.
	 */
	private ArrayList<String> supportedPlatformNames;

	private TextView upgradeText;
	private TextView upgradeTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.garnetix_fragment_choose_upgrade,
				null);

		// A new list on each view build, so names from an earlier view do not carry over; a null
		// JSON array leaves it empty.
		supportedPlatformNames = new ArrayList<String>();

		JSONArray jsonArray = GarnetixController.getInstance().getJsonData();

		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each entry's "tp_name" is stored as it is; the matching below ignores case.
				JSONObject jsonObject = jsonArray.optJSONObject(i);

				String name = jsonObject.optString("tp_name");

				supportedPlatformNames.add(name);
			}
		}

		closeButton = (ImageView) view
				.findViewById(R.id.choose_upgrade_stage_close_btn);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onConfirm();
			}
		});

		setupPlatformButtons(view);
		return view;
	}

	private void setupPlatformButtons(View view) {
		// Setup GoogleGame button
		ThirdPlatform thirdPlatform = GarnetixController.getInstance()
				.getThirdPlatformManager()
				.getThirdPlatformByName("GoogleGame");

		List<String> currentPlatforms = GarnetixController.getInstance()
				.getThirdPlatformManager().getEnabledThirdPlatformNames();

		LinearLayout tpLayout = (LinearLayout) view
				.findViewById(R.id.login_tplogin_layout);
		facebookButton = (ImageView) view
				.findViewById(R.id.garnetix_bind_facebook);
		twitterButton = (ImageView) view.findViewById(R.id.garnetix_bind_twitter);
		googleGameButton = (ImageView) view
				.findViewById(R.id.garnetix_bind_googlegame);
		googlePlusButton = (ImageView) view
				.findViewById(R.id.garnetix_bind_googleplus);
		garnetixButton = (ImageView) view.findViewById(R.id.garnetix_bind_garnetix);
		vkButton = (ImageView) view.findViewById(R.id.garnetix_bind_vk);

		// Start states: GoogleGame, Facebook and Garnetix visible; Twitter, Google+ and VK hidden.
		// The text stays hidden and the title shown until every button is found hidden.
		googleGameButton.setVisibility(View.VISIBLE);

		upgradeText = (TextView) view
				.findViewById(R.id.garnetix_choose_upgrade_text);
		upgradeText.setVisibility(View.GONE);

		upgradeTitle = (TextView) view.findViewById(R.id.garnetix_choose_upgrade);
		upgradeTitle.setVisibility(View.VISIBLE);

		// The activity is cast to OriginalLoginActivity at click time, so this stage must be
		// hosted by it.
		final ChooseUpgradeStage stage = this;
		googleGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle tpInfo = new Bundle();
				tpInfo.putString("tpName", "GoogleGame");
				((OriginalLoginActivity) stage.getActivity())
						.upgradeWithThirdPlatform(tpInfo);
			}
		});

		facebookButton.setVisibility(View.VISIBLE);
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle tpInfo = new Bundle();
				tpInfo.putString("tpName", "Facebook");
				((OriginalLoginActivity) stage.getActivity())
						.upgradeWithThirdPlatform(tpInfo);
			}
		});

		twitterButton.setVisibility(View.GONE);
		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle tpInfo = new Bundle();
				tpInfo.putString("tpName", "Twitter");
				((OriginalLoginActivity) stage.getActivity())
						.upgradeWithThirdPlatform(tpInfo);
			}
		});

		// Google+ is only hidden and gets no click handler.
		googlePlusButton.setVisibility(View.GONE);

		vkButton.setVisibility(View.GONE);
		vkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle tpInfo = new Bundle();
				tpInfo.putString("tpName", "VK");
				((OriginalLoginActivity) stage.getActivity())
						.upgradeWithThirdPlatform(tpInfo);
			}
		});

		garnetixButton.setVisibility(View.VISIBLE);
		garnetixButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OriginalLoginActivity) stage.getActivity()).upgradeWithGarnetix();
			}
		});

		// GoogleGame stays visible only when the platform exists and reports Google support.
		if ((thirdPlatform != null) && (thirdPlatform.isSupportGoogle())) {
			// do nothing
		} else {
			googleGameButton.setVisibility(View.GONE);
		}

		// With no enabled platforms the whole row and its divider are hidden and the names are not
		// checked; with an empty name list the start states stand.
		if (currentPlatforms.size() == 0) {
			tpLayout.setVisibility(View.GONE);
			view.findViewById(R.id.login_tplogin_divider).setVisibility(
					View.GONE);
		} else if (supportedPlatformNames.size() > 0) {
			for (String supportedName : supportedPlatformNames) {
				// Facebook and Twitter share one rule: either name, in any case, hides both
				// buttons. Example: ["facebook"] hides Facebook and Twitter, while ["Garnetix"]
				// hides only the Garnetix button.
				if (supportedName.equalsIgnoreCase("VK")) {
					vkButton.setVisibility(View.GONE);
				} else if (supportedName.equalsIgnoreCase("Facebook")
						|| supportedName.equalsIgnoreCase("Twitter")) {
					facebookButton.setVisibility(View.GONE);
					twitterButton.setVisibility(View.GONE);
				} else if (supportedName.equalsIgnoreCase("GoogleGame")) {
					googleGameButton.setVisibility(View.GONE);
				} else if (supportedName.equalsIgnoreCase("Garnetix")) {
					garnetixButton.setVisibility(View.GONE);
				}
			}

			// Twitter, Google+ and VK are already hidden, so this holds once Facebook, GoogleGame
			// and Garnetix are hidden too, e.g. names ["Facebook","Garnetix"] when Google is not
			// supported.
			if ((vkButton.getVisibility() == View.GONE)
					&& (facebookButton.getVisibility() == View.GONE)
					&& (twitterButton.getVisibility() == View.GONE)
					&& (googleGameButton.getVisibility() == View.GONE)
					&& (garnetixButton.getVisibility() == View.GONE)
					&& (googlePlusButton.getVisibility() == View.GONE)) {

				upgradeText.setVisibility(View.VISIBLE);
				upgradeTitle.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected final void onConfirm() {
		// Closing finishes the stage without calling super.onConfirm.
		finishStage(true);
	}
}
