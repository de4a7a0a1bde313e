package com.garnetix.ui.origin;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.network.LoginRequest;

/**
 * Guest login request for TouristLoginStage. Both outcomes dismiss the progress dialog first.
 */
final class TouristLoginStage$6 extends LoginRequest {
    TouristLoginStage$6(TouristLoginStage TouristLoginStage, String x0,
                        String x1) {
        super(x0, x1);
        this.stage = TouristLoginStage;
    }

    private final TouristLoginStage stage;

    @Override
    protected final void onLoginSuccess(final String userId,
                                        final String userName, final String token,
                                        final String mToken, final String userType,
                                        final String birth, final String sid) {
        GarnetixController.getInstance()
                .requestDismissProgress();
        GarnetixController
                .getInstance()
                .bindAccount(userId, userName, token, mToken,
                        userType, birth, sid);
        // On success the account is bound and its credentials saved, the "GUEST_LOGIN" entry is
        // removed and auto-login is turned off.
        GarnetixController.getInstance().setLastLoginType(
                "GUEST_LOGIN");
        GarnetixController.getInstance().saveTouristLogin(
                token, userType);
        GarnetixController.getInstance().setAutoLogin(false);
        // The local account row is saved through the main thread with the current time in
        // milliseconds.
        GarnetixController.getInstance().runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        long currentTime = System
                                .currentTimeMillis();
                        stage.accountStore.saveUser(userId,
                                userName, token, mToken,
                                userType, birth,
                                currentTime, 1);
                    }
                });
        stage.finishStage(false);
    }

    @Override
    protected final void onLoginFailed(final int errorCode,
                                       String errorCodeString) {
        GarnetixController.getInstance()
                .requestDismissProgress();


        // 500毫秒后，错误码为-104时返回Movga登录
        GarnetixController.getInstance()
                .runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Error code -104 sends the user back to the Garnetix login 500 ms later. The
                        // error is shown at once for every code.
                        if (errorCode == -104) {
                            ((OriginalLoginActivity) stage
                                    .getActivity()).showGarnetixLogin();
                        }
                    }
                }, 500L);
        stage.showError(errorCodeString);
    }
}
