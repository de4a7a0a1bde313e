/*
 * Sends tracking events to the Adjust SDK. The constructor reads the app token and a table of
 * event tags from the tracker's config map, then starts the SDK at once. It takes the application
 * context from GarnetixController, so that controller must already hold a context when the tracker
 * is built. Each trackEvent call looks up the tag for the event's name and hands Adjust an event
 * whose partner parameters are the event's params. The nested callbacks class passes activity
 * resumes and pauses on to the SDK.
 */
package com.garnetix.engine.track;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.garnetix.engine.GarnetixApplication;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.AccountController;
import com.garnetix.manager.TrackManager;
import com.garnetix.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class AdjustTracker implements Tracker {

	private AdjustEvent mEvent;
	private String appToken;
	/**
	 * Maps the event names callers put in Params.name to Adjust event tokens. Keys are fixed in
	 * the constructor, and a value is null when its config key is absent.
	 */
	private Map<String, String> adjustTagMap;

	/**
	 * Each key on the left is the name callers must use, and its value comes from the matching
	 * config entry; for example, a Params named "REGISTER" is sent under the config's
	 * "register_tag" value. initAdjust runs last because it needs appToken.
	 */
	public AdjustTracker(Map<String, String> params) {
		this.appToken = params.get("appToken");

		adjustTagMap = new HashMap<String, String>();
		adjustTagMap.put("OPEN", params.get("open_tag"));
		adjustTagMap.put("LOGIN", params.get("login_tag"));
		adjustTagMap.put("LOGIN_TP", params.get("tp_login_tag"));
		adjustTagMap.put("REGISTER", params.get("register_tag"));
		adjustTagMap.put("CREATE_ORDER", params.get("create_order_tag"));
		adjustTagMap.put("COMPLETED_TUTORIAL", params.get("completed_tutorial_tag"));
		adjustTagMap.put("FIRST_PURCHASE_USERINFO", params.get("first_purchase_userInfo_tag"));
		adjustTagMap.put("FIRST_PURCHASE_TIME", params.get("first_purchase_time_tag"));
		adjustTagMap.put("USER_LEVEL_SEVEN", params.get("user_level_seven"));
		adjustTagMap.put("USER_LEVEL_ELEVEN", params.get("user_level_eleven"));
		adjustTagMap.put("COMMAND_LEVEL_EIGHT", params.get("command_level_eight"));
		adjustTagMap.put("ACHIEVED_LEVEL_EIGHTY", params.get("achieved_level_eighty"));
        // These keys are lower-case and equal to their config keys, so a caller must pass exactly
        // "user_level_tag" and not an upper-case form.
        adjustTagMap.put("user_level_tag", params.get("user_level_tag"));
        adjustTagMap.put("completed_story_tag", params.get("completed_story_tag"));
        adjustTagMap.put("user_level_three", params.get("user_level_three"));
        adjustTagMap.put("user_level_ten", params.get("user_level_ten"));
        adjustTagMap.put("user_level_fifteen", params.get("user_level_fifteen"));
        adjustTagMap.put("user_group_mission_times_tag", params.get("user_group_mission_times_tag"));
        adjustTagMap.put("user_first_group_mission_tag", params.get("user_first_group_mission_tag"));
		initAdjust();
	}

	public void initAdjust() {
		// debugMode selects the sandbox environment; otherwise events go to production.
		String environment = GarnetixController.debugMode ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
		// Passes the application context rather than the controller's context, so the SDK gets a
		// context that is not tied to one activity.
		AdjustConfig config = new AdjustConfig(GarnetixController.getInstance().getContext().getApplicationContext(), appToken, environment);
		config.setLogLevel(LogLevel.VERBOSE);
		// Verbose SDK logging is on in both environments, and events may be sent while the app is
		// in the background.
		config.setSendInBackground(true);
		// The SDK is created before the lifecycle callbacks are registered, so no resume or pause
		// reaches it ahead of its config.
		Adjust.onCreate(config);
		// Session timing depends on these callbacks. Without a GarnetixApplication instance, none are
		// registered and Adjust never sees resume or pause.
		Application application = GarnetixApplication.getInstance();
		if (application != null) {
			application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
		}

	}


	/**
	 * Events reach Adjust under their tag from adjustTagMap, not their raw name, and params.params
	 * go along as partner parameters.
	 */
	@Override
	public void trackEvent(TrackManager.Params params) {

		String purchaseID = null;
		
		if (AccountController.isNotEmpty(purchaseID)) {
			String adjustId = null;
			Logger.logInfo("Adjust Track Event by Tag : " + adjustId);
			String tag = adjustTagMap.get(params.name);
			mEvent = new AdjustEvent(tag);
			double revenue = 0.0;

						if (revenue != 0.0) { // 具有revenue
							mEvent.setRevenue(revenue, null);
							setPartnerParam(mEvent, params);
							Adjust.trackEvent(mEvent);
						} else {
							setPartnerParam(mEvent, params);
							Adjust.trackEvent(mEvent);
						}

		} else {
			Logger.logInfo("Adjust Track Event by Name : " + params.name);
			// A name whose tag AccountController.isNotEmpty rejects is only logged and never sent, for
			// example one missing from the constructor's params.
			String tag = adjustTagMap.get(params.name);
			if (AccountController.isNotEmpty(tag)) {

				double revenue = 0.0;
				if (revenue != 0.0) { // 具有revenue
					AdjustEvent event =  new AdjustEvent(tag);
					event.setRevenue(revenue, "USD");
					setPartnerParam(event, params);
					Adjust.trackEvent(event);
				} else {
					AdjustEvent event =  new AdjustEvent(tag);
					setPartnerParam(event, params);
					Adjust.trackEvent(event);
				}
			} else {
				Logger.logInfo("Cannot find Adjust tag by Name : " + params.name);
			}
		}

	}

	/**
	 * Adds every entry of params.params to the event as an Adjust partner parameter, logging the
	 * name and each value. A null or empty map adds nothing, but the name is still logged. For
	 * example, {"level": "7"} adds one partner parameter, level=7.
	 */
	private void setPartnerParam(AdjustEvent event, TrackManager.Params params) {
		Map<String, String> paramMap = params.params;
		Log.i("adjust tracking Event name  ", params.name);
		if (paramMap == null || paramMap.size() <= 0) {
			return;
		}
		for (String key:paramMap.keySet()) {
			Log.i("adjust tracking param ",paramMap.get(key));
			event.addPartnerParameter(key, paramMap.get(key));
		}
	}

	/**
	 * Only resume and pause reach the SDK; every other callback is empty.
	 */
	static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
		@Override
		public final void onActivityResumed(Activity activity) {
			Adjust.onResume();
		}

		@Override
		public final void onActivityPaused(Activity activity) {
			Adjust.onPause();
		}

		@Override
		public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public final void onActivityStarted(Activity activity) {
		}

		@Override
		public final void onActivityStopped(Activity activity) {
		}

		@Override
		public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public final void onActivityDestroyed(Activity activity) {
		}
	}
}
