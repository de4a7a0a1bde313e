/*
 * Serves as the SDK entry point. init sets up the controller, then either builds this class,
 * creating its managers and starting the version check, or reflectively builds a proxy subclass
 * named by the extraSDK attribute. The result is stored in a static field of GarnetixApplication,
 * which getInstance reads. Activity lifecycle calls are forwarded as events on the controller's
 * event bus. Manager getters return either objects made in createManager or the controller's own.
 */
package com.garnetix.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.manager.impl.AdditionalManagerImpl;
import com.garnetix.engine.manager.impl.GarnetixPaymentManagerImpl;
import com.garnetix.engine.manager.impl.ToolBarManagerImpl;
import com.garnetix.engine.manager.impl.UserManagerImpl;
import com.garnetix.event.exevent.ActivityResultEvent;
import com.garnetix.event.exevent.ActivityStartEvent;
import com.garnetix.event.exevent.ActivityStopEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.manager.AdditionalManager;
import com.garnetix.manager.ExceptionManager;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.PaymentManager;
import com.garnetix.manager.ShareManager;
import com.garnetix.manager.ToolBarManager;
import com.garnetix.manager.TrackManager;
import com.garnetix.manager.UserManager;
import com.garnetix.utils.Logger;
import com.garnetix.utils.NotProguard;

import java.lang.reflect.Constructor;

public class GarnetixPlatform implements NotProguard {
	
	/**
	 * Within this class and the version check, SUCCESS is reported after the check or straight
	 * away, and INIT_FAILED when a proxy cannot be built.
	 */
	public interface PlatformInitCompleteCallback extends NotProguard {
		
		public static final int SUCCESS = 0;
		public static final int NETWORK_FAILED = -1;
		public static final int INIT_FAILED = -2;
		public static final int WRONG_CONFIG = -3;
		
		public void onPlatformInitComplete(int result);
	}
	
	
	public static GarnetixPlatform getInstance() {
		// Throws until an init call has stored an instance; a failed proxy init leaves the field
		// as it was.
		if ( GarnetixApplication.garnetixPlatformInstance == null ) {
			throw new RuntimeException("GarnetixPlatform has not init.");
		}
		return GarnetixApplication.garnetixPlatformInstance;
	}
	
	@Deprecated
	public static GarnetixPlatform getInstance(Context context) {
		if ( GarnetixApplication.garnetixPlatformInstance == null ) {
			GarnetixPlatform.init(GarnetixRunConfig.initFromXML(context), null);
		}
		return GarnetixApplication.garnetixPlatformInstance;
	}
	
	public static void init(GarnetixRunConfig config, PlatformInitCompleteCallback callback) {
		// The controller must come first: createManager reads its extra attributes and context
		// during construction.
		GarnetixController.init(config);
		String extraSDK = config.getExtraAttribute("extraSDK");
		// Null, blank or "Garnetix" in any case selects the built-in platform; for example "Foo"
		// instead loads com.garnetix.engine.sdkproxy.FooPlatformProxy.
		if (extraSDK == null || extraSDK.trim().equals("") || extraSDK.equalsIgnoreCase("Garnetix")) {//Movga平台
			GarnetixApplication.garnetixPlatformInstance = new GarnetixPlatform(config, callback);
			GarnetixApplication.garnetixPlatformInstance.checkVersion(config.enableCheckVersion());
		} else { //其它平台代理
			try {
				Class<?> clz = Class.forName("com.garnetix.engine.sdkproxy." + extraSDK + "PlatformProxy");
				// The proxy must be a GarnetixPlatform subclass with a public (GarnetixRunConfig,
				// PlatformInitCompleteCallback) constructor. Any failure, including one thrown
				// from its constructor, is reported as INIT_FAILED. This branch does not call
				// checkVersion.
				Constructor<?> ctor = clz.getConstructor(GarnetixRunConfig.class, PlatformInitCompleteCallback.class);
				GarnetixApplication.garnetixPlatformInstance = (GarnetixPlatform) ctor.newInstance(config, callback);
			} catch (Exception e) {
				Logger.logWarnTagged("GarnetixPlatform", "Init SDK Failed : " + extraSDK);
				Logger.logException(e);
				if ( callback != null ) {
					callback.onPlatformInitComplete(PlatformInitCompleteCallback.INIT_FAILED);
				}
			}
			
		}
	}
	
	
	public static void init(Context context, PlatformInitCompleteCallback callback) {
		// The context must be an Activity or the cast throws; it is registered with the
		// application before the XML config is read.
		GarnetixApplication.getInstance().addActivity((Activity)context);
		GarnetixPlatform.init(GarnetixRunConfig.initFromXML(context), callback);
	}
	
	public static void release() {
		GarnetixController.release();
	}
	
	public void onActivityResume() {
	}
	
	/**
	 * Events posted here reach handlers added through registerEventHandler.
	 */
	public void onActivityStart() {
		GarnetixController.getInstance().getEventBus().post(new ActivityStartEvent());
	}
	
	public void onActivityStop() {
		GarnetixController.getInstance().getEventBus().post(new ActivityStopEvent());
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		GarnetixController.getInstance().getEventBus().post(new ActivityResultEvent(requestCode, resultCode, data));
	}
	
	public void registerEventHandler(EventHandler handler) {
		GarnetixController.getInstance().getEventBus().register(handler);
	}
	
	public void unRegisterEventHandler(EventHandler handler) {
		GarnetixController.getInstance().getEventBus().unregister(handler);
	}
	
	/**
	 * User, payment, toolbar and additional managers are the fields built in createManager; the
	 * other getters ask the controller on each call.
	 */
	public UserManager getUserManager() {
		return userManager;
	}
	
	public ExceptionManager getExceptionManager() {
		return GarnetixController.getInstance().getExceptionManager();
	}
	
	public ShareManager getShareManager() {
		return GarnetixController.getInstance().getShareManager();
	}
	
	public InviteManager getInviteManager() {
		return GarnetixController.getInstance().getInviteManager();
	}
	
	public PaymentManager getPaymentManager() {
		return paymentManager;
	}
	
	public ToolBarManager getToolbarManager() {
		return toolbarManager;
	}
	
	public AdditionalManager getAdditionalManager() {
		return additionalManager;
	}
	
	public TrackManager getTrackManager() {
		return GarnetixController.getInstance().getTrackManager();
	}
	
	public void trackLevelFinished(Context context, String level) {
		GarnetixController.getInstance().trackLevelFinished(context, level);
	}
	
	
	public void trackCompletedTutorial(Context context) {
		GarnetixController.getInstance().trackCompletedTutorial(context);
	}
	
	
	
	/**
	 * Public so that CheckVersionRequest can reach it through CheckVersionThread.getPlatform.
	 */
	public PlatformInitCompleteCallback callback;
	protected UserManager userManager;
	protected PaymentManager paymentManager;
	protected ToolBarManager toolbarManager;
	protected AdditionalManager additionalManager;
	
	protected GarnetixPlatform(GarnetixRunConfig config, PlatformInitCompleteCallback callback) {
		// The callback is stored before createManager, which may throw and abort construction.
		this.callback = callback;
		createManager();
	}
	
	protected void createManager() {
		this.userManager = new UserManagerImpl();
		this.additionalManager = new AdditionalManagerImpl();
		// An empty value or "garnetix" selects the built-in billing. Otherwise "Foo", for example,
		// loads com.garnetix.engine.billing.FooPaymentManagerImpl through its no-arg constructor.
		// Any failure becomes a RuntimeException that propagates out of init for the built-in
		// platform instead of reaching the callback.
		String billingModule = GarnetixController.getInstance().getExtraAttribute("billingModule");
		if (TextUtils.isEmpty(billingModule) || billingModule.equalsIgnoreCase("garnetix")) {
			this.paymentManager = new GarnetixPaymentManagerImpl();
		} else {
			try {
				Class<?> clz = Class.forName("com.garnetix.engine.billing." + billingModule +"PaymentManagerImpl");
				this.paymentManager = (PaymentManager) clz.newInstance();
			} catch (Exception e) {
				Logger.logException(e);
				throw new RuntimeException("Cannot init BillingModule : " + billingModule);
			}
		}
		// Built last, with the controller's context.
		this.toolbarManager = new ToolBarManagerImpl(GarnetixController.getInstance().getContext());
	}
	
	protected void checkVersion(boolean checkVersion) {
		// When checking, SUCCESS is delivered only if the server reports the latest version. A new
		// version or a failure shows a dialog that exits the app without calling back.
		if (checkVersion) {
			// The init callback is notified once the version check has finished.
			Resources resources = GarnetixController.getInstance().getContext().getResources();
			new CheckVersionThread(this, resources).start();
		} else {
			// Even without a check the callback runs on a separate thread, so callers always
			// receive it off the thread that called init.
			new Thread(){
				@Override
				public void run() {
					if ( callback != null ) {
						callback.onPlatformInitComplete(PlatformInitCompleteCallback.SUCCESS);
					}
				}
			}.start();
		}
	}
}
