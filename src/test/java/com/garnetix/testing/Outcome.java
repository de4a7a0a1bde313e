/*
 * Records the one result a game handler gets from the SDK, so a test can build a handler, pass it
 * to a UserManager call and later block until the callback arrives. Every callback of every
 * factory's handler goes through set with a fixed word such as "success" or "cancel". await polls
 * with HostTestSupport.await, which runs the main looper, until result is non-null, then compares
 * it. Once set, result is never reset, so a second request through the same Outcome would be
 * judged by its first answer.
 */
package com.garnetix.testing;

import static org.junit.Assert.assertEquals;

import com.garnetix.entity.User;
import com.garnetix.event.handler.BindEmailHandler;
import com.garnetix.event.handler.InviteHandler;
import com.garnetix.event.handler.SwitchUserHandler;
import com.garnetix.event.handler.ThiredPlatFormHandler;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.event.handler.UserUpgradeHandler;


/**
 * What one of a game's handlers was told by the SDK: "success", "cancel", "failed" (or
 * "disabled" / "not supported" for a share), with the user. The factories make the handler a game
 * passes to the SDK's managers.
 */
public final class Outcome {

    /**
     * volatile so that a callback's write made on another thread becomes visible to the test
     * thread that polls it.
     */
    public volatile String result;
    public volatile User user;
    public volatile User oldUser;

    /**
     * user is written before result: once await sees a non-null result, the user of that same call
     * is already visible.
     */
    private void set(String result, User user) {
        this.user = user;
        this.result = result;
    }

    /** Waits for the handler's call and checks its result. */
    public void await(final String expected) {
        // A handler that is never called fails after the shared thirty seconds with "condition not
        // reached", not with a wrong result.
        HostTestSupport.await(() -> result != null);
        assertEquals(expected, result);
    }

    public UserLoginHandler login() {
        return new UserLoginHandler() {
            @Override
            protected void onLoginSuccess(User user) {
                set("success", user);
            }

            @Override
            protected void onUserCancel() {
                set("cancel", null);
            }

            @Override
            protected void onLoginFailed() {
                set("failed", null);
            }
        };
    }

    public UserUpgradeHandler upgrade() {
        return new UserUpgradeHandler() {
            @Override
            protected void onUpgradeSuccess(User user) {
                set("success", user);
            }

            @Override
            protected void onUpgradeFailed() {
                set("failed", null);
            }

            @Override
            protected void onUserCancel() {
                set("cancel", null);
            }
        };
    }

    public SwitchUserHandler switchUser() {
        return new SwitchUserHandler() {
            @Override
            protected void onSwitchUser(User oldUser, User newUser) {
                // oldUser is written before set, so it is visible when result appears; the other
                // handlers never touch it, so there it stays null.
                Outcome.this.oldUser = oldUser;
                set("success", newUser);
            }
        };
    }

    public BindEmailHandler bindEmail() {
        return new BindEmailHandler() {
            @Override
            protected void onCancel() {
                set("cancel", null);
            }

            // The data string passed on success is dropped; only the word "success" is recorded.
            @Override
            protected void onSuccess(String data) {
                set("success", null);
            }

            @Override
            protected void onFailed() {
                set("failed", null);
            }
        };
    }

    /**
     * Besides the usual three answers, the share handler records the two platform states as
     * "disabled" and "not supported".
     */
    public ThiredPlatFormHandler share() {
        return new ThiredPlatFormHandler() {
            @Override
            protected void onPlatformDisabled() {
                set("disabled", null);
            }

            @Override
            protected void onPlatformNotSupport() {
                set("not supported", null);
            }

            @Override
            protected void onCancel() {
                set("cancel", null);
            }

            @Override
            protected void onSuccess(String data) {
                set("success", null);
            }

            @Override
            protected void onFailed() {
                set("failed", null);
            }
        };
    }

    public InviteHandler invite() {
        return new InviteHandler() {
            @Override
            protected void onSuccess(String data) {
                set("success", null);
            }

            @Override
            protected void onCancel() {
                set("cancel", null);
            }

            @Override
            protected void onFailed() {
                set("failed", null);
            }
        };
    }
}
