/*
 * Calls the holder's goBack callback on click; the callback is read then, so it may be set after
 * construction.
 */
package com.garnetix.ui.views;

import android.view.View;

public final class GoBackListener implements View.OnClickListener {
    private ChooseLoginHolder holder;

    public GoBackListener(ChooseLoginHolder holder) {
        this.holder = holder;
    }


    @Override
    public final void onClick(View v) {
        holder.callback.goBack();
    }
}
