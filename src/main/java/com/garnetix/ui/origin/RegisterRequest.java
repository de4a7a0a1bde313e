/*
 * Sends a registration to the account server's register endpoint with the username, password and
 * an optional email, and turns the reply into UI actions. A result code of 0 with a user_id in the
 * data calls completeRegistration. That method registers the user with the controller, shows login
 * progress and hands the credentials to the activity. Any other code is mapped to a message and
 * shown on the stage. Both paths reach RegisterStage through the owner listener, which only the
 * four-argument constructor sets.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.AccountController;
import com.garnetix.network.GarnetixRequest;
import com.garnetix.network.Response;
import com.garnetix.utils.Logger;
import com.garnetix.utils.GarnetixString;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends GarnetixRequest
{
  /**
   * Email that goes into the success Bundle; it comes from the constructor's successEmail
   * argument.
   */
  public String email;
  public RegisterClickListener owner;

  public RegisterRequest(RegisterClickListener owner, String username, String password, String email, String successEmail)
  {
    this(username, password, email);
    this.owner = owner;
    this.email = successEmail;
  }

  public RegisterRequest(final String username, final String password, String email)
  {
    setRequestAddress(AccountController.getBaseUrl() + "/api/usercenter/register");
    addParam("username", username);
    addParam("password", password);
    // The email parameter is sent only when isNotEmpty accepts it.
    if (AccountController.isNotEmpty(email))
      addParam("email", email);
    setResponse(new Response()
    {
      public void onResponse(Response.Result result)
      {
        int code = result.getCode();
        JSONObject data = result.getData();
        if (code == 0) {
          try
          {
            // Reading user_id only confirms that the field exists. If it is missing, the
            // JSONException is logged and completeRegistration is not called, so neither success
            // nor an error is shown.
            data.getString("user_id");
            RegisterRequest.this.completeRegistration(username, password);
          }
          catch (JSONException e)
          {
            Logger.logException(e);
          }
        } else {
          RegisterRequest.this.reportError(AccountController.getErrorMessage(code));
        }
      }
    });
  }

  /**
   * Passes the username to registerUser twice, as its first and third arguments. It then builds
   * the Bundle with username, password and email that onRegisterSuccess receives.
   */
  protected void completeRegistration(String username, String password)
  {
    GarnetixController.getInstance().showProgress(GarnetixString.network_loading_login);
    GarnetixController.getInstance().registerUser(username, password, username);
    Bundle bundle = new Bundle();
    bundle.putString("username", username);
    bundle.putString("password", password);
    bundle.putString("email", this.email);
    GarnetixController.getInstance().setLastLoginType("GARNETIX_LOGIN");
    ((OriginalLoginActivity)RegisterClickListener.getStage(this.owner).getActivity()).onRegisterSuccess(bundle);
  }

  /**
   * Shows the message on the RegisterStage reached through the owner listener.
   */
  protected void reportError(String errorMessage)
  {
    RegisterClickListener.getStage(this.owner).showError(errorMessage);
  }
}
