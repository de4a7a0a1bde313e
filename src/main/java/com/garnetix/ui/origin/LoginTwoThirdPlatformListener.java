/*
 * Hands a click on a third-party icon in LoginTwoStage to the hosting login activity, passing the
 * platform name in a Bundle under the key tpName. The stage's activity must be an
 * OriginalLoginActivity for the cast to succeed.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.View;

final class LoginTwoThirdPlatformListener implements View.OnClickListener
{
  private LoginTwoStage stage;
  private final String platformName;

  LoginTwoThirdPlatformListener(LoginTwoStage loginTwoStage, String platformName)
  {
	this.stage = loginTwoStage;
    this.platformName = platformName;
  }

  public void onClick(View v)
  {
    Bundle bundle = new Bundle();
    bundle.putString("tpName", this.platformName);
    ((OriginalLoginActivity)this.stage.getActivity()).loginWithThirdPlatform(bundle);
  }
}
