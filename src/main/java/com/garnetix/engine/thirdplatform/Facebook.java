/*
 * Wraps the Facebook SDK for login, account binding, link sharing, game-request invites, Graph
 * profile and friend queries, token retrieval and app-event tracking. A public request either acts
 * at once when a usable token is held, or stores a pending step in state and opens the
 * read-permission login. The single LoginManager callback registered in the constructor then
 * resumes that step on success. Activity results reach the SDK through callbackManager, fed by the
 * event-bus handler in the constructor, so the login, share and invite callbacks registered on it
 * depend on those events. Outcomes are posted as login, upgrade, share or invite events, and most
 * paths dismiss the progress indicator.
 */
package com.garnetix.engine.thirdplatform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.garnetix.R;
import com.garnetix.engine.GarnetixApplication;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.Handle;
import com.garnetix.event.InviteEvent;
import com.garnetix.event.PlatformReleaseEvent;
import com.garnetix.event.ThiredPlatFormEvent;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.event.exevent.ActivityResultEvent;
import com.garnetix.event.exevent.ActivityStartEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.ShareManager;
import com.garnetix.network.ThirdPartyLoginRequest;
import com.garnetix.utils.Logger;
import com.garnetix.utils.GarnetixString;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Facebook extends BaseThirdPlatform {
	/**
	 * Shared by the login callback, the share dialog and every invite dialog; each forwarded
	 * activity result goes through it.
	 */
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private GameRequestDialog requestDialog;
	private AccessTokenTracker accessTokenTracker;
	private ShareLinkContent content;
	/**
	 * Set once in initDialog from whether the SDK can show the native share dialog for link
	 * content; shareFB uses it to choose between the dialog and ShareApi.
	 */
	private boolean canPresentShareDialogWithPhotos;
	/**
	 * Set only by the login callback; most readiness checks pair it with the SDK's current token,
	 * but requestInvite checks this field alone.
	 */
	private AccessToken accessToken;
	private FBUserInfoListener userinfoListener;
	private FBUserFriendListListener friendListener;
	
	/**
	 * Kept so a share deferred by state 1 can run from the login callback.
	 */
	private ShareManager.ShareRequest request;
	/**
	 * Login success dispatches only on 0, 1, 3, 4 and 5. State 2 marks an invite that runs at once
	 * because a token already exists; state 6 a login that only reports the token.
	 */
	private int state = 0;// 0 login  1 share  2 inivite  3 invite login  4 userinfo 5 friendlist 6 token
	/**
	 * Kept so an invite deferred by state 3 can be sent from the login callback.
	 */
	private InviteManager.InviteRequest inviteRequest;
	
	/**
	 * Passed to the server login request and read by the login cancel handler to choose an upgrade
	 * event over a login event.
	 */
	private boolean isBind = false;
	private boolean first_login = false;
	/**
	 * Counts -28001 retries across recursive requestFBLogin calls; reset on server success or
	 * after the repeated-failure handler runs.
	 */
	private int failedCount = 0;
	Handler handler=new Handler(Looper.getMainLooper());
	
	public Facebook(Map<String, String> paramMap) {
		super(paramMap);
		
		//注册事件
		GarnetixController.getInstance().getEventBus().register(new EventHandler() {
			@Handle(ActivityResultEvent.class)
			private void onActivityResult(ActivityResultEvent event) {
				Logger.logErrorTagged("", "event.getRequestCode(): "+event.getRequestCode());
				Logger.logErrorTagged("", "event.getResultCode(): "+event.getResultCode());
				Logger.logErrorTagged("", "event.getData(): "+event.getData());
				callbackManager.onActivityResult(event.getRequestCode(),event.getResultCode(),event.getData());
			}
			
			@Handle(ActivityStartEvent.class)
			private void onActivityStart(ActivityStartEvent event) {

			}
			
			@Handle(PlatformReleaseEvent.class)
			private void onActivityDestroyEvent(PlatformReleaseEvent event) {
				Logger.logErrorTagged("Facebok", "onActivityDestroyEvent ===============>>>>>"+accessTokenTracker);
				if (accessTokenTracker != null) {
					accessTokenTracker.stopTracking();
				}
			}
		});

		
		// The configured app id is set before sdkInitialize, and app events are activated on the
		// application rather than an activity.
		FacebookSdk.setApplicationId(paramMap.get("appId"));
		FacebookSdk.sdkInitialize(GarnetixApplication.getInstance()
				.getApplicationContext());
		AppEventsLogger.activateApp(GarnetixApplication.getInstance());
		
		// SDK debug output and app-event logging follow the project's Logger switch.
		if(Logger.enabled){
			FacebookSdk.setIsDebugEnabled(true);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		}
		
        callbackManager = CallbackManager.Factory.create();
        // One callback serves every flow, so the branch taken depends on state when the result
        // arrives, not when the login was started.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
            	
            	accessToken=loginResult.getAccessToken();
            	
            	// Runs on every successful login, whatever the state, once getAccessToken has
            	// stored a listener; openId and unionId are sent empty.
            	if(tokenListener!=null){
            		tokenListener.getToken(accessToken.getToken(), "", "");
            	}
            	
            	//登录
            	if(state==0){
            		requestFBLogin(accessToken.getToken(),isBind,first_login);
            	}else if(state==1){       //分享
            		shareFB(request);
            	}else if(state==3){    //邀请
            		inviteFriend(inviteRequest);
            	}else if(state == 4){
            		getUserInfoPriv(userinfoListener);   //获取用户信息 
            	}else if(state == 5){
            		getFbFriendListPriv(friendListener);  //获取好友列表
            	}
            }

            @Override
            public void onCancel() {
            	Logger.logErrorTagged("Facebook onCancel", "Facebook   onCancel");
            	if (isBind) {//绑定是触发
            		GarnetixController.getInstance().getEventBus().post(new UserUpgradeEvent(UserUpgradeEvent.USER_CANCEL, null));
				}else {
					GarnetixController.getInstance().getEventBus().post(new UserLoginEvent(UserLoginEvent.USER_CANCEL, null));
				}    
				GarnetixController.getInstance().requestDismissProgress();
				Activity context = GarnetixController.getInstance().getLoginManager().getActivity();
				if(context != null)  context.finish();
            }

            @Override
            public void onError(FacebookException exception) {
            	Logger.logErrorTagged("Facebook Error", "FacebookException  Message : "+exception.getMessage());
            	Logger.logErrorTagged("Facebook Error", "FacebookException  Localized : "+exception.getLocalizedMessage());
            	GarnetixController.getInstance().getEventBus().post(new UserLoginEvent(UserLoginEvent.FAILED, null));
            	GarnetixController.getInstance().requestDismissProgress();
            }
            
        });
        
		initDialog();

	}

	/**
	 * Prefers the secondary login activity as the share dialog host, falling back to the
	 * controller's context cast to Activity; the dialog stays bound to that host for this
	 * instance's life.
	 */
	private void initDialog() {
		Activity context = GarnetixController.getInstance().getLoginManager().getSecondaryActivity();
		if(context==null){
			context=(Activity) GarnetixController.getInstance().getContext();
		}
        shareDialog=new ShareDialog(context);
        shareDialog.registerCallback(callbackManager, shareCallback);
        canPresentShareDialogWithPhotos=ShareDialog.canShow(ShareLinkContent.class);
	}
	
	
	/**
	 * Reads the SDK's current token, not the accessToken field; false when no token exists.
	 */
	private boolean hasPublishPermission() {
	    AccessToken accessToken = AccessToken.getCurrentAccessToken();
	    return accessToken != null && accessToken.getPermissions().contains("publish_actions");
	}
	
	/**
	 * Used by both the share dialog and ShareApi, so both paths post the same share events and
	 * dismiss progress.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
        	GarnetixController.getInstance().getEventBus().post(new ThiredPlatFormEvent(ThiredPlatFormEvent.SUCCESS, null));
        	GarnetixController.getInstance().requestDismissProgress();
        }

        @Override
        public void onCancel() {
        	GarnetixController.getInstance().getEventBus().post(new ThiredPlatFormEvent(ThiredPlatFormEvent.USER_CANCEL, null));
        	GarnetixController.getInstance().requestDismissProgress();
        }

        @Override
        public void onError(FacebookException error) {
        	Logger.logErrorTagged("FacebookShare", "FacebookShare error : "+error);
        	GarnetixController.getInstance().getEventBus().post(new ThiredPlatFormEvent(ThiredPlatFormEvent.FAILED, null));
        	GarnetixController.getInstance().requestDismissProgress();
        }
		
	};

    /**
     * Exchanges the Facebook token with the game server; on success it logs in or registers
     * through the controller and closes the login activity. The token is captured, so each retry
     * resends the same one.
     */
    private void requestFBLogin( final String token,Boolean isBind,Boolean first_login){
		 new ThirdPartyLoginRequest("facebook",token,null,isBind) {
				@Override
				protected void onLoginSuccess(String userId, String displayName, String loginToken, String tpName, String tpUserId, String extraData){
					failedCount = 0;
					if(!isBind)
					{
						GarnetixController.getInstance().loginWithAccount(userId, displayName, loginToken, tpName, tpUserId, "facebook", extraData);
					}
					else
					{
						// Registration passes the label "Facebook" capitalised where login passes
						// lowercase "facebook".
						GarnetixController.getInstance().registerAccount(userId, displayName, loginToken, tpName, tpUserId, "Facebook", extraData);
					}
					GarnetixController.getInstance().requestDismissProgress();
					Activity context = GarnetixController.getInstance().getLoginManager().getActivity();
					if(context != null)  context.finish();
					else Logger.logWarnTagged("Facebook", "Cannot get LoginActivity From Reference.");
				}
				@Override
				protected void onLoginFailed(int errorCode, String errorMessage){
				
					Logger.logInfo("Facebook TPLogin Failed.");
					
					Activity context = GarnetixController.getInstance().getLoginManager().getSecondaryActivity();
					if(context==null){
						context=(Activity) GarnetixController.getInstance().getContext();
					}
					
					GarnetixController.getInstance().requestDismissProgress();
					
					// For error -28001 failedCount goes 0→1, 1→2, 2→3, one retry each, and the
					// failure waits for the retry. A fourth failure calls
					// handleRepeatedLoginFailure and starts the count again.
					if(Facebook.this.failedCount < 3 && errorCode == -28001){
		     			  requestFBLogin(token, isBind, first_login);
		     			  failedCount ++; 
		     			  return;
		     		  }
		     		  if(Facebook.this.failedCount == 3 && errorCode == -28001){
		     			  GarnetixController.getInstance().getLoginManager().handleRepeatedLoginFailure(context);
		     			  failedCount = 0;
		     		  }
		     	      // The failure event and toast are posted on every failure that starts no
		     	      // retry.
		     	      GarnetixController.getInstance().getEventBus().post(new UserLoginEvent(UserLoginEvent.FAILED, null));
					  GarnetixController.getInstance().showToastMessage(errorMessage);
					  Activity activity = GarnetixController.getInstance().getLoginManager().getActivity();
					  if(activity!=null) activity.finish();

					  GarnetixController.getInstance().requestDismissProgress();
				}
		}.connect();
	 }
	

	@Override
	public String getName() {
		// Returns the simple class name, which is the same config name ThirdPlatformManager
		// appends to the package to load this class.
		return getClass().getSimpleName();
	}
      
	@Override
	public int getIconResource() {
		return R.drawable.garnetix_fb_icon;
	}

	@Override
	public void requestLogin(ThirdPlatform.LoginCallback callback) {
		isBind = false;
		state = 0;
		requestLogout();
		openFacebookAuthorize();
		GarnetixController.getInstance().showProgress(GarnetixString.network_loading_login);
	}
	
	/**
	 * FB 绑定
	 */
	@Override
	public void requestBind(){
		isBind = true;
		state = 0;
		requestLogout();
		openFacebookAuthorize();
		GarnetixController.getInstance().showProgress(GarnetixString.network_loading_login);
	}
	
	@Override
	public void requestShare(ShareManager.ShareRequest request) {
		state = 0;
		this.request=request;
		if(this.accessToken==null || AccessToken.getCurrentAccessToken()==null){
			 state = 1;
			 openFacebookAuthorize();
		}
		
		if(state==0){
			shareFB(request);
		}
		
	}
	
	private void shareFB(ShareManager.ShareRequest request){
		 // Expects the accessToken field to be set, since the permission log below reads it;
		 // requestShare and the state-1 login path both ensure that.
		 ShareLinkContent content = new ShareLinkContent.Builder()
         .setContentTitle(request.getCaption())
         .setContentDescription(request.getDescription())
         .setContentUrl(Uri.parse(request.getTargetLink()))
         .build();		 
			 Profile profile=Profile.getCurrentProfile();
			 Logger.logErrorTagged("", "canPresentShareDialogWithPhotos : "+canPresentShareDialogWithPhotos);
			 Logger.logErrorTagged("", "profile : "+profile);
			 Logger.logErrorTagged("", "hasPublishPermission : "+accessToken.getPermissions().contains("publish_actions"));
			 // Without the dialog, sharing needs a profile and publish_actions. Otherwise it fails
			 // as a share error does.
			 if(canPresentShareDialogWithPhotos){
				 shareDialog.show(content);
			 }else{
				 if(profile!=null && hasPublishPermission()){
					 ShareApi.share(content, shareCallback);
				 }else{
					 Logger.logErrorTagged("", "Facebook share error");
					 GarnetixController.getInstance().getEventBus().post(new ThiredPlatFormEvent(ThiredPlatFormEvent.FAILED, null));
					 GarnetixController.getInstance().requestDismissProgress();
				 }
			 }	
	}

	@Override
	public void requestLogout() {
		// Clears only the SDK session; the accessToken field keeps its last value.
		LoginManager.getInstance().logOut();
	}

	@Override
	public void requestInvite(InviteManager.InviteRequest inviteRequest) {
		
		this.inviteRequest=inviteRequest;
		state =2;
		if(accessToken==null){
			state=3;
			openFacebookAuthorize();
		}
		
		if(state==2){
			inviteFriend(inviteRequest);
		}	
	}
	
	/**
	 * Builds and registers a new dialog for each invite on the controller's context cast to
	 * Activity; results post invite events and, unlike sharing, do not dismiss progress.
	 */
	private void inviteFriend(InviteManager.InviteRequest request){
		
		requestDialog = new GameRequestDialog((Activity) GarnetixController
				.getInstance().getContext());
		requestDialog.registerCallback(callbackManager,
				new FacebookCallback<GameRequestDialog.Result>() {
					public void onSuccess(GameRequestDialog.Result result) {
						GarnetixController.getInstance().getEventBus()
								.post(new InviteEvent(InviteEvent.SUCCESS, null));
					}

					public void onCancel() {
						GarnetixController.getInstance().getEventBus()
								.post(new InviteEvent(InviteEvent.USER_CANCEL, null));
					}

					public void onError(FacebookException exception) {
						GarnetixController.getInstance().getEventBus()
								.post(new InviteEvent(InviteEvent.FAILED, null));
					}
				});
		
		 GameRequestContent content = new GameRequestContent.Builder()
         .setMessage(request.getMessage())
         .setTitle(request.getCaption())
         .build();

         requestDialog.show(content);
	}

	@Override
	public boolean isSupportGoogle() {
		return false;
	}
	
	/**
	 * Gets the Graph me callback's object and response exactly as received.
	 */
	public static interface FBUserInfoListener{
		
		void onCompleted(JSONObject object, GraphResponse response);
	}
	
	public static interface FBUserFriendListListener{
		void onCompleted(JSONArray jsonArray, GraphResponse response);
	}
	/**
	 * 获取facebook 登录者信息
	 */
	public void requestFBUserInfo(FBUserInfoListener userinfoListener){
		this.userinfoListener = userinfoListener;
		
		if(this.accessToken==null || AccessToken.getCurrentAccessToken()==null || AccessToken.getCurrentAccessToken().isExpired()){
			state = 4;
			openFacebookAuthorize();
		}else{
			getUserInfoPriv(userinfoListener);
		}
		
		
	}
	
	private ThirdPlatformManager.TokenListener tokenListener;
	@Override
	public void getAccessToken(ThirdPlatformManager.TokenListener tokenListener){
		this.tokenListener=tokenListener;
		// A login triggered by this call only reports the token.
		if(this.accessToken==null || AccessToken.getCurrentAccessToken()==null || AccessToken.getCurrentAccessToken().isExpired()){
			state = 6;
			openFacebookAuthorize();
		}else{
			tokenListener.getToken(this.accessToken.getToken(), "", "");
		}
	}
	
	
	/**
	 * Checks only that both tokens exist, not expiry; when either is missing, state 5 defers the
	 * query to the login callback.
	 */
	public void requestFBUserFriendlist(FBUserFriendListListener friendListener){
		this.friendListener = friendListener;
		
		if(this.accessToken==null || AccessToken.getCurrentAccessToken()==null){
			state = 5;
			openFacebookAuthorize();
		}else{
			getFbFriendListPriv(friendListener);
		}
	}
	
	/**
	 * Hosts the login on the login activity if present, otherwise on the controller's active
	 * context, which must be an Activity for the cast. Only read permissions are requested, so
	 * this login never grants publish_actions.
	 */
	private void openFacebookAuthorize() {
		Context context = GarnetixController.getInstance().getLoginManager().getActivity();
		
		if(context==null){
			context=GarnetixController.getInstance().getActiveContext();
		}

		LoginManager.getInstance().logInWithReadPermissions((Activity)context, Arrays.asList("public_profile", "user_friends",
				"user_events", "email"));
	}
	
	/**
	 * Sends an async Graph me request with the accessToken field and a fixed field list; the
	 * listener is called from the SDK callback after this method returns.
	 */
	private void getUserInfoPriv(FBUserInfoListener userInfoListener){
		
		GraphRequest request = GraphRequest.newMeRequest(accessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject jsonobject,
							GraphResponse graphresponse) {
						
						userInfoListener.onCompleted(jsonobject, graphresponse);
					}
				});
		Bundle params = new Bundle();
		params.putString(
				"fields",
				"id,birthday,first_name,gender,last_name,link,location,locale,name,timezone,updated_time,verified,picture");
		request.setParameters(params);
		request.executeAsync();
	}
	
	/**
	 * Applies the same field list to the friends request; the result array goes to the listener
	 * unchanged.
	 */
	private void getFbFriendListPriv(FBUserFriendListListener listener){
		GraphRequest request = new GraphRequest();
		
		request = GraphRequest.newMyFriendsRequest(accessToken,
                new GraphRequest.GraphJSONArrayCallback() {
					@Override
					public void onCompleted(JSONArray array, GraphResponse response) {
						listener.onCompleted(array, response);
					}
            });
		Bundle params = new Bundle();
		params.putString(
				"fields",
				"id,birthday,first_name,gender,last_name,link,location,locale,name,timezone,updated_time,verified,picture");
		request.setParameters(params);
		request.executeAsync();
	}

	@Override
	public void trackLevelFinished(Context context, String level) {
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		
		Bundle bundle = new Bundle();
		bundle.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
		
		logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,bundle);
	}

	@Override
	public void trackCompletedTutorial(Context context) {
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		
		Bundle bundle = new Bundle();
		bundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
		
		logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL,bundle);
	}

	@Override
	public int getResourceLoginText() {
		return R.string.garnetix_facebooklogin_text;
	}
	

}
