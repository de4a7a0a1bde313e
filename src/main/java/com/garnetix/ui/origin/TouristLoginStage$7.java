package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.View;

/**
 * Click handler for one third-party icon. It passes its platform name under "tpName" to the
 * activity's third-party login.
 */
final class TouristLoginStage$7 implements View.OnClickListener {
    private TouristLoginStage stage;
    private String tpName;

    TouristLoginStage$7(TouristLoginStage TouristLoginStage, String tpName) {
        this.stage = TouristLoginStage;
        this.tpName = tpName;
    }

    @Override
    public void onClick(View arg0) {
        Bundle bundle = new Bundle();
        bundle.putString("tpName", tpName);
        ((OriginalLoginActivity) stage.getActivity())
                .showThirdPlatformLogin(bundle);
    }
}
