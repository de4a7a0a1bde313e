/*
 * Turns user login and registration events from the event manager into tracking events, and
 * provides log helpers that write only while Logger.enabled is set. Only the constructor that
 * takes an EventManager registers handlers; the no-argument and byte constructors register
 * nothing.
 */
package com.garnetix.engine.log;

import android.util.Log;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.manager.EventManager;
import com.garnetix.event.Handle;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserRegisterEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.manager.TrackManager.Params;
import com.garnetix.utils.Logger;

public class RegisterUserHandler {

    public RegisterUserHandler(final EventManager eventManager) {
    	Logger.logError("RegisterUserHandler - init--");
        eventManager.register(new EventHandler() {
            @Handle(UserLoginEvent.class)
            private void onLogin(UserLoginEvent event) {
            	Logger.logError("RegisterUserHandler - --login" + event.getResult());
                // Failed logins are not tracked. A user with no third-party platform name is
                // tracked as LOGIN, any other as LOGIN_TP with that name.
                if (event.getResult() == UserLoginEvent.SUCCESS) {
                    String eventName = event.getUser().getThirdPlatformName() == null ? "LOGIN" : "LOGIN_TP";
                    GarnetixController.getInstance().getTrackManager().trackEvent(new Params(eventName)
                            .put("userId", event.getUser().getUserId())
                            .put("tpName", event.getUser().getThirdPlatformName())
                    );
                    
                }
            }

            @Handle(UserRegisterEvent.class)
            private void onRegister(UserRegisterEvent event) {
                // Registration is tracked without any user fields.
                GarnetixController.getInstance().getTrackManager().trackEvent(new Params("REGISTER"));
            }
        });
    }

    public RegisterUserHandler() {
    }

    /**
     * The flag is ignored; this behaves like the no-argument constructor.
     */
    public RegisterUserHandler(byte flag) {
        this();
    }

    // The following helpers only log while the global log switch is on.
    public void logDebug(String tag, String message) {
        if (Logger.enabled) {
            Log.d(tag, message);
        }
    }

    public void logInfo(String tag, String message) {
        if (Logger.enabled) {
            Log.i(tag, message);
        }
    }

    public void logWarn(String tag, String message) {
        if (Logger.enabled) {
            Log.w(tag, message);
        }
    }

    public void logError(String tag, String message) {
        if (Logger.enabled) {
            Log.e(tag, message);
        }
    }
}
