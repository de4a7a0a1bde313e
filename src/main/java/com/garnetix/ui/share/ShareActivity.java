/*
 * Lets the user edit a share message and send it to a third-party platform. onCreate takes the
 * pending ShareRequest from InviteManager's static holder and fills the edit box, app name,
 * description, caption and optional picture. The share button hands the edited request to the
 * platform named in the intent. Back posts a ThiredPlatFormEvent and closes, while start, stop and
 * activity results are passed on to GarnetixPlatform.
 */
package com.garnetix.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.event.ThiredPlatFormEvent;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.ShareManager;

public class ShareActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Orientation follows the controller: 2 forces landscape, 1 forces portrait, and any other
		// value keeps the default setting.
		if(GarnetixController.getInstance().getScreenOrientation() == 2){
			
			if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		else if(GarnetixController.getInstance().getScreenOrientation() == 1){
			if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		this.setContentView(R.layout.garnetix_origin_share_view);
		Intent i  = this.getIntent();

		final ShareManager.ShareRequest shareBuilder = InviteManager.InviteRequest.ShareRequestHolder.shareRequest;
		// The holder is cleared right after reading, so a later launch cannot pick up the same
		// request; it must be set before this activity starts.
		InviteManager.InviteRequest.ShareRequestHolder.shareRequest = null;
		final String platformName = i.getStringExtra("platform_name");
		final EditText editText = (EditText)this.findViewById(R.id.garnetix_share_edittext);
		editText.setText(shareBuilder.getMessage());
		TextView appName = (TextView)this.findViewById(R.id.garnetix_share_appname);
		appName.setText(shareBuilder.getAppName());
		
		View shareBtn = this.findViewById(R.id.garnetix_share_sharebtn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareBuilder.setMessage(editText.getText().toString());
				// The platform is looked up by the platform_name extra at click time and cast to
				// BaseThirdPlatform to reach requestShare.
				BaseThirdPlatform platform = (BaseThirdPlatform) GarnetixController.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName);
				platform.requestShare(shareBuilder);
				ShareActivity.this.finish();
			}
		});
		TextView description = (TextView)this.findViewById(R.id.garnetix_share_description);
		description.setText(shareBuilder.getDescription());
		TextView cation = (TextView)this.findViewById(R.id.garnetix_share_caption);
		cation.setText(shareBuilder.getCaption());
		
		// Without a picture the image view is set to GONE, so it takes no space in the layout.
		if(shareBuilder.getPictureSource()!= null){
			ImageView i2 = (ImageView)this.findViewById(R.id.garnetix_share_image);
			i2.setImageBitmap(shareBuilder.getPictureSource());
		}
   		else{
   			this.findViewById(R.id.garnetix_share_image).setVisibility(View.GONE);
   		}
	}
    @Override
    public void onBackPressed() {
    	// Back posts code 4 with no data; the share button path finishes without posting an event.
    	GarnetixController.getInstance().getEventBus().post(new 
    			ThiredPlatFormEvent(4,null));
    	ShareActivity.this.finish();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Results, start and stop are each passed to GarnetixPlatform before the superclass
		// handling.
		GarnetixPlatform.getInstance().onActivityResult(requestCode, resultCode, intent);
		super.onActivityResult(requestCode, resultCode, intent);
	}
	@Override
	protected void onStart() {
		GarnetixPlatform.getInstance().onActivityStart();
		super.onStart();
	}
	@Override
	protected void onStop() {
		GarnetixPlatform.getInstance().onActivityStop();
		super.onStop();
	}
}
