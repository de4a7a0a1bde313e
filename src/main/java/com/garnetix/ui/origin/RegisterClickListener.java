/*
 * Handles RegisterStage's register button. If the agreement is ticked, it checks the username,
 * password and email in that order and sends a RegisterRequest. Otherwise it shows a toast and
 * sends the user back to login. It reads the stage's package-visible fields directly.
 */
package com.garnetix.ui.origin;

import android.view.View;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.utils.GarnetixString;

public  final class RegisterClickListener
  implements View.OnClickListener
{
  private RegisterStage stage;

  RegisterClickListener(RegisterStage stage)
  {
    this.stage = stage;
  }

  /**
   * Static accessor that RegisterRequest uses to reach the stage, both to show errors and to reach
   * the activity.
   */
  public static RegisterStage getStage(RegisterClickListener listener)
  {
    return listener.stage;
  }

  public void onClick(View v)
  {
    if (this.stage.agreed) {
      String username = this.stage.usernameField.getText().toString();
      String password = this.stage.passwordField.getText().toString();
      String email = this.stage.emailField.getText().toString();
      if (!this.stage.validateUsername(username)) {
    	this.stage.usernameField.flashErrorIcon();
        return;
      }
      if (!this.stage.validatePassword(password)) {
    	this.stage.passwordField.flashErrorIcon();
        return;
      }
      if (!this.stage.validateEmail(email)) {
    	this.stage.emailField.flashErrorIcon();
        return;
      }
      // The email is passed twice: once as the request parameter and once as the value later put
      // into the success Bundle.
      new RegisterRequest(this, username, password, email, email).connect();
    } else {
      GarnetixController.getInstance().showToastMessage(GarnetixString.please_accept_agreement);
      this.stage.backToLogin();
    }
  }
}
