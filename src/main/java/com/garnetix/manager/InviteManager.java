package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.event.handler.InviteHandler;
import com.garnetix.utils.NotProguard;

import java.util.List;

public interface InviteManager extends NotProguard {

    /**
     * Invites friends through the named third-party platform; the handler gets its InviteEvent.
     */
    void requestInvite(Activity activity, String platform, InviteRequest request, InviteHandler handler);

    List<String> getEnabledPlatformNames();

    boolean isPlatformEnabled(String platformName);

    final class InviteRequest {

        private String message;
        private String caption;

        public InviteRequest(String message, String caption) {
            this.message = message;
            this.caption = caption;
        }

        public String getMessage() {
            return message;
        }

        public String getCaption() {
            return caption;
        }

        /**
         * The share request on its way to the share screen: the share manager stores it, the
         * share screen takes it out.
         */
        public static final class ShareRequestHolder {

            public static ShareManager.ShareRequest shareRequest;
        }
    }
}
