/*
 * Starts a third-party login straight from a LoginStage icon. A click looks up the named platform
 * in the controller's manager and calls its requestLogin with null. Unlike
 * LoginTwoThirdPlatformListener, it does not go through the activity.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.View;

import com.garnetix.engine.controller.GarnetixController;

final class ThirdPlatformClickListener implements View.OnClickListener
{
  private final String platformName;

  ThirdPlatformClickListener(LoginStage stage, String platformName)
  {
    this.platformName = platformName;
  }

  public void onClick(View v)
  {
    Bundle bundle = new Bundle();
    bundle.putString("tpName", this.platformName);
    GarnetixController.getInstance().getThirdPlatformManager().getThirdPlatformByName(this.platformName).requestLogin(null);
  }
}
