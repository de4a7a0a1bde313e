/*
 * Checks the user plug-in's account calls after a guest login: account switch, sending a role to
 * the server, binding an account or an email, release, and the isSupportFunction lookup. Tests
 * drive the login screens through view ids, read the plug-in's answers by result code, and poll
 * with await until server or plug-in state changes. Server state is read by reflection from
 * standinApi() while holding that object's lock. resetCurrency puts the plug-in's static currency
 * fields back to known values, so that any later change shows a server answer arrived.
 */
package com.peltetra.framework;

import com.garnetix.testing.HostTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.garnetix.R;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.Handle;
import com.garnetix.event.PlatformReleaseEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.ui.origin.OriginalLoginActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/** The user plug-in's account calls after a login, release and isSupportFunction. */
public class UserGarnetixAccountTest extends HostTestSupport {

    @Test
    public void accountSwitchLogsOutOfTheSdkAndReportsTheBoundEmailFlag() {
        RecordingHost host = startInitedHost();
        loginAsGuest(host);
        // The flag is preset to "true" so that the assertion below shows accountSwitch recomputes
        // it from the account.
        GarnetixWrapper.isBindEmail = "true";
        host.user.accountSwitch();
        awaitResult(host.user, 15);
        // the guest has no email bound
        assertEquals("false", host.user.isBindEmail());
        assertFalse(host.user.isLogined());
        assertNull(GarnetixController.getInstance().getAccountController().currentUser);
        // the SDK forgot the session: the next login asks again
        host.user.login();
        launchStarted(host, OriginalLoginActivity.class);
    }

    @Test
    public void gameUserInfoReachesTheServerAndFetchesCurrencyAndRegion() throws Exception {
        final RecordingHost host = startInitedHost();
        final String userId = new JSONObject(loginAsGuest(host).msg).getString("pid");
        resetCurrency();
        // The role is zone 7, role r42, log type "1", and not a new role.
        host.user.setGameUserInfo(role("7", "r42", "1", "0"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The wait ends when the role is stored for zone 7 and customAction no longer
                // returns the "EUR_DE" set by resetCurrency, which marks the currency and region
                // answer.
                return gameInfoOnServer(userId, "7") != null && !"EUR_DE".equals(host.user.customAction());
            }
        });
        JSONObject info = gameInfoOnServer(userId, "7");
        assertEquals("r42", info.getString("game_user_id"));
        assertEquals("Hero", info.getString("game_user_name"));
        assertEquals("USD_US", host.user.customAction());
        assertEquals("USD", UserGarnetix.currency);
    }

    @Test
    public void newRoleAsksForCurrencyAfterEightSecondsAndOtherLogTypesNever() throws Exception {
        final RecordingHost host = startInitedHost();
        final String userId = new JSONObject(loginAsGuest(host).msg).getString("pid");
        resetCurrency();
        long start = System.currentTimeMillis();
        // Both roles get stored. Log type "2" in zone 7 asks for no currency, while the new role
        // in zone 8 with log type "1" asks only after a delay.
        host.user.setGameUserInfo(role("7", "r42", "2", "0"));
        host.user.setGameUserInfo(role("8", "r43", "1", "1"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return gameInfoOnServer(userId, "7") != null && gameInfoOnServer(userId, "8") != null;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"EUR_DE".equals(host.user.customAction());
            }
        });
        // the first answer came from the new role's delayed request, none from log type 2
        assertTrue(System.currentTimeMillis() - start >= 8000);
    }

    @Test
    public void bindAccountCancelAnswersFiveAndUpgradingTheGuestAnswersFifteen() {
        RecordingHost host = startInitedHost();
        loginAsGuest(host);
        host.user.bindAccount("");
        OriginalLoginActivity screen = launchStarted(host, OriginalLoginActivity.class);
        // Closing the bind screen answers code 5 with "bind failed".
        screen.findViewById(R.id.choose_upgrade_stage_close_btn).performClick();
        assertEquals("bind failed", awaitResult(host.user, 5).msg);

        host.user.bindAccount("");
        final OriginalLoginActivity upgrade = launchStarted(host, OriginalLoginActivity.class);
        upgrade.findViewById(R.id.garnetix_bind_garnetix).performClick();
        // The upgrade form appears only after the bind choice, so the test waits for its button
        // before filling in the fields.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return upgrade.findViewById(R.id.guest_upgrade_upgrade_btn) != null;
            }
        });
        ((EditText) upgrade.findViewById(R.id.guest_upgrade_username_edittext)).setText("player01");
        ((EditText) upgrade.findViewById(R.id.guest_upgrade_password_edittext)).setText("secret01");
        ((EditText) upgrade.findViewById(R.id.guest_upgrade_email_edittext)).setText("player01@example.com");
        // The rules row is tapped before the upgrade button, and the upgraded guest then answers
        // code 15.
        upgrade.findViewById(R.id.guest_upgrade_rules_layout).performClick();
        upgrade.findViewById(R.id.guest_upgrade_upgrade_btn).performClick();
        awaitResult(host.user, 15);
    }

    @Test
    public void toBindEmailBindsTheSignedInAccountAndIsBindEmailTurnsTrue() {
        RecordingHost host = startInitedHost();
        loginAsGuest(host);
        GarnetixWrapper.isBindEmail = "false";
        host.user.toBindEmail();
        final OriginalLoginActivity screen = launchStarted(host, OriginalLoginActivity.class);
        ((EditText) screen.findViewById(R.id.bindemail_edittext)).setText("guest@example.com");
        screen.findViewById(R.id.bindemail_sure_btn).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.bindemailsuccess_sure_btn) != null;
            }
        });
        // The success screen alone leaves the flag at "false"; only its confirm button turns it to
        // "true".
        assertEquals("false", host.user.isBindEmail());
        screen.findViewById(R.id.bindemailsuccess_sure_btn).performClick();
        assertEquals("true", host.user.isBindEmail());
    }

    @Test
    public void destroyReleasesTheSdkAndClosesTheGame() {
        RecordingHost host = startInitedHost();
        final boolean[] released = new boolean[1];
        // The handler method is private and picked by @Handle, and it still runs when release
        // posts its event.
        GarnetixPlatform.getInstance().registerEventHandler(new EventHandler() {
            @Handle(PlatformReleaseEvent.class)
            private void onRelease(PlatformReleaseEvent event) {
                released[0] = true;
            }
        });
        host.user.destroy();
        assertTrue(released[0]);
        // After destroy, the event bus holds no handler map and the host activity is finishing.
        assertNull(GarnetixController.getInstance().getEventBus().handlersByEvent);
        assertTrue(host.isFinishing());
    }

    @Test
    public void isSupportFunctionAnswersByThePluginsPublicMethods() {
        RecordingHost host = startInitedHost();
        assertTrue(host.user.isSupportFunction("accountSwitch"));
        assertTrue(host.user.isSupportFunction("toBindEmail"));
        // The user plug-in has no payForProduct method, so the lookup answers false.
        assertFalse(host.user.isSupportFunction("payForProduct"));
    }

    private static GameUserInfo role(String zoneId, String roleId, String logType, String isNew) {
        GameUserInfo info = new GameUserInfo();
        info.zoneID = zoneId;
        info.gameUserID = roleId;
        // Every role is named "Hero", which the server check in
        // gameUserInfoReachesTheServerAndFetchesCurrencyAndRegion expects.
        info.gameUserName = "Hero";
        info.logType = logType;
        info.isNew = isNew;
        return info;
    }

    /** Back to the plug-in's defaults, as in a new process of the game. */
    private static void resetCurrency() throws Exception {
        // customData is private and static, so reflection sets it with a null owner. "EUR_DE" and
        // "EUR" are the values the tests wait to see replaced.
        Field customData = UserGarnetix.class.getDeclaredField("customData");
        customData.setAccessible(true);
        customData.set(null, "EUR_DE");
        UserGarnetix.currency = "EUR";
    }

    /** The role the stand-in API server keeps for this user and game server, or null. */
    private static JSONObject gameInfoOnServer(String userId, String serverId) throws Exception {
        Object api = standinApi();
        // The maps are read under the api object's lock. A missing account, or no entry for the
        // server id, gives null.
        synchronized (api) {
            Object account = ((Map<?, ?>) field(api, "accountsById")).get(userId);
            return account == null ? null : (JSONObject) ((Map<?, ?>) field(account, "gameInfos")).get(serverId);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared by the owner's own class, not inherited
        // ones, and setAccessible opens private ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
