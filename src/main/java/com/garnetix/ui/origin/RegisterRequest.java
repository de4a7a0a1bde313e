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
  public String email;
  public RegisterClickListener owner;

  public RegisterRequest(RegisterClickListener paramRegisterClickListener, String paramString1, String paramString2, String paramString3, String paramString4)
  {
    this(paramString1, paramString2, paramString3);
    this.owner = paramRegisterClickListener;
    this.email = paramString4;
  }

  public RegisterRequest(final String username, final String password, String paramString3)
  {
    setRequestAddress(AccountController.getBaseUrl() + "/api/usercenter/register");
    addParam("username", username);
    addParam("password", password);
    if (AccountController.isNotEmpty(paramString3))
      addParam("email", paramString3);
    setResponse(new Response()
    {
      public void onResponse(Response.Result paramAnonymousResult)
      {
        int i = paramAnonymousResult.getCode();
        JSONObject localJSONObject = paramAnonymousResult.getData();
        if (i == 0) {
          try
          {
            localJSONObject.getString("user_id");
            RegisterRequest.this.completeRegistration(username, password);
          }
          catch (JSONException localJSONException)
          {
            Logger.logException(localJSONException);
          }
        } else {
          RegisterRequest.this.reportError(AccountController.getErrorMessage(i));
        }
      }
    });
  }

  protected void completeRegistration(String username, String password)
  {
    GarnetixController.getInstance().showProgress(GarnetixString.network_loading_login);
    GarnetixController.getInstance().registerUser(username, password, username);
    Bundle localBundle = new Bundle();
    localBundle.putString("username", username);
    localBundle.putString("password", password);
    localBundle.putString("email", this.email);
    GarnetixController.getInstance().setLastLoginType("GARNETIX_LOGIN");
    ((OriginalLoginActivity)RegisterClickListener.getStage(this.owner).getActivity()).onRegisterSuccess(localBundle);
  }

  protected void reportError(String paramString)
  {
    RegisterClickListener.getStage(this.owner).showError(paramString);
  }
}
