/*
 * Public fields shared by the login-choice listeners, which read them at click time.
 */
package com.garnetix.ui.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.garnetix.ui.origin.ChooseLoginStage;

public final class ChooseLoginHolder {
    public Context context;
    public LinearLayout viewGroup;
    public ChooseLoginStage.BackHandler callback;
}
