/*
 * Exercises the SDK's login screens inside Robolectric: each test makes a UserManager call as a
 * game would, catches the OriginalLoginActivity that call starts, and then types into fields and
 * presses buttons while StandinServer answers the requests. The screen shows one Stage fragment at
 * a time in its content view; stage() reads it and awaitStage polls until the wanted type appears,
 * since server answers arrive later. Results are checked through Outcome handlers, toasts, and the
 * accounts the controller's UserDao stores. Every test starts from an inited host with toasts
 * cleared.
 */
package com.garnetix.ui.origin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.manager.UserManager;
import com.garnetix.testing.HostTestSupport;
import com.garnetix.testing.Outcome;
import com.garnetix.utils.GarnetixString;
import com.garnetix.utils.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandinServer;

/** The login screens, driven by their buttons from the UserManager calls a game makes. */
public class LoginScreensTest extends HostTestSupport {

    /**
     * host comes from startGame; screen is the login activity caught by the latest open(), which
     * must follow each UserManager request because launchStarted waits for the next started
     * activity.
     */
    private RecordingHost host;
    private OriginalLoginActivity screen;

    @Before
    public void startGame() {
        host = startInitedHost();
        // Clears toasts shown so far, so getTextOfLatestToast can only return one the test's own
        // steps caused.
        ShadowToast.reset();
    }

    private static UserManager users() {
        return GarnetixPlatform.getInstance().getUserManager();
    }

    private static UserDao store() {
        return GarnetixController.getInstance().getUserDao();
    }

    private void open() {
        screen = launchStarted(host, OriginalLoginActivity.class);
    }

    /**
     * The fragment in the content view must be a Stage, else the cast throws; with no fragment
     * there yet, this returns null.
     */
    private Stage stage() {
        return (Stage) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Polls because a stage often changes only after the server has answered; fails after the
     * shared thirty seconds.
     */
    private <T extends Stage> T awaitStage(final Class<T> type) {
        await(() -> type.isInstance(stage()));
        return type.cast(stage());
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Idling after the click runs posted work such as fragment changes, so the next lookup
        // sees the new stage.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Returns the drawable's resource id, so the tests can tell checkbox states apart by
        // R.drawable constants.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The login choice's buttons: Garnetix account, Facebook, guest (child 0 is the title bar). */
    private ViewGroup choices() {
        // The stage's root view is the list of buttons; awaiting the stage first keeps this from
        // reading a stage that is still loading.
        return (ViewGroup) awaitStage(ChooseLoginStage.class).getView();
    }

    private static void awaitToast(final String text) {
        // Polls because error toasts appear only after the server's answer.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void awaitFinishing() {
        await(() -> screen.isFinishing());
    }

    /** Logs in with a Garnetix account on the login screen. */
    private User signIn(String name, String password) {
        Outcome login = new Outcome();
        users().requestLogin(host, login.login());
        open();
        type(R.id.login_username_edittext, name);
        type(R.id.login_password_edittext, password);
        click(R.id.login_login_btn);
        login.await("success");
        awaitFinishing();
        return login.user;
    }

    @Test
    public void garnetixLoginChecksTheFieldsAndTheServerAnswer() {
        // addAccount returns the id the server gives the account, which the logged-in user must
        // carry.
        String userId = StandinServer.addAccount("player1", "secret1", null);
        Outcome login = new Outcome();
        users().requestLogin(host, login.login());
        open();
        assertTrue(stage() instanceof LoginStage);

        click(R.id.login_login_btn);
        // A blank name is rejected at once, before any request: toast and alert show straight
        // after the click.
        assertEquals(GarnetixString.username_blank, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login_username_alert).getVisibility());
        // Advancing the looper's clock by three seconds runs the delayed hide of the alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, screen.findViewById(R.id.login_username_alert).getVisibility());

        type(R.id.login_username_edittext, "player1");
        click(R.id.login_login_btn);
        assertEquals(GarnetixString.password_blank, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login_password_alert).getVisibility());

        type(R.id.login_password_edittext, "secret2");
        click(R.id.login_login_btn);
        // A wrong password brings the server's error text with its code, -104, in parentheses; the
        // screen stays on the login stage.
        awaitToast(GarnetixString.network_login_password_incorrect + " (-104)");
        assertTrue(stage() instanceof LoginStage);
        assertFalse(screen.isFinishing());

        type(R.id.login_password_edittext, "secret1");
        click(R.id.login_login_btn);
        login.await("success");
        assertEquals(userId, login.user.getUserId());
        assertEquals("garnetix", login.user.getUserType());
        awaitFinishing();
        // A successful login stores the name as the last one used, and the password with it.
        assertEquals("player1", store().getLastLoginUsername());
        assertEquals("secret1", store().getPassword("player1"));
    }

    @Test
    public void inputFieldsClearShowThePasswordAndMarkTheFocus() {
        // A null handler is passed where the test checks only the screen.
        users().requestLogin(host, null);
        open();
        EditText name = (EditText) screen.findViewById(R.id.login_username_edittext);
        View clear = screen.findViewById(R.id.login_username_clear);
        name.requestFocus();
        // Focus swaps the field's left icon to the selected one.
        assertEquals(R.drawable.garnetix_icon_username_selected,
                shadowOf(name.getCompoundDrawables()[0]).getCreatedFromResId());
        // the fields size their icons with dpToPx, which converts the size it is given
        assertEquals(48, GarnetixController.getInstance().dpToPx(48));
        name.setText("abc");
        // The clear button shows only while the field has text, and hides again once it is
        // emptied.
        assertEquals(View.VISIBLE, clear.getVisibility());
        click(R.id.login_username_clear);
        assertEquals("", name.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        EditText password = (EditText) screen.findViewById(R.id.login_password_edittext);
        password.requestFocus();
        // Moving focus to the password field gives the name field its normal icon back.
        assertEquals(R.drawable.garnetix_icon_username_normal,
                shadowOf(name.getCompoundDrawables()[0]).getCreatedFromResId());
        password.setText("secret1");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login_password_visible).getVisibility());
        // Masked input: the toggle below must switch to the visible variation and back, keeping
        // the text.
        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        assertEquals(hidden, password.getInputType());
        click(R.id.login_password_visible);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                password.getInputType());
        assertEquals("secret1", password.getText().toString());
        click(R.id.login_password_visible);
        assertEquals(hidden, password.getInputType());
    }

    @Test
    public void registerChecksNamePasswordAndEmailInOrder() {
        users().requestLogin(host, null);
        open();
        click(R.id.login_to_register_btn);
        // Ticks the agreement first, so every case gets as far as the field checks.
        click(R.id.guest_register_rules_layout);
        // name31 has 31 characters and password33 has 33; the last registration uses substring(1),
        // 30 and 32 characters, which pass, while 31 and 33 fail. With "abcd" failing and "abcde"
        // passing, names and passwords of five characters pass and four fail.
        String name31 = "abcdefghijklmnopqrstuvwxyz01234";
        String password33 = name31 + "56";
        int nameAlert = R.id.register_username_alert;
        int passwordAlert = R.id.register_password_alert;
        int emailAlert = R.id.register_email_alert;
        // Each row is name, password, email, expected toast, alert id; every row is valid in the
        // fields before its bad one, so the rows also prove the order name, password, email.
        Object[][] cases = {
                {"", "secret1", "a@b.co", GarnetixString.username_blank, nameAlert},
                {"abcd", "secret1", "a@b.co", GarnetixString.username_format_incorrect, nameAlert},
                {"abc_de", "secret1", "a@b.co", GarnetixString.username_format_incorrect, nameAlert},
                {name31, "secret1", "a@b.co", GarnetixString.username_format_incorrect, nameAlert},
                {"abcde", " ", "a@b.co", GarnetixString.password_blank, passwordAlert},
                {"abcde", "abcd", "a@b.co", GarnetixString.password_format_incorrect, passwordAlert},
                {"abcde", password33, "a@b.co", GarnetixString.password_format_incorrect, passwordAlert},
                {"abcde", "pass word", "a@b.co", GarnetixString.password_format_incorrect, passwordAlert},
                {"abcde", "abcde", "", GarnetixString.email_blank, emailAlert},
                {"abcde", "abcde", "a@b", GarnetixString.email_format_incorrect, emailAlert},
                {"abcde", "abcde", "a b@c.de", GarnetixString.email_format_incorrect, emailAlert},
        };
        for (Object[] c : cases) {
            String what = Arrays.toString(c);
            // The form is held before the click because an error switches to the login stage; the
            // alert is looked up in the form's own view.
            View form = awaitStage(RegisterStage.class).getView();
            type(R.id.register_username_edittext, (String) c[0]);
            type(R.id.register_password_edittext, (String) c[1]);
            type(R.id.register_email_edittext, (String) c[2]);
            click(R.id.register_register_btn);
            assertEquals(what, c[3], ShadowToast.getTextOfLatestToast());
            assertEquals(what, View.VISIBLE, form.findViewById((Integer) c[4]).getVisibility());
            // an error shows the login screen, whose return button leads back to the form
            assertTrue(what, stage() instanceof LoginStage);
            // Return leads back to the form, where all three fields are typed afresh for the next
            // row.
            click(R.id.login_stage_return_btn);
        }
        awaitStage(RegisterStage.class);
        type(R.id.register_username_edittext, name31.substring(1));
        type(R.id.register_password_edittext, password33.substring(1));
        // Dots and hyphens are accepted in both parts of the email.
        type(R.id.register_email_edittext, "a.b-c@d-e.f.gh");
        click(R.id.register_register_btn);
        awaitStage(RegisterSuccessStage.class);
    }

    @Test
    public void registerShowsThePrivacyPageNeedsTheAgreementAndLogsInFromTheSuccessScreen() {
        Outcome login = new Outcome();
        users().requestLogin(host, login.login());
        open();
        click(R.id.login_to_register_btn);
        RegisterStage form = awaitStage(RegisterStage.class);
        // The rules text opens the privacy page in a PopupwindowStage's WebView.
        click(R.id.guest_register_rules_tv);
        awaitStage(PopupwindowStage.class);
        WebView page = (WebView) screen.findViewById(R.id.popupwindow_webView);
        assertEquals("http://api.gameportal.example/privacy", shadowOf(page).getLastLoadedUrl());
        click(R.id.popwindow_close_btn);
        // Closing the page brings back the same RegisterStage instance, not a new one.
        assertSame(form, awaitStage(RegisterStage.class));

        // the agreement starts unticked: registering is refused until it is ticked
        assertEquals(R.drawable.garnetix_checkbox_normal, icon(R.id.guest_register_rules_checkbox));
        type(R.id.register_username_edittext, "newbie1");
        type(R.id.register_password_edittext, "secret1");
        type(R.id.register_email_edittext, "newbie@example.com");
        click(R.id.register_register_btn);
        // Without the agreement, registering ends in a toast and a switch to the login stage.
        assertEquals(GarnetixString.please_accept_agreement, ShadowToast.getTextOfLatestToast());
        assertTrue(stage() instanceof LoginStage);

        click(R.id.login_stage_return_btn);
        awaitStage(RegisterStage.class);
        // Tapping the rules row ticks the checkbox.
        click(R.id.guest_register_rules_layout);
        assertEquals(R.drawable.garnetix_checkbox_checked, icon(R.id.guest_register_rules_checkbox));
        type(R.id.register_username_edittext, "newbie1");
        type(R.id.register_password_edittext, "secret1");
        type(R.id.register_email_edittext, "newbie@example.com");
        click(R.id.register_register_btn);
        awaitStage(RegisterSuccessStage.class);
        String message = text(R.id.registersuccess_message);
        // The success screen repeats the new name, password and email.
        assertTrue(message, message.contains("newbie1") && message.contains("secret1")
                && message.contains("newbie@example.com"));

        // Login now signs in the new account and answers the handler that requestLogin passed.
        click(R.id.registersuccess_loginnow_btn);
        login.await("success");
        assertEquals("newbie1", login.user.getDisplayName());
        awaitFinishing();
    }

    @Test
    public void restorePasswordMailsTheOwnerAndShowsTheSuccess() {
        StandinServer.addAccount("player2", "secret2", "p2@example.com");
        users().requestLogin(host, null);
        open();
        click(R.id.login_to_restorepassword_btn);
        awaitStage(RestorePasswordStage.class);
        // An address the server does not know brings code -118 and the login stage.
        type(R.id.restorepassword_username_edittext, "nobody@example.com");
        click(R.id.restorepassword_sure_btn);
        awaitToast(GarnetixString.email_not_registered + " (-118)");
        awaitStage(LoginStage.class);
        click(R.id.login_stage_return_btn);

        awaitStage(RestorePasswordStage.class);
        type(R.id.restorepassword_username_edittext, "p2@example.com");
        click(R.id.restorepassword_sure_btn);
        awaitStage(RestorePasswordSuccessStage.class);
        assertEquals("p2@example.com", text(R.id.restorepasswordsuccess_message));
        // Exactly one mail: the refused address produced none.
        assertEquals(1, StandinServer.sentMails().size());
        // The mail goes to the owner's address and names the account.
        assertTrue(StandinServer.sentMails().get(0).startsWith("to p2@example.com: password reset for account player2"));
        click(R.id.restorepasswordsuccess_sure_btn);
        // Checked without waiting: the button finishes the screen on the click itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bindEmailToTheSignedInAccount() {
        StandinServer.addAccount("player3", "secret3", null);
        // bindEmail acts on the signed-in account, which signIn provides.
        signIn("player3", "secret3");
        Outcome bound = new Outcome();
        users().bindEmail(host, bound.bindEmail());
        open();
        awaitStage(BindEmailStage.class);
        type(R.id.bindemail_edittext, "p3@example.com");
        click(R.id.bindemail_sure_btn);
        awaitStage(BindEmailSuccessStage.class);
        assertEquals("p3@example.com", text(R.id.bindemailsuccess_message));
        click(R.id.bindemailsuccess_sure_btn);
        bound.await("success");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bindEmailByNameAndPassword() {
        StandinServer.addAccount("player4", "secret4", null);
        StandinServer.addAccount("player5", "secret5", "taken@example.com");
        users().requestLogin(host, null);
        open();
        click(R.id.login_to_bindemail_btn);
        // Two rounds: the first address belongs to player5 and is refused with -117, then return
        // leads back to the form for the second.
        for (String email : new String[] {"taken@example.com", "p4@example.com"}) {
            awaitStage(BindTwoEmailStage.class);
            type(R.id.bindemail_username_edittext, "player4");
            type(R.id.bindemail_password_edittext, "secret4");
            type(R.id.bindemail_email_edittext, email);
            click(R.id.bindemail_sure_btn);
            if (email.startsWith("taken")) {
                awaitToast(GarnetixString.network_email_has_been_bound + " (-117)");
                awaitStage(LoginStage.class);
                click(R.id.login_stage_return_btn);
            }
        }
        awaitStage(BindEmailSuccessStage.class);
        assertEquals("p4@example.com", text(R.id.bindemailsuccess_message));
    }

    @Test
    public void chooseLoginOffersTheAccountLoginAndLogsInANewGuest() {
        Outcome login = new Outcome();
        // requestFast opens the login choice.
        users().requestFast(host, login.login());
        // a handler that stays registered hears every login result
        List<Integer> results = new CopyOnWriteArrayList<Integer>();
        GarnetixController.getInstance().getEventBus().register(new EventHandler() {
            @Handle(UserLoginEvent.class)
            private void onUserLogin(UserLoginEvent event) {
                // Every login event is recorded here, so the final check can see any extra result
                // after the success.
                results.add(event.getResult());
            }
        });
        open();
        // Four children: the title bar and three buttons.
        assertEquals(4, choices().getChildCount());
        // Child 1 is the Garnetix account button; return from its stage leads back to the choice.
        choices().getChildAt(1).performClick();
        awaitStage(LoginTwoStage.class);
        click(R.id.login_stage_return_btn);

        // Child 3 is the guest button; the screen closes on the click, and the login completes
        // afterwards.
        choices().getChildAt(3).performClick();
        assertTrue(screen.isFinishing());
        login.await("success");
        assertEquals("garnetix_guest", login.user.getUserType());
        // the guest joins the stored accounts
        await(() -> store().getAllUsernames().length == 1);
        assertEquals("garnetix_guest", store().getUserType(store().getLastLoginUsername()));
        // success alone: no cancel after it for a login the game starts next
        assertEquals(Arrays.asList(UserLoginEvent.SUCCESS), results);
    }

    @Test
    public void guestButtonOfTheSwitchLoginLogsInTheStoredAccount() {
        String userId = StandinServer.addAccount("player6", "secret6", null);
        signIn("player6", "secret6");
        Outcome switched = new Outcome();
        // The switch login opens on the account login stage; return leads to the choice, whose
        // guest button is tested here.
        users().requestLoginSwitchUser(host, switched.switchUser());
        open();
        awaitStage(LoginTwoStage.class);
        click(R.id.login_stage_return_btn);
        choices().getChildAt(3).performClick();
        switched.await("success");
        // the stored account, not a new guest
        assertEquals(userId, switched.user.getUserId());
        assertEquals("garnetix", switched.user.getUserType());
    }

    @Test
    public void storedAccountsDropdownDeletesAndSwitches() {
        String alpha = StandinServer.addAccount("alpha1", "secret1", null);
        String bravo = StandinServer.addAccount("bravo1", "secret2", null);
        // Stored straight into UserDao: the dropdown must list these three, and not alpha1, the
        // account signed in below.
        store().saveUser("bravo1", "secret2", bravo, "bravo1", "t", "garnetix", 1000L, 1);
        store().saveUser("charlie1", "secret3", "3", "charlie1", "t", "garnetix", 2000L, 1);
        store().saveUser("guest77", "secret4", "4", "guest77", "t", "garnetix_guest", 3000L, 1);
        signIn("alpha1", "secret1");

        Outcome switched = new Outcome();
        // With false, the switch opens TouristLoginStage filled with the signed-in name.
        users().requestSwitchUser(host, switched.switchUser(), false);
        open();
        awaitStage(TouristLoginStage.class);
        assertEquals("alpha1", text(R.id.touris_login_username_edittext));
        // Clearing the name opens the account dropdown.
        click(R.id.tourist_login_username_clear);
        Map<String, View> rows = dropdownRows();
        assertEquals(Arrays.asList("bravo1", "charlie1", "guest77"), Arrays.asList(rows.keySet().toArray()));
        // Guest rows have no delete button.
        assertEquals(View.GONE, rows.get("guest77").findViewById(R.id.dropdown_delete).getVisibility());
        rows.get("charlie1").findViewById(R.id.dropdown_delete).performClick();
        // The delete button removes the account from the store at once.
        assertFalse(Arrays.asList(store().getAllUsernames()).contains("charlie1"));
        // Rows are built afresh from the adapter, so the map is read again after the delete.
        rows = dropdownRows();
        assertEquals(Arrays.asList("bravo1", "guest77"), Arrays.asList(rows.keySet().toArray()));

        // Picking a row puts its name in the field.
        rows.get("bravo1").performClick();
        assertEquals("bravo1", text(R.id.touris_login_username_edittext));
        // Clicking the view with this id starts the switch to the name in the field.
        click(R.id.garnetix_fragment_tourist_login);
        switched.await("success");
        // The switch handler gets the previous account and the new one.
        assertEquals(alpha, switched.oldUser.getUserId());
        assertEquals(bravo, switched.user.getUserId());
        awaitFinishing();
    }

    /** The rows of the shown account dropdown by name, as its list makes them. */
    private static Map<String, View> dropdownRows() {
        // The dropdown is the latest popup window Robolectric has seen; it must still be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        Map<String, View> rows = new LinkedHashMap<String, View>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds each row the way the list would.
            View row = list.getAdapter().getView(i, null, list);
            // LinkedHashMap keeps the list's order, which the order assertions depend on.
            rows.put(((TextView) row.findViewById(R.id.dropdown_textview)).getText().toString(), row);
        }
        return rows;
    }

    @Test
    public void upgradeTurnsTheGuestIntoAGarnetixAccount() {
        Outcome guest = new Outcome();
        users().requestFast(host, guest.login());
        open();
        // Child 3 logs in a new guest to upgrade.
        choices().getChildAt(3).performClick();
        guest.await("success");
        // the guest login is over once its account is stored
        await(() -> store().getAllUsernames().length == 1);

        // without the agreement nothing is sent: the login screen shows instead
        users().requestUpgrade(host, new Outcome().upgrade());
        open();
        awaitStage(ChooseUpgradeStage.class);
        // Picks the Garnetix account option on the upgrade choice.
        click(R.id.garnetix_bind_garnetix);
        awaitStage(GuestUpgradeStage.class);
        click(R.id.guest_upgrade_upgrade_btn);
        assertEquals(GarnetixString.please_accept_agreement, ShadowToast.getTextOfLatestToast());
        assertTrue(stage() instanceof LoginStage);
        // Close finishes the screen; the first upgrade handler's result is never checked.
        click(R.id.login_stage_close_btn);
        awaitFinishing();

        Outcome upgraded = new Outcome();
        users().requestUpgrade(host, upgraded.upgrade());
        open();
        awaitStage(ChooseUpgradeStage.class);
        // The Facebook option shows on the upgrade choice too.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.garnetix_bind_facebook).getVisibility());
        click(R.id.garnetix_bind_garnetix);
        awaitStage(GuestUpgradeStage.class);
        // the password is masked and its show box unticked
        assertEquals(R.drawable.garnetix_checkbox_normal, icon(R.id.guest_upgrade_show_password_checkbox));
        // Ticks the agreement before the fields are filled.
        click(R.id.guest_upgrade_rules_layout);
        type(R.id.guest_upgrade_username_edittext, "upgraded1");
        type(R.id.guest_upgrade_password_edittext, "secret7");
        type(R.id.guest_upgrade_email_edittext, "up@example.com");
        click(R.id.guest_upgrade_upgrade_btn);
        upgraded.await("success");
        // The upgrade keeps the guest's user id.
        assertEquals(guest.user.getUserId(), upgraded.user.getUserId());
        awaitFinishing();
        assertEquals("garnetix", store().getUserType("upgraded1"));
        // No stored account is still of type garnetix_guest.
        for (String name : store().getAllUsernames()) {
            assertNotEquals(name, "garnetix_guest", store().getUserType(name));
        }
        // the server knows the account by its new name
        assertEquals(guest.user.getUserId(), signIn("upgraded1", "secret7").getUserId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chooseLoginAndGarnetixLoginScreensShowReadableControls() throws IOException {
        users().requestFast(host, null);
        open();
        Bitmap picture = picture("choose-login");
        // Starts at 1 to skip the title bar.
        for (int i = 1; i < choices().getChildCount(); i++) {
            // the text of each login button, after its icon
            assertReadable(picture, ((ViewGroup) choices().getChildAt(i)).getChildAt(1));
        }
        choices().getChildAt(1).performClick();
        awaitStage(LoginTwoStage.class);
        picture = picture("garnetix-login");
        for (int id : new int[] {R.id.login_username_edittext, R.id.login_password_edittext, R.id.login_login_btn,
                R.id.login_to_register_btn, R.id.login_to_bindemail_btn, R.id.login_to_restorepassword_btn}) {
            assertReadable(picture, screen.findViewById(id));
        }
        // the Facebook button, last in the window
        assertReadable(picture, ((ViewGroup) screen.findViewById(R.id.login_tplogin_layout)).getChildAt(0));
    }

    /** Draws the screen's window into a bitmap and keeps it as target/screens/name.png. */
    private Bitmap picture(String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View window = screen.getWindow().getDecorView();
        // The bitmap matches the laid-out window, so global view coordinates index its pixels
        // directly.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File dir = new File("target/screens");
        dir.mkdirs();
        OutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        try {
            // PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return picture;
    }

    /** The control shows whole in the window and its text stands out from its background. */
    private static void assertReadable(Bitmap picture, View control) {
        Rect at = new Rect();
        boolean shown = control.getGlobalVisibleRect(at);
        // A control counts as whole only if its visible rectangle has the view's full width and
        // height; a clipped or zero-width view fails with its rectangle in the message.
        assertTrue(control + " cut to " + at, shown && control.getWidth() > 0
                && at.width() == control.getWidth() && at.height() == control.getHeight());
        // Starting darkest at 1 and lightest at 0, the luminance range ends, lets the first pixel
        // set both.
        float darkest = 1f;
        float lightest = 0f;
        for (int x = at.left; x < at.right; x++) {
            for (int y = at.top; y < at.bottom; y++) {
                float light = Color.luminance(picture.getPixel(x, y));
                darkest = Math.min(darkest, light);
                lightest = Math.max(lightest, light);
            }
        }
        // The spread over all the control's pixels must exceed 0.4: white text at 1.0 on grey at
        // 0.5 gives 0.5 and passes, a flat color gives 0 and fails.
        assertTrue(control + " contrast " + darkest + ".." + lightest, lightest - darkest > 0.4f);
    }
}
