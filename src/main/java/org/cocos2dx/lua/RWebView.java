/*
 * Shows a web page over the whole activity and lets the page's script trigger native actions. The
 * constructor attaches the view to the window's decor view. It routes "rcallback:"-prefixed
 * navigations to dealWithLocation and loads all other URLs in place. It turns script alerts into
 * native dialogs, exposes WebJSLib to script as "radapter", and adds a hidden close button in the
 * top-right corner. The close button, the bridge callbacks and the closewebview action all end in
 * destroy, which detaches the view before releasing it.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garnetix.R;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class RWebView extends WebView {
	private Activity parent = null;
	private ImageView closeBtn = null;

	public RWebView(Activity activity) {
		super(activity);
		this.parent = activity;
		ViewGroup.LayoutParams fillParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String uri) {
            	// Callback URLs use ":" as the separator, so "rcallback:closewebview" gives
            	// ["rcallback", "closewebview"]; a payload part must be URL-encoded or its own
            	// colons add extra parts. The length check matters because a bare ":" splits into
            	// an empty array.
            	String[] parts = uri.split(":");
            	if (parts.length > 0&&parts[0].equals("rcallback")) {//call back action from js
            		dealWithLocation(parts);
            	}else{
            		view.loadUrl(uri);
            	}
                // Returning true tells the WebView this navigation was handled here, so a
                // non-callback URL is loaded once, by the loadUrl call above.
                return true;
            }
        });
		setWebChromeClient(new WebChromeClient(){
			@Override
	        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
	            new AlertDialog.Builder(activity)
	                    .setMessage(message)
	                    .setPositiveButton(android.R.string.ok,
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int which) {
	                                    // The page's script stays blocked on alert until confirm
	                                    // is called, and the dialog is non-cancelable, so tapping
	                                    // OK is the only way to release it.
	                                    result.confirm();
	                                }
	                            })
	                    .setCancelable(false)
	                    .create()
	                    .show();

	            return true;
	        }
		});
		
		((ViewGroup)parent.getWindow().getDecorView()).addView(this, fillParams);
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.addJavascriptInterface(new WebJSLib(), "radapter");

        // closeBtn is null until this call, so it has to stay ahead of the layout code that adds
        // the button.
        createCloseBtn();
		RelativeLayout wrapParent = new RelativeLayout(parent);
		RelativeLayout.LayoutParams closeBtnParams = new  RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		wrapParent.addView(closeBtn, closeBtnParams);
		addView(wrapParent);

	}

    private void createCloseBtn() {
        closeBtn = new ImageView(getContext());
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RWebView.this.destroy();
                    }
                });
            }
        });
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.com_peltetra_close);
        closeBtn.setImageDrawable(drawable);
        closeBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * WebView calls bridge methods off the UI thread, so each method posts destroy through
     * runOnUiThread instead of calling it directly.
     */
    private class WebJSLib{

        public void onPurchaseSuccess(){
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RWebView.this.destroy();
                }
            });
        }

        public void onGotoGooglePlay(){
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RWebView.this.destroy();
                }
            });
        }

        public void onPurchaseCancel(){
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RWebView.this.destroy();
                }
            });
        }
	}
	
	private void dealWithLocation(String[] parts) {
		// A callback with no action part becomes "", which matches no branch, so it is ignored.
		String action = parts.length > 1 ? parts[1] : "";
    	if(action.equals("facebookapprequest") && parts.length > 3){
    		JSONObject ret = new JSONObject();
    		String uids;
			try {
				uids = parts[2];
				String message = URLDecoder.decode(parts[3]);
				ret.putOpt("uids", uids);
				ret.putOpt("message", message);
			} catch (JSONException e) {
				
			}
    	}else if(action.equals("facebookhomepage") && parts.length > 2){
    		// The third part is URL-encoded, as in "rcallback:<action>:https%3A%2F%2Fhost%2Fpage",
    		// and decodes to a full URL. A new RWebView loads that URL with its close button
    		// shown. That view attaches to the decor view after this one, so it stacks on top.
    		String url = URLDecoder.decode(parts[2]);
    		RWebView webView = new RWebView(parent);
    		webView.setCloseBtnVisible(true);
    		webView.loadUrl(url);
    	}else if(action.equals("facebookshare")){
    		
    	}else if(action.equals("getinvitereward")){
    		
    	}else if(action.equals("closewebview")){
    		destroy();
    	}
	}

	@Override
    public void destroy() {
    	((ViewGroup)parent.getWindow().getDecorView()).removeView(this);
    	super.destroy();
    }
	
	public void setCloseBtnVisible(Boolean visible) {
		if (closeBtn != null) {
			// Passing null throws a NullPointerException when the Boolean is unboxed.
			if (visible) {
				closeBtn.setVisibility(View.VISIBLE);
			}else{
				closeBtn.setVisibility(View.INVISIBLE);
			}
		}
	}
	
}
