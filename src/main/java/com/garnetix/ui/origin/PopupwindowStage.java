/*
 * Shows a privacy page in a WebView inside a popup layout and returns to the previous stage when
 * closed. The close button calls onConfirm, which asks the activity to show getPreviousStage().
 * PrivacyWebViewClient loads any link clicked in the page inside the same WebView.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;

public  class PopupwindowStage extends Stage
{
  private String url;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = View.inflate(getActivity(), R.layout.garnetix_fragment_popupwindow, null);
    WebView webView = (WebView)view.findViewById(R.id.popupwindow_webView);
    view.findViewById(R.id.popwindow_close_btn).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
    	PopupwindowStage.this.onConfirm();
      }
    });
    GarnetixController.getInstance().getLocale();
    this.url = "http://api.gameportal.example/privacy";
    webView.loadUrl(this.url);
    webView.setWebViewClient(new PrivacyWebViewClient());
    return view;
  }

  @Override
  protected final void onConfirm()
  {
    ((OriginalLoginActivity)getActivity()).showStage(getPreviousStage(), false);
  }

  /**
   * Returning true after loadUrl keeps every navigation inside this WebView rather than passing it
   * to another handler.
   */
  final class PrivacyWebViewClient extends WebViewClient
  {
    private PrivacyWebViewClient()
    {
    }

    public boolean shouldOverrideUrlLoading(WebView view, String requestedUrl)
    {
      view.loadUrl(requestedUrl);
      return true;
    }
  }
}
