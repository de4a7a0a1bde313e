/*
 * Starts the given platform's login, passing null to requestLogin, each time the view is clicked.
 */
package com.garnetix.ui.views;

import android.view.View;

import com.garnetix.engine.thirdplatform.ThirdPlatform;

public final class PlatformLoginListener implements View.OnClickListener {
    private final ThirdPlatform platform;

    public PlatformLoginListener(ChooseLoginHolder holder, ThirdPlatform platform) {
        this.platform = platform;
    }

    @Override
    public final void onClick(View v) {
        platform.requestLogin(null);
    }
}
