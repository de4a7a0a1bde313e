/*
 * Turns a ThiredPlatFormEvent result into one of five subclass callbacks and dismisses the
 * controller's progress indicator each time. On SUCCESS the indicator is dismissed first and the
 * event's data goes to onSuccess; every other case calls back before dismissing.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.Handle;
import com.garnetix.event.ThiredPlatFormEvent;

public abstract class ThiredPlatFormHandler implements OnceEventHandler {

    @Handle(ThiredPlatFormEvent.class)
    private void onPlatForm(ThiredPlatFormEvent event) {
        // Cases use ThiredPlatFormEvent's own codes, where FAILED is 1 and USER_CANCEL is 4; a
        // code outside 0 to 4 runs nothing and leaves the indicator up.
        switch (event.getResult()) {
            case ThiredPlatFormEvent.SUCCESS:
                GarnetixController.getInstance().requestDismissProgress();
                onSuccess(event.getData());
                break;
            case ThiredPlatFormEvent.FAILED:
                onFailed();
                GarnetixController.getInstance().requestDismissProgress();
                break;
            case ThiredPlatFormEvent.PLATFORM_DISABLED:
                onPlatformDisabled();
                GarnetixController.getInstance().requestDismissProgress();
                break;
            case ThiredPlatFormEvent.PLATFORM_NOT_SUPPORT:
                onPlatformNotSupport();
                GarnetixController.getInstance().requestDismissProgress();
                break;
            case ThiredPlatFormEvent.USER_CANCEL:
                onCancel();
                GarnetixController.getInstance().requestDismissProgress();
                break;
        }
    }

    /**
     * Called for PLATFORM_DISABLED; the indicator is dismissed right after it returns.
     */
    protected abstract void onPlatformDisabled();

    /**
     * Called for PLATFORM_NOT_SUPPORT, also before the dismissal.
     */
    protected abstract void onPlatformNotSupport();

    protected abstract void onCancel();

    protected abstract void onSuccess(String data);

    protected abstract void onFailed();

}
