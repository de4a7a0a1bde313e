/*
 * Stand-in for the Facebook SDK's callback manager (sign-in/social service, not served here):
 * keeps one result handler per request code and turns an activity result into
 * onSuccess / onCancel / onError of the registered FacebookCallback.
 *
 * Result rules shared by login, share and game requests:
 *   - the result Intent carries an "error" extra (EXTRA_ERROR)  -> onError(new FacebookException(error))
 *   - else resultCode is not Activity.RESULT_OK                  -> onCancel()
 *   - else the result is built from the Intent's extras          -> onSuccess(result)
 *     (a result that cannot be built, e.g. a login without "access_token", goes to onError)
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    /** Extra of a result Intent: error message; its presence makes the result an error. */
    public static final String EXTRA_ERROR = "error";

    /** Handles the results of one request code. */
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    /**
     * Applies the shared result rules for one FacebookCallback; subclasses build the success
     * result from the result Intent (which may be null).
     */
    public abstract static class ResultProcessor<RESULT> implements ResultHandler {
        private final FacebookCallback<RESULT> callback;

        protected ResultProcessor(FacebookCallback<RESULT> callback) {
            this.callback = callback;
        }

        protected abstract RESULT buildResult(Intent data);

        @Override
        public void onActivityResult(int resultCode, Intent data) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (error != null) {
                if (callback != null) {
                    callback.onError(new FacebookException(error));
                }
                return;
            }
            if (resultCode != Activity.RESULT_OK) {
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
            RESULT result;
            try {
                result = buildResult(data);
            } catch (FacebookException e) {
                if (callback != null) {
                    callback.onError(e);
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess(result);
            }
        }
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

    /**
     * Registers the handler for requestCode, replacing the one registered before for that code.
     */
    public synchronized void registerCallback(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler;
        synchronized (this) {
            handler = handlers.get(requestCode);
        }
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    /**
     * Reads a list extra given either as a string ArrayList or as one comma-separated string.
     * Returns null when the extra is absent.
     */
    public static List<String> readStringList(Intent data, String name) {
        if (data == null) {
            return null;
        }
        ArrayList<String> list = data.getStringArrayListExtra(name);
        if (list != null) {
            return list;
        }
        String joined = data.getStringExtra(name);
        if (joined == null) {
            return null;
        }
        List<String> values = new ArrayList<String>();
        for (String value : Arrays.asList(joined.split(","))) {
            value = value.trim();
            if (value.length() > 0) {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * Casts the caller's CallbackManager to this implementation (the only one there is).
     */
    public static CallbackManagerImpl of(CallbackManager callbackManager) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("callbackManager must come from CallbackManager.Factory.create()");
        }
        return (CallbackManagerImpl) callbackManager;
    }
}
