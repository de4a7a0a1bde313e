/*
 * Stand-in for the Facebook SDK's GameRequestDialog (sign-in/social service, not served here).
 *
 * show starts, for a result with request code REQUEST_CODE (64213), an explicit Intent with
 * action ACTION_GAME_REQUEST naming the activity class GAME_REQUEST_ACTIVITY (not a real class;
 * Robolectric records the start). The Intent carries the content as
 *   "message" (EXTRA_MESSAGE), "title" (EXTRA_TITLE), "filters" (EXTRA_FILTERS, the Filters
 *   constant's name)  (strings; absent when the content has none).
 *
 * The result comes back through the CallbackManager given to registerCallback:
 *   "error" extra (CallbackManagerImpl.EXTRA_ERROR) -> onError(FacebookException(error))
 *   RESULT_OK                                       -> onSuccess(Result) with the request id from
 *                                                      "request_id" (EXTRA_REQUEST_ID) and the
 *                                                      recipients from "recipients"
 *                                                      (EXTRA_RECIPIENTS: string ArrayList or
 *                                                      comma-separated string; absent = none)
 *   any other result code                           -> onCancel
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GameRequestDialog {

    public static final int REQUEST_CODE = 64213;
    public static final String ACTION_GAME_REQUEST = "com.facebook.stub.action.GAME_REQUEST";
    public static final String GAME_REQUEST_ACTIVITY = "com.facebook.FacebookActivity";

    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_FILTERS = "filters";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_RECIPIENTS = "recipients";

    /** What a sent game request hands to FacebookCallback.onSuccess. */
    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = Collections.unmodifiableList(requestRecipients == null
                    ? new ArrayList<String>() : new ArrayList<String>(requestRecipients));
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("a game request dialog needs an activity");
        }
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<Result> callback) {
        CallbackManagerImpl.of(callbackManager).registerCallback(REQUEST_CODE,
                new CallbackManagerImpl.ResultProcessor<Result>(callback) {
                    @Override
                    protected Result buildResult(Intent data) {
                        return new Result(data == null ? null : data.getStringExtra(EXTRA_REQUEST_ID),
                                CallbackManagerImpl.readStringList(data, EXTRA_RECIPIENTS));
                    }
                });
    }

    public void show(GameRequestContent content) {
        FacebookSdk.checkInitialized();
        Intent intent = new Intent(ACTION_GAME_REQUEST);
        intent.setClassName(activity, GAME_REQUEST_ACTIVITY);
        if (content.getMessage() != null) {
            intent.putExtra(EXTRA_MESSAGE, content.getMessage());
        }
        if (content.getTitle() != null) {
            intent.putExtra(EXTRA_TITLE, content.getTitle());
        }
        if (content.getFilters() != null) {
            intent.putExtra(EXTRA_FILTERS, content.getFilters().name());
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
