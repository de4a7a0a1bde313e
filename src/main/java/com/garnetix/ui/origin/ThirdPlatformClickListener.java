package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.View;

import com.garnetix.engine.controller.GarnetixController;

final class ThirdPlatformClickListener implements View.OnClickListener
{
  private final String platformName;

  ThirdPlatformClickListener(LoginStage paramLoginStage, String paramString)
  {
    this.platformName = paramString;
  }

  public void onClick(View paramView)
  {
    Bundle localBundle = new Bundle();
    localBundle.putString("tpName", this.platformName);
    GarnetixController.getInstance().getThirdPlatformManager().getThirdPlatformByName(this.platformName).requestLogin(null);
  }
}
