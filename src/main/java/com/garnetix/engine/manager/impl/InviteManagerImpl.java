/*
 * Routes an invite request to a named third-party platform and reports the result to one
 * caller-supplied handler through the controller's event bus. requestInvite swaps the previously
 * registered handler for the new one and records the activity on the login manager. It then
 * dispatches to the platform object when that platform is enabled. The notify methods post an
 * InviteEvent with SUCCESS and data, or with FAILED, for the handler to receive.
 */
package com.garnetix.engine.manager.impl;

import android.app.Activity;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.event.InviteEvent;
import com.garnetix.event.handler.InviteHandler;
import com.garnetix.manager.InviteManager;

import java.util.List;

public class InviteManagerImpl implements InviteManager{

    /**
     * Handler registered by the latest requestInvite call. It is unregistered at the start of the
     * next call, so this manager keeps at most one invite handler on the bus.
     */
    protected InviteHandler lastHandler;

    @Override
	public void requestInvite(Activity activity, String platform, InviteRequest request, InviteHandler handler) {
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
            // Registration happens before this dispatch, so an InviteEvent posted while
            // requestInvite is still running already reaches the new handler.
            BaseThirdPlatform thiredPlatform = (BaseThirdPlatform) GarnetixController.getInstance().getThirdPlatformManager().getThirdPlatformByName(platform);
            thiredPlatform.requestInvite(request);
        } else {
            // A disabled platform is reported to the handler as code 2 (failure).
            notifyInviteFailed();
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

    protected void notifyInviteSuccess(String data) {
        GarnetixController.getInstance().getEventBus().post(new InviteEvent(InviteEvent.SUCCESS, data));
    }

    protected void notifyInviteFailed() {
        GarnetixController.getInstance().getEventBus().post(new InviteEvent(InviteEvent.FAILED, null));
    }
}
