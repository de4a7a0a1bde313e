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

  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = View.inflate(getActivity(), R.layout.garnetix_fragment_popupwindow, null);
    WebView localWebView = (WebView)localView.findViewById(R.id.popupwindow_webView);
    localView.findViewById(R.id.popwindow_close_btn).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramView)
      {
    	PopupwindowStage.this.onConfirm();
      }
    });
    GarnetixController.getInstance().getLocale();
    this.url = "http://api.gameportal.example/privacy";
    localWebView.loadUrl(this.url);
    localWebView.setWebViewClient(new PrivacyWebViewClient());
    return localView;
  }

  @Override
  protected final void onConfirm()
  {
    ((OriginalLoginActivity)getActivity()).showStage(getPreviousStage(), false);
  }

  final class PrivacyWebViewClient extends WebViewClient
  {
    private PrivacyWebViewClient()
    {
    }

    public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
    {
      paramWebView.loadUrl(paramString);
      return true;
    }
  }
}
