/*
 * Turns an InviteEvent into one of three callbacks: onInvite switches on the result code,
 * dismisses the controller's progress, then calls onSuccess with the event's data, onCancel or
 * onFailed.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.Handle;
import com.garnetix.event.InviteEvent;

public abstract class InviteHandler implements OnceEventHandler {

    /**
     * Private, so subclasses cannot override the dispatch; EventManager finds it through the
     * annotation.
     */
    @Handle(InviteEvent.class)
    private void onInvite(InviteEvent event) {
        // Any other result code calls nothing and leaves the progress shown.
        switch (event.getResult()) {
            case InviteEvent.SUCCESS:
                GarnetixController.getInstance().requestDismissProgress();
                onSuccess(event.getData());
                break;
            case InviteEvent.USER_CANCEL:
                GarnetixController.getInstance().requestDismissProgress();
                onCancel();
                break;
            case InviteEvent.FAILED:
                GarnetixController.getInstance().requestDismissProgress();
                onFailed();
                break;
        }
    }

    protected abstract void onSuccess(String data);

    protected abstract void onCancel();

    protected abstract void onFailed();

}
