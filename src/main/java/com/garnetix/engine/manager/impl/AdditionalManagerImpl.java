/*
 * Fetches extra user info for the signed-in user and forwards assorted progress milestones to the
 * track manager. requestAdditional registers the caller's handler on the controller's event bus. A
 * background thread then works out a user id and calls the shared additionalRequest, whose
 * callbacks post an AdditionalEvent with SUCCESS or FAILED back on that bus. The tracking methods
 * send TrackManager.Params with a fixed event name, and most of them go through track, which sends
 * nothing when the map is null.
 */
package com.garnetix.engine.manager.impl;

import android.app.Activity;
import android.util.Log;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.AdditionalEvent;
import com.garnetix.event.handler.AdditionalHandler;
import com.garnetix.manager.AdditionalManager;
import com.garnetix.manager.TrackManager;
import com.garnetix.network.UserInfoRequest;

import java.util.Map;

public class AdditionalManagerImpl implements AdditionalManager {

	 /**
	  * One request object is created with the manager and reused by every requestAdditional call.
	  * Its two callbacks only turn the outcome into an AdditionalEvent, carrying the response data
	  * on success and the error message on failure.
	  */
	 UserInfoRequest additionalRequest = new UserInfoRequest(){

	        @Override
			protected final void onUserInfoSuccess(String data) {
	        	GarnetixController.getInstance().getEventBus().post(new AdditionalEvent(AdditionalEvent.SUCCESS, data));
			}

	        @Override
			protected final void onUserInfoFailed(String errorMsg) {
	        	GarnetixController.getInstance().getEventBus().post(new AdditionalEvent(AdditionalEvent.FAILED, errorMsg));
			}
	    };	

	    @Override
		public void requestAdditional(Activity activity, AdditionalHandler handler) {
	    	final AdditionalManagerImpl manager = this;
	        if(handler != null){
	            GarnetixController.getInstance().getEventBus().register(handler);
	        }
	        // The user id is resolved and the fetch is made on a new thread, after the handler is
	        // registered on the caller's thread.
	        new Thread(){
	        	@Override
	        	public final void run(){
					// The id is resolved in three steps: the account controller's current user,
					// then the user info manager's stored id when that gave "0", then "0" again
					// when the stored id is empty. Example: no current user and a stored id of ""
					// ends as "0", while no current user and a stored id of "u42" ends as "u42".
					String loginName = "0";
					if (GarnetixController.getInstance()==null||GarnetixController.getInstance().getAccountController()==null||GarnetixController.getInstance().getAccountController().currentUser==null){
						loginName="0";
					}else{
						
						loginName=GarnetixController.getInstance().getAccountController().currentUser.getUserId();
					}
					if(loginName.equals("0")){
						loginName=GarnetixController.getInstance().getUserInfoManager().getUserId();
					}
					if(loginName.equals("")){
						loginName="0";
					}
	                // The fetch is skipped when the shared request reports it was interrupted, and
	                // then no AdditionalEvent is posted for this call.
	                if(!manager.additionalRequest.isInterrupted()){
	                	manager.additionalRequest.fetchAdditionalUserInfo(loginName);
	                }
	        	}
	        }.start();
		}

	    @Override
		public void completedTutorial(Activity activity) {
	        // Sent with no extra parameters, so unlike the map-based methods it always reaches the
	        // track manager.
	        GarnetixController.getInstance().getTrackManager().trackEvent(new TrackManager.Params("COMPLETED_TUTORIAL"));
	    }

	    @Override
		public void firstPurchaseTime(Activity activity, Map<String, String> params) {
	        track(params, "FIRST_PURCHASE_TIME");
	    }

	    /**
	     * Sends one event named key with params as its extra values. A null map sends no event at
	     * all, so firstPurchaseTime and the other map-based callers do nothing without parameters.
	     */
	    private void track(Map<String, String> params, String key) {
	        if (params != null) {
	            TrackManager.Params eventParams = new TrackManager.Params(key);
	            if (params != null) {
	                eventParams.params = params;
	            }
	            GarnetixController.getInstance().getTrackManager().trackEvent(eventParams);
	        }
	    }

	    @Override
		public void firstPurchaseUserInfo(Activity activity, Map<String, String> params) {
	        track(params, "FIRST_PURCHASE_USERINFO");
	    }

	    /**
	     * Only levels 3, 7, 10, 11 and 15 map to a milestone event, and any other level adds
	     * nothing.
	     */
	    private void switchUserLevelTrack(Map<String, String> params, int user_level){
	        switch(user_level){
	        case 3:
	            track(params, "user_level_three");
	            break;
	        case 7:
	            track(params, "USER_LEVEL_SEVEN");
	            break;
	        case 10:
	            track(params, "user_level_ten");
	            break;
	        case 11:
	            track(params, "USER_LEVEL_ELEVEN");
	            break;
	        case 15:
	            track(params, "user_level_fifteen");
	            break;
	        default:
	            break;
	        }
	    }

	    @Override
		public void userLevelTrack(Activity activity, Map<String, String> params) {
	        if (params != null) {
	        	// A missing key skips tracking. A non-numeric value makes Integer.parseInt throw
	        	// NumberFormatException, which is not caught here.
	        	String level = params.get("user_level");
	        	if(level != null){
		        	int user_level = Integer.parseInt(level);
	                Log.e("tag", " Garnetix userLevelTrack===> " + user_level);
	                // Every parsed level sends user_level_tag first, and a milestone level then
	                // adds a second event. For example, "7" sends user_level_tag and then
	                // USER_LEVEL_SEVEN, while "8" sends only user_level_tag.
	                track(params, "user_level_tag");
	                switchUserLevelTrack(params, user_level);
	        	}
	        }
	    }


	    @Override
		public void commandLevelTrack(Activity activity, Map<String, String> params) {
	        if (params != null) {
	        	String level = params.get("command_level");
	        	if(level != null){
		        	int command_level = Integer.parseInt(level);
	                Log.e("tag", " Garnetix commandLevelTrack===> " + command_level);
	                // Only command level 8 sends an event. Other values are just logged.
	                if (command_level == 8) {
	                    track(params, "COMMAND_LEVEL_EIGHT");
	                }
	        	}
	        }
	    }

	    @Override
		public void achievedLevelTrack(Activity activity, Map<String, String> params) {
	        if (params != null) {
	        	String level = params.get("achieved_level");
	        	if(level != null){
		        	// Parsing follows the same rule as userLevelTrack. Only exactly 80 is tracked,
		        	// so 79 or 81 is only logged.
		        	int achieved_level = Integer.parseInt(level);
	                Log.e("tag", " Garnetix achievedLevelTrack===> " + achieved_level);
	                if (achieved_level == 80) {
	                    track(params, "ACHIEVED_LEVEL_EIGHTY");
	                }
	        	}
	        }
	    }

	    @Override
		public void completedStory(Activity activity) {
	        GarnetixController.getInstance().getTrackManager().trackEvent(new TrackManager.Params("completed_story_tag"));
	    }

	    @Override
		public void userGroupMissionTimesTrack(Activity activity, Map<String, String> params) {
	        track(params, "user_group_mission_times_tag");
	    }

	    @Override
		public void userFirstGroupMissionTrack(Activity activity, Map<String, String> params) {
	        track(params, "user_first_group_mission_tag");
	    }

}
