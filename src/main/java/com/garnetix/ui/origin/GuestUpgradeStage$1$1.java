package com.garnetix.ui.origin;

import android.util.Log;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.BindEmailEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.network.GuestUpgradeRequest;
import com.garnetix.utils.GarnetixString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upgrade request. On success the guest record is replaced by the new account.
 */
final class GuestUpgradeStage$1$1 extends GuestUpgradeRequest {

	final GuestUpgradeStage$1 outer;

	GuestUpgradeStage$1$1(GuestUpgradeStage$1 outer, String paramString1,
			String paramString2, String paramString3, String paramString4,
			String paramString5) {
		super(paramString1, paramString2, paramString3, paramString4,
				paramString5);
		this.outer = outer;
	}

	// Success
	@Override
	protected final void onGuestUpgradeSuccess(final String gameServerId,
			final String username, final String password, final String token,
			final String avatar, final String nickname, final String extra) {

		// The "GARNETIX_LOGIN" user is removed before the new account is stored.
		GarnetixController.getInstance().setLastLoginType("GARNETIX_LOGIN");

		GarnetixController.getInstance().runOnMainThread(new Runnable() {
			@Override
			public final void run() {

				GarnetixController.getInstance().getEventBus()
				.post(new UserUpgradeEvent(0,
								GarnetixController.getInstance()
										.getAccountController().currentUser));

				boolean isEnableMailBFP = false;
				// extra is parsed only when it is not blank. Otherwise neither the email event nor
				// the success toast appears.
				if (extra != null && !extra.trim().equals("")) {
					try {
						JSONObject json = new JSONObject(extra);
						// A missing or non-boolean email_binding throws JSONException. The flag
						// then stays false and the toast is shown.
						isEnableMailBFP = json.getBoolean("email_binding");
					} catch (JSONException e) {
						Log.e("", e.getMessage());
					}

					if (isEnableMailBFP) {
						GarnetixController.getInstance().getEventBus()
								.post(new BindEmailEvent(0, ""));
					} else {
						GarnetixController.getInstance().showToastMessage(
								GarnetixString.upgrade_success);
					}
				}

				GarnetixController.getInstance().saveTouristLogin(password, avatar);

				GarnetixController.getInstance().setAutoLogin(false);

				long currentMilliSec = System.currentTimeMillis();

				// Guest records are deleted before saving, so the stored list holds the upgraded
				// account and not the guest.
				outer.stage.loginTracker.deleteByUserType("garnetix_guest");
				outer.stage.loginTracker.saveUser(gameServerId,
						username, password, token, avatar, nickname,
						currentMilliSec, 1);

				GarnetixController.getInstance().bindAndRegister(gameServerId,
						username, password, token, avatar, nickname, extra);

				// Finished only after the records are saved and the account is bound.
				outer.stage.finishStage(false);
			}
		});

	}

	@Override
	protected final void onGuestUpgradeFailed(String error) {
		// Failure only shows the error, and the form stays open for another try.
		outer.stage.showError(error);
	}
}
