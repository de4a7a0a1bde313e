/*
 * Routes a click to onBackClicked of the holder's context, which must be an OriginalLoginActivity
 * when the click happens.
 */
package com.garnetix.ui.views;

import android.view.View;

import com.garnetix.ui.origin.OriginalLoginActivity;

public final class BackClickListener implements View.OnClickListener {
    private ChooseLoginHolder holder;

    public BackClickListener(ChooseLoginHolder holder) {
        this.holder = holder;
    }


    @Override
    public final void onClick(View v) {
        ((OriginalLoginActivity)holder.context).onBackClicked();
    }
}
