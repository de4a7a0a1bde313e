/*
 * Abstract base for login screens that ties the activity lifecycle to the SDK. onCreate registers
 * the activity with the controller's login manager and with the application, and onDestroy resets
 * the login manager. When a platform instance exists, start, stop and activity-result events are
 * forwarded to it. Touch-downs outside the window are consumed.
 */
package com.garnetix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.garnetix.engine.GarnetixApplication;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.controller.GarnetixController;

/**
 * 该类是登入活动的抽象类。
 * <br>SDK的业务逻辑会依赖该类生命周期，因此，该类的子类调用super方法很重要。
 *
 */
public abstract class LoginActivity extends FragmentActivity {
	/**
	 * Support fragment manager, assigned in onCreate, so subclasses can use it only after calling
	 * super.onCreate.
	 */
	protected FragmentManager mgr;
	/**平台实例*/
	private GarnetixPlatform platform;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//注册ActivityManager
		try{
			// Any exception here leads to initialising the controller from the XML run config and
			// retrying the registration once. A failure on the retry is not caught.
			GarnetixController.getInstance().getLoginManager().setActivity(this);
		}catch (Exception e) {
			GarnetixController.init(GarnetixRunConfig.initFromXML(this));
			GarnetixController.getInstance().getLoginManager().setActivity(this);
		}


		//获取Fragment管理器
		mgr = getSupportFragmentManager();

		//如果存在平台实例，则获取之
		if(GarnetixApplication.garnetixPlatformInstance != null){
			// Otherwise platform stays null, and the start, stop and result hooks below skip it.
			platform = GarnetixPlatform.getInstance();
		}

		//向Application注册该Activity
		GarnetixApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The login manager is reset before the framework tears down the activity.
		GarnetixController.getInstance().getLoginManager().reset();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		//如果存在平台实例，则调用其onActivityStart。
		if(platform != null){
			platform.onActivityStart();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		//如果存在平台实例，则调用其onActivityStop。
		if(platform != null){
			platform.onActivityStop();
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(platform != null){
			//如果存在平台实例，则调用其onActivityResult方法将结果返回。
			platform.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//如果单击窗体外 ，将忽略任何事件。
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			final int slop = ViewConfiguration.get(this).getScaledWindowTouchSlop();
			final View decorView = getWindow().getDecorView();
			// With a slop of 16 and a width of 720, a touch at x=-20 or x=740 is outside and
			// consumed, while x=730 falls within the slop and is passed on.
			if (x < -slop || y < -slop || x > (slop + decorView.getWidth()) || y > (slop + decorView.getHeight())) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
