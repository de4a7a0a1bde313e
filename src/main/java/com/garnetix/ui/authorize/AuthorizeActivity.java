/*
 * Shows an authorization page in a full-screen WebView built in code, with the platform name and
 * start URL read from intent extras. The client keeps each navigation inside the view and shows a
 * cancelable spinner while each page loads. It ends the activity when a success redirect arrives
 * or a load fails, and back ends it when the view has no history. Every ending goes through
 * finishWithResult, which posts an AuthorizeEvent with result 0 and the token, 1 on error, or 2
 * when backed out.
 */
package com.garnetix.ui.authorize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garnetix.R;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.exevent.AuthorizeEvent;
import com.garnetix.utils.Logger;

public class AuthorizeActivity extends Activity {
	WebView webView;
	private String platformName;
	private Dialog loadingDialog;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final AuthorizeActivity activity = this;
		platformName = getIntent().getStringExtra("PlatformName");
		String url = getIntent().getStringExtra("AuthorizeURL");
		
		LinearLayout viewer = new LinearLayout(this);
		viewer.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);

		WebViewClient client = new WebViewClient() {
			/**
			 * 授权页面跳转
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keep the access token out of the log
				String loggedUrl = url.contains("access_token=")
						? url.substring(0, url.indexOf("access_token=")) + "access_token=***" : url;
				Logger.logInfo("shouldOverrideUrlLoading : " + loggedUrl);
				if (url.startsWith("fbconnect://success")) { // Facebook成功
					try {
						// The token runs from just after the last "access_token=" to the last '&',
						// so "...#access_token=abc&expires_in=60" yields "abc"; if there is no '&'
						// or it sits before the token, substring throws and the catch reports
						// result 1.
						int s1 = url.lastIndexOf("access_token=") + "access_token=".length();
						int s2 = url.lastIndexOf("&");
						
						String token = url.substring(s1, s2);
						activity.finishWithResult(0, token);
					} catch (Exception e) {
						activity.finishWithResult(1, null);
					}
					return true;
				}
				// Loading here and returning true keeps every redirect inside this WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Drops the previous page's dialog so only one spinner is shown at a time.
				dismissLoadingDialog();
				
				loadingDialog = new Dialog(activity, R.style.garnetix_transparent_dialog);
				loadingDialog.setContentView(new ProgressBar(activity));
				loadingDialog.setCancelable(true);
				loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the spinner stops the current load and steps back a page.
						webView.stopLoading();
						webView.goBack();
					}
				});
				loadingDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				dismissLoadingDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Logger.logInfo("onReceivedError : " + errorCode + " , " + description);
				super.onReceivedError(view, errorCode, description, failingUrl);
				activity.finishWithResult(1, null);
			}
		};
		webView.setWebViewClient(client);
		webView.setVisibility(View.VISIBLE);
		viewer.addView(webView);
		
		setContentView(viewer);
		webView.loadUrl(url);
	}

	private synchronized void finishWithResult(int result, String token) {
		// Listeners get the outcome before the activity finishes, and the dialog is dismissed so
		// it does not outlive the activity.
		GarnetixController.getInstance().getEventBus().post(new AuthorizeEvent(result, platformName, token, null));
		dismissLoadingDialog();
		finish();
	}
	
	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first and only gives up with result 2 when none is left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finishWithResult(2, null);
		}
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
