package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.event.handler.AdditionalHandler;
import com.garnetix.utils.NotProguard;

import java.util.Map;

/**
 * Extra user info from the server and the game's tracking calls.
 */
public interface AdditionalManager extends NotProguard {

    /**
     * Fetches the user's additional info (currency, region); the handler gets the AdditionalEvent.
     */
    void requestAdditional(Activity activity, AdditionalHandler handler);

    void completedTutorial(Activity activity);

    void firstPurchaseTime(Activity activity, Map<String, String> params);

    void firstPurchaseUserInfo(Activity activity, Map<String, String> params);

    void userLevelTrack(Activity activity, Map<String, String> params);

    void commandLevelTrack(Activity activity, Map<String, String> params);

    void achievedLevelTrack(Activity activity, Map<String, String> params);

    void completedStory(Activity activity);

    void userGroupMissionTimesTrack(Activity activity, Map<String, String> params);

    void userFirstGroupMissionTrack(Activity activity, Map<String, String> params);
}
