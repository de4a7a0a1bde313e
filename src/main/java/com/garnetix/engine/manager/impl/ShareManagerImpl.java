/*
 * Sends a share request to a named third-party platform and reports its outcome as
 * ThiredPlatFormEvent posts on the controller's event bus. requestShare keeps a single registered
 * handler in lastHandler, replacing the previous one, and sets the login manager's secondary
 * activity before dispatching. The request is also stored in the static
 * InviteManager.InviteRequest.ShareRequestHolder.shareRequest, so it can be reached outside this
 * call. The four notify methods map to SUCCESS, FAILED, PLATFORM_DISABLED and
 * PLATFORM_NOT_SUPPORT.
 */
package com.garnetix.engine.manager.impl;

import android.app.Activity;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.event.ThiredPlatFormEvent;
import com.garnetix.event.handler.ThiredPlatFormHandler;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.ShareManager;

import java.util.List;

public class ShareManagerImpl implements ShareManager {

    protected ThiredPlatFormHandler lastHandler;

    @Override
	public void requestShare(Activity activity, String platform, ShareRequest request, ThiredPlatFormHandler handler) {
        //移除上一个handler
        if(this.lastHandler != null) {
            GarnetixController.getInstance().getEventBus().unregister(this.lastHandler);
        }
        if(handler != null) {
            GarnetixController.getInstance().getEventBus().register(handler);
            lastHandler = handler;
        }
        
        GarnetixController.getInstance().getLoginManager().setSecondaryActivity(activity);

        //检测当前的第三方平台
        if(GarnetixController.getInstance().getThirdPlatformManager().isThirdPlatformEnabled(platform)) {
        	// The request is stored only on the enabled path and before the platform call. A
        	// disabled platform leaves whatever value was stored before.
        	InviteManager.InviteRequest.ShareRequestHolder.shareRequest=request;
        	BaseThirdPlatform thiredPlatform = (BaseThirdPlatform) GarnetixController.getInstance().getThirdPlatformManager().getThirdPlatformByName(platform);
            thiredPlatform.requestShare(request);
        } else {
            // A disabled platform is reported as PLATFORM_DISABLED rather than FAILED, so the
            // handler can tell the two outcomes apart.
            notifyPlatformDisabled();
        }
    }

    @Override
	public List<String> getEnabledPlatformNames() {
    	return GarnetixController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
    }

    @Override
	public boolean isPlatformEnabled(String platformName) {
    	return GarnetixController.getInstance().getThirdPlatformManager().isThirdPlatformEnabled(platformName);
	}

    protected void notifyShareSuccess(String data) {
        GarnetixController.getInstance().getEventBus().post(new ThiredPlatFormEvent(ThiredPlatFormEvent.SUCCESS, data));
    }

    protected void notifyShareFailed() {
        GarnetixController.getInstance().getEventBus().post(new ThiredPlatFormEvent(ThiredPlatFormEvent.FAILED, null));
    }

    protected void notifyPlatformDisabled() {
        GarnetixController.getInstance().getEventBus().post(new ThiredPlatFormEvent(ThiredPlatFormEvent.PLATFORM_DISABLED, null));
    }

    protected void notifyPlatformNotSupport() {
        GarnetixController.getInstance().getEventBus().post(new ThiredPlatFormEvent(ThiredPlatFormEvent.PLATFORM_NOT_SUPPORT, null));
    }


}
