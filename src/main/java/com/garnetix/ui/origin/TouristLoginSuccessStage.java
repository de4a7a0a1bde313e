/*
 * Shows the guest login success screen. Its sure button finishes the stage with false, while
 * onConfirm finishes it with true without calling the base onConfirm.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnetix.R;

public class TouristLoginSuccessStage extends Stage {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.garnetix_fragment_tourist_login_success, null);
        final TouristLoginSuccessStage stage = this;
        view.findViewById(R.id.tourist_sure_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The false passed here is the only difference from onConfirm's finish.
                        stage.finishStage(false);
                    }
                });
        return view;
    }

    @Override
    protected final void onConfirm() {
        this.finishStage(true);
    }
}
