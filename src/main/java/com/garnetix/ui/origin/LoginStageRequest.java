package com.garnetix.ui.origin;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.network.LoginRequest;

final class LoginStageRequest extends LoginRequest {
	  final LoginStage stage;

	  LoginStageRequest(LoginStage stage, String username, String password)
	  {
		super(username, password);
	    this.stage = stage;
	  }

	  @Override
	  protected final void onLoginSuccess(
			  final String userId, final String sessionId,
	      final String username, final String email,
	      final String password, final String accessToken,
	      String extraData)
	  {
		GarnetixController.getInstance().bindAccount(userId, sessionId,
								      username, email,
								      password, accessToken,
								      extraData);
		GarnetixController.getInstance().removeUser("GARNETIX_LOGIN");
		GarnetixController.getInstance().saveTouristLogin(username, password);
		GarnetixController.getInstance().setAutoLogin(Boolean.valueOf(false));
		GarnetixController.getInstance().runOnMainThread(new Runnable() {
			  LoginStageRequest self = LoginStageRequest.this;

		      public void run()
		      {
		    	long mTime = System.currentTimeMillis();
		        self.stage.accountStore.saveUser(userId, sessionId, username, email, password, accessToken, mTime, 1);
		      }
		    });
	    this.stage.finishStage(false);
	  }

	  @Override
	  protected final void onLoginFailed(int code, String errorMessage)
	  {
	    this.stage.showError(errorMessage);
	  }
	}
