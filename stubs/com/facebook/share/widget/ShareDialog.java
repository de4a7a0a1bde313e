/*
 * Stand-in for the Facebook SDK's ShareDialog (sign-in/social service, not served here).
 *
 * show starts, for a result with request code REQUEST_CODE (64207), an explicit Intent with
 * action ACTION_SHARE naming the activity class SHARE_ACTIVITY (not a real class; Robolectric
 * records the start). The Intent carries the content as
 *   "title" (EXTRA_TITLE), "description" (EXTRA_DESCRIPTION), "link" (EXTRA_LINK),
 *   "image" (EXTRA_IMAGE)  (strings; absent when the content has none).
 *
 * The result comes back through the CallbackManager given to registerCallback:
 *   "error" extra (CallbackManagerImpl.EXTRA_ERROR) -> onError(FacebookException(error))
 *   RESULT_OK                                       -> onSuccess(Sharer.Result) with the post id
 *                                                      from the "post_id" extra (EXTRA_POST_ID),
 *                                                      null when absent
 *   any other result code                           -> onCancel
 * canShow answers true for ShareLinkContent, the only content this dialog presents.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    public static final int REQUEST_CODE = 64207;
    public static final String ACTION_SHARE = "com.facebook.stub.action.SHARE";
    public static final String SHARE_ACTIVITY = "com.facebook.FacebookActivity";

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_IMAGE = "image";
    public static final String EXTRA_POST_ID = "post_id";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("a share dialog needs an activity");
        }
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<Sharer.Result> callback) {
        CallbackManagerImpl.of(callbackManager).registerCallback(REQUEST_CODE,
                new CallbackManagerImpl.ResultProcessor<Sharer.Result>(callback) {
                    @Override
                    protected Sharer.Result buildResult(Intent data) {
                        return new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID));
                    }
                });
    }

    public void show(ShareLinkContent content) {
        FacebookSdk.checkInitialized();
        Intent intent = new Intent(ACTION_SHARE);
        intent.setClassName(activity, SHARE_ACTIVITY);
        if (content.getContentTitle() != null) {
            intent.putExtra(EXTRA_TITLE, content.getContentTitle());
        }
        if (content.getContentDescription() != null) {
            intent.putExtra(EXTRA_DESCRIPTION, content.getContentDescription());
        }
        if (content.getContentUrl() != null) {
            intent.putExtra(EXTRA_LINK, content.getContentUrl().toString());
        }
        if (content.getImageUrl() != null) {
            intent.putExtra(EXTRA_IMAGE, content.getImageUrl().toString());
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
