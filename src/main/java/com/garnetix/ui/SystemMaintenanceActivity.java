/*
 * Maintenance screen that shows the message from the maintenanceContentKey extra and can lock
 * orientation from the "screen_orientation" extra. Its button sends an open pingback on a worker
 * thread and reads the "maintain" object from the reply. When "vacation" is 1 it shows that
 * object's text; any other value, missing data or a JSON error finishes the activity. The back key
 * turns the screen into an exit prompt whose button exits the application.
 */
package com.garnetix.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.GarnetixApplication;
import com.garnetix.network.PingbackOpenRequest;
import com.garnetix.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMaintenanceActivity extends Activity {

	/**
	 * Extra key under which callers pass the maintenance text shown in onCreate.
	 */
	public static String maintenanceContentKey = "System_Maintain_Content_Key";
	private TextView titleText, contentText;
	private Button actionButton;
	private ImageView settingImage;
	/**
	 * Keeps repeated taps from starting another request until the previous send returns.
	 */
	boolean busy = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GarnetixApplication.getInstance().addActivity(this);
		
		final SystemMaintenanceActivity activity = this;
		
		// Only landscape or portrait requests a change. The undefined default leaves the
		// orientation as it is.
		int ori = getIntent().getIntExtra("screen_orientation", Configuration.ORIENTATION_UNDEFINED);
		if (ori == Configuration.ORIENTATION_LANDSCAPE){
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}else if(ori == Configuration.ORIENTATION_PORTRAIT){
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}	
		}
		
		setContentView(R.layout.garnetix_system_maintenance);
		
	
		contentText = (TextView) findViewById(R.id.mainenance_textview);
		actionButton = (Button) findViewById(R.id.mainenance_btn);
		settingImage = (ImageView) findViewById(R.id.mainenance_setting_image);
		titleText = (TextView) findViewById(R.id.mainenance_tittle);
		
		actionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (busy == false){
					busy = true;
					new Thread(){
						@Override
						public void run() {
							// The loading text is posted through showContent because this code
							// runs on the worker thread.
							showContent(getResources().getString(R.string.garnetix_network_loading_loading));
							PingbackOpenRequest por = new PingbackOpenRequest(activity, null, 1);
							por.request.setResponse(new Response() {

								@Override
								public void onResponse(
										com.garnetix.network.Response.Result result) {
									
									JSONObject json = result.getData();
									if (json != null){
										try {
											JSONObject main = json.getJSONObject("maintain");
											if (main != null){
												int vacation = main.getInt("vacation");
												String text = main.getString("text");
												
												// A value of 1 means maintenance is still on, so the
												// new text is shown. Any other value closes the
												// screen.
												if (vacation == 1){
													showContent(text);
												}else{
													activity.finish();
												}
											}
										} catch (JSONException e) {
											activity.finish();
										}
									}else{
										activity.finish();
									}
								}
							});
							por.send();
							// Cleared after send returns, so the button accepts another tap.
							busy = false;
						}
					}.start();
				}
				
			}
		});
		
		String content = getIntent().getStringExtra(maintenanceContentKey);
		contentText.setText(content);
	}
	
	/**
	 * Posts the text update to the main looper, so it may be called from any thread.
	 */
	final void showContent(final String s){
		final SystemMaintenanceActivity activity = this;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				activity.contentText.setText(s);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back rewires the existing button into an exit action. super is not called for this key,
		// so the framework's default back handling does not run here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			settingImage.setVisibility(View.GONE);
			titleText.setText(R.string.garnetix_exit_game);
			contentText.setText(R.string.garnetix_exit_game_content);
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GarnetixApplication.getInstance().exit();
				}
			});
			
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
