/*
 * Default base for third-party platforms. It keeps the parameter map given at construction for
 * getParam and leaves share, invite, tracking and token requests as no-ops. It decides Google
 * support by asking Google Play services whether they are available on the controller's context.
 */
package com.garnetix.engine.thirdplatform;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.ShareManager;
import com.garnetix.utils.Logger;

import java.util.Map;

public abstract class BaseThirdPlatform implements ThirdPlatform {

    /**
     * Not copied, so lookups see later changes made to the caller's map, and a null map makes
     * getParam throw.
     */
    protected Map<String, String> paramMap;
    
    public BaseThirdPlatform(Map<String, String> params) {
        this.paramMap = params;
    }
    
    public void requestShare(ShareManager.ShareRequest shareRequest) {
        // Nothing to do
    }
    
    public void trackCompletedTutorial(Context context) {
        // Nothing to do
    }
    
    public void trackLevelFinished(Context context, String levelName) {
        // Nothing to do
    }
    
    @Override
    public String getParam(String key) {
        return paramMap.get(key);
    }
    
    public void requestInvite(InviteManager.InviteRequest inviteRequest) {
        // Nothing to do
    }
    
    @Override
    public boolean isSupportGoogle() {
        //檢查是否支援Google Play服務
        int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(GarnetixController.getInstance().getContext());
        boolean isSupportGoogleGame;
        // 不支持GooglePlay服务
        if(isAvailable != ConnectionResult.SUCCESS){
            Logger.logError("Devices not support Google Plus " + ", Guest Login");
            isSupportGoogleGame = false;
        }else{
            //支援Google Play服務
            Logger.logWarnTagged("GoogleGame", "GooglePlayServices is Available");
            isSupportGoogleGame = true;
        }
        return isSupportGoogleGame;
    }
    
    public void getAccessToken(ThirdPlatformManager.TokenListener listener) {
        // Nothing to do
    }
    
}
