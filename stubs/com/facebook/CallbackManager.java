/*
 * Stand-in for the Facebook SDK's CallbackManager (sign-in/social service, not served here): the
 * caller hands it every activity result; it passes the result on to whatever LoginManager or a
 * dialog registered for that request code (64206 login, 64207 share, 64213 game request).
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /**
     * Returns true when a callback was registered for requestCode and has been given the result.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
