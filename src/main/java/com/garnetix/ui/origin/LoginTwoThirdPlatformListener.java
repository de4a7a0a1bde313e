package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.View;

final class LoginTwoThirdPlatformListener implements View.OnClickListener
{
  private LoginTwoStage stage;
  private final String platformName;

  LoginTwoThirdPlatformListener(LoginTwoStage loginTwoStage, String paramString)
  {
	this.stage = loginTwoStage;
    this.platformName = paramString;
  }

  public void onClick(View paramView)
  {
    Bundle localBundle = new Bundle();
    localBundle.putString("tpName", this.platformName);
    ((OriginalLoginActivity)this.stage.getActivity()).loginWithThirdPlatform(localBundle);
  }
}
