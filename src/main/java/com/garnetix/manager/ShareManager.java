/*
 * Sharing interface of the game: requestShare sends a ShareRequest through the named third-party
 * platform and the handler gets its ThiredPlatFormEvent, while the two platform queries let the
 * game offer only the platforms that are enabled.
 */
package com.garnetix.manager;

import android.app.Activity;
import android.graphics.Bitmap;

import com.garnetix.event.handler.ThiredPlatFormHandler;
import com.garnetix.utils.NotProguard;

import java.util.List;

public interface ShareManager extends NotProguard {

    /**
     * Shares through the named third-party platform; the handler gets its ThiredPlatFormEvent.
     */
    void requestShare(Activity activity, String platform, ShareRequest request, ThiredPlatFormHandler handler);

    List<String> getEnabledPlatformNames();

    boolean isPlatformEnabled(String platformName);

    /**
     * Content to share; every field is set by the constructor and message is the only one that can
     * change afterwards.
     */
    final class ShareRequest {

        private String caption;
        private String description;
        private String targetLink;
        private String message;
        private String appName;
        /**
         * Stored by reference, not copied, so changing or recycling the bitmap after construction
         * affects this request.
         */
        private Bitmap pictureSource;

        public ShareRequest(String caption, String description, String targetLink, String message,
                String appName, Bitmap pictureSource) {
            this.caption = caption;
            this.description = description;
            this.targetLink = targetLink;
            this.message = message;
            this.appName = appName;
            this.pictureSource = pictureSource;
        }

        public String getCaption() {
            return caption;
        }

        public String getDescription() {
            return description;
        }

        public String getTargetLink() {
            return targetLink;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Replaces the text in place; every holder of this same request sees the new message.
         */
        public void setMessage(String message) {
            this.message = message;
        }

        public String getAppName() {
            return appName;
        }

        public Bitmap getPictureSource() {
            return pictureSource;
        }
    }
}
