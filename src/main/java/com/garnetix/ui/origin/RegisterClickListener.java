package com.garnetix.ui.origin;

import android.view.View;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.utils.GarnetixString;

public  final class RegisterClickListener
  implements View.OnClickListener
{
  private RegisterStage stage;

  RegisterClickListener(RegisterStage paramRegisterStage)
  {
    this.stage = paramRegisterStage;
  }

  public static RegisterStage getStage(RegisterClickListener paramRegisterClickListener)
  {
    return paramRegisterClickListener.stage;
  }

  public void onClick(View paramView)
  {
    if (this.stage.agreed) {
      String str1 = this.stage.usernameField.getText().toString();
      String str2 = this.stage.passwordField.getText().toString();
      String str3 = this.stage.emailField.getText().toString();
      if (!this.stage.validateUsername(str1)) {
    	this.stage.usernameField.flashErrorIcon();
        return;
      }
      if (!this.stage.validatePassword(str2)) {
    	this.stage.passwordField.flashErrorIcon();
        return;
      }
      if (!this.stage.validateEmail(str3)) {
    	this.stage.emailField.flashErrorIcon();
        return;
      }
      new RegisterRequest(this, str1, str2, str3, str3).connect();
    } else {
      GarnetixController.getInstance().showToastMessage(GarnetixString.please_accept_agreement);
      this.stage.backToLogin();
    }
  }
}
