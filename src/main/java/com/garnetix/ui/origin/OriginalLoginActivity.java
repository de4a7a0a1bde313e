package com.garnetix.ui.origin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.ui.LoginActivity;
import com.garnetix.utils.Logger;

/**
 * The login screens. Each screen is a Stage (a support Fragment) shown in the activity's content
 * area, one at a time. The extra "IK_REQUEST_STAGE" picks the first stage:
 * <ul>
 * <li>none: Garnetix account login (LoginStage)</li>
 * <li>GUEST_UPGRADE_STAGE: choose how to upgrade (ChooseUpgradeStage)</li>
 * <li>GUEST_2GARNETIX_STAGE: guest to Garnetix account (GuestUpgradeStage, closes on return)</li>
 * <li>GARNETIX_REGISTER_STAGE: register (RegisterStage, closes on return)</li>
 * <li>SWITCH_ACTIVITY: stored accounts (TouristLoginStage); with LOGIN_SWITCH_IS_LOGIN_STAGE set,
 * the Garnetix account login first, which returns to the stored accounts</li>
 * <li>LOGIN_SWITCH_ACTIVITY: Garnetix account login that returns to the login choice
 * (LoginTwoStage)</li>
 * <li>BINDEMAIL_SINGLE_ACTIVITY: bind an email to the signed-in account (BindEmailStage)</li>
 * <li>CHOOSW_LOGIN_STATE: login choice (ChooseLoginStage)</li>
 * </ul>
 * The back key goes to the current stage's onConfirm().
 */
public class OriginalLoginActivity extends LoginActivity {

    private static final String IK_REQUEST_STAGE = "IK_REQUEST_STAGE";
    private static final String LOGIN_SWITCH_IS_LOGIN_STAGE = "LOGIN_SWITCH_IS_LOGIN_STAGE";
    private static final String SCREEN_ORIENTATION = "screen_orientation";

    /** The stage shown before the current one, for stages that return to it. */
    Stage previousStage;
    /** The stage shown now. */
    private Stage currentStage;
    /** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2), else undefined. */
    private int orientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        orientation = intent.getIntExtra(SCREEN_ORIENTATION,
                GarnetixController.getInstance().getScreenOrientation());
        applyOrientation();

        String request = intent.getStringExtra(IK_REQUEST_STAGE);
        Logger.logInfoTagged("OriginalLoginActivity", "Requested stage : " + request);
        showStage(createFirstStage(request, intent), false);
    }

    private void applyOrientation() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    private Stage createFirstStage(String request, Intent intent) {
        if (request == null) {
            return newLoginStage(null);
        } else if (request.equals("GUEST_UPGRADE_STAGE")) {
            return new ChooseUpgradeStage();
        } else if (request.equals("GUEST_2GARNETIX_STAGE")) {
            GuestUpgradeStage stage = new GuestUpgradeStage();
            stage.setFromLoginStage(true);
            return stage;
        } else if (request.equals("GARNETIX_REGISTER_STAGE")) {
            RegisterStage stage = new RegisterStage();
            stage.setPreviousStage(null);
            return stage;
        } else if (request.equals("SWITCH_ACTIVITY")) {
            TouristLoginStage accounts = new TouristLoginStage();
            if (intent.getBooleanExtra(LOGIN_SWITCH_IS_LOGIN_STAGE, false)) {
                return newLoginStage(accounts);
            }
            return accounts;
        } else if (request.equals("LOGIN_SWITCH_ACTIVITY")) {
            LoginTwoStage stage = new LoginTwoStage();
            stage.setPreviousStage(new ChooseLoginStage());
            return stage;
        } else if (request.equals("BINDEMAIL_SINGLE_ACTIVITY")) {
            return new BindEmailStage();
        } else if (request.equals("CHOOSW_LOGIN_STATE")) {
            return new ChooseLoginStage();
        }
        Logger.logWarnTagged("OriginalLoginActivity", "Unknown stage request : " + request);
        return newLoginStage(null);
    }

    private LoginStage newLoginStage(Stage previous) {
        LoginStage stage = new LoginStage();
        stage.setPreviousStage(previous);
        stage.setLayoutMode(orientation);
        return stage;
    }

    /**
     * Shows the stage in place of the current one. With keepPrevious the current stage becomes
     * previousStage. A null stage leaves the screen as it is.
     */
    public void showStage(final Stage stage, final boolean keepPrevious) {
        if (stage == null) {
            Logger.logWarnTagged("OriginalLoginActivity", "No stage to show.");
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (keepPrevious && currentStage != null && currentStage != stage) {
                    previousStage = currentStage;
                }
                currentStage = stage;
                mgr.beginTransaction().replace(android.R.id.content, stage)
                        .commitAllowingStateLoss();
            }
        });
    }

    /**
     * Shows the Garnetix account login. A login stage already showing stays; otherwise a new one
     * opens that returns to the current stage.
     */
    public void showLoginStage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentStage instanceof LoginStage || currentStage instanceof LoginTwoStage) {
                    return;
                }
                showStage(newLoginStage(currentStage), true);
            }
        });
    }

    public void showGarnetixLogin() {
        showLoginStage();
    }

    public void returnToPreviousStage() {
        showStage(previousOfCurrent(), false);
    }

    private Stage previousOfCurrent() {
        return currentStage == null ? previousStage : currentStage.getPreviousStage();
    }

    public void showChooseLoginStage() {
        Stage previous = previousOfCurrent();
        if (previous instanceof ChooseLoginStage) {
            showStage(previous, false);
        } else {
            showStage(new ChooseLoginStage(), false);
        }
    }

    /** The Garnetix account button of the login choice. */
    public void onBackClicked() {
        LoginTwoStage stage = new LoginTwoStage();
        stage.setPreviousStage(currentStage instanceof ChooseLoginStage ? currentStage
                : new ChooseLoginStage());
        showStage(stage, true);
    }

    public void showRegisterStage() {
        RegisterStage stage = new RegisterStage();
        stage.setPreviousStage(currentStage);
        showStage(stage, true);
    }

    public void onRegisterSuccess(Bundle args) {
        RegisterSuccessStage stage = new RegisterSuccessStage();
        stage.setArguments(args);
        showStage(stage, true);
    }

    /** The rules page shown from the register stage. */
    public void showRegisterRules() {
        showStage(new PopupwindowStage(), true);
    }

    /** The agreement page shown from the guest upgrade stage. */
    public void showAgreement() {
        showStage(new PopupwindowStage(), true);
    }

    public void showBindEmailStage() {
        BindTwoEmailStage stage = new BindTwoEmailStage();
        stage.setParentStage(currentStage);
        showStage(stage, true);
    }

    public void onEmailBound(Bundle args) {
        BindEmailSuccessStage stage = new BindEmailSuccessStage();
        stage.setArguments(args);
        showStage(stage, true);
    }

    public void showRestorePasswordStage() {
        RestorePasswordStage stage = new RestorePasswordStage();
        stage.setPreviousStage(currentStage);
        showStage(stage, true);
    }

    public void showRestorePasswordSuccess(Bundle args) {
        RestorePasswordSuccessStage stage = new RestorePasswordSuccessStage();
        stage.setArguments(args);
        showStage(stage, true);
    }

    /**
     * A third-party icon of the stored accounts stage: a reminder first, whose button starts the
     * platform's login (args "tpName").
     */
    public void showThirdPlatformLogin(Bundle args) {
        SwichtRemindingStage stage = new SwichtRemindingStage();
        stage.setArguments(args);
        showStage(stage, true);
    }

    /** Starts the login of the platform named by "tpName" at once. */
    public void loginWithThirdPlatform(Bundle args) {
        String tpName = args == null ? null : args.getString("tpName");
        ThirdPlatform platform = tpName == null ? null : GarnetixController.getInstance()
                .getThirdPlatformManager().getThirdPlatformByName(tpName);
        if (platform == null) {
            Logger.logWarnTagged("OriginalLoginActivity", "Third platform not enabled : " + tpName);
            return;
        }
        platform.requestLogin(null);
    }

    /**
     * A platform of the upgrade choice: a reminder first, whose button binds the platform named
     * by "tpName".
     */
    public void upgradeWithThirdPlatform(Bundle args) {
        UpgradeRemindingStage stage = new UpgradeRemindingStage();
        stage.setArguments(args);
        stage.setParentStage(currentStage);
        showStage(stage, true);
    }

    /** Guest to Garnetix account, returning to the upgrade choice. */
    public void upgradeWithGarnetix() {
        GuestUpgradeStage stage = new GuestUpgradeStage();
        stage.setReturnStage(currentStage);
        stage.setFromLoginStage(false);
        showStage(stage, true);
    }

    public void returnFromUpgrade() {
        showStage(previousOfCurrent(), false);
    }

    @Override
    public void onBackPressed() {
        if (currentStage != null) {
            currentStage.onConfirm();
        } else {
            super.onBackPressed();
        }
    }
}
