/*
 * Base for the SDK's API calls. Every request gets the common app, device and version parameters,
 * has its parameters replaced by one signed value before the first send, shows a progress dialog
 * while connecting, and may be resent once. Subclasses register their callback through
 * setResponse, which only stores it in realResponse. The wrapper installed in the constructor sees
 * the raw result first and decides between a single retry and passing the result on. firstConnect
 * ties signing and retrying together.
 */
package com.garnetix.network;

import android.util.Log;

import com.garnetix.config.LogUtil;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.AccountController;
import com.garnetix.network.Response.Result;
import com.garnetix.utils.GarnetixString;

public class GarnetixRequest extends HttpRequest {

    protected static final String TAG = "movgarequest";
    protected String POST_DATA_KEY = "a";

    private boolean firstConnect = true;

    private Response realResponse;

    protected LogUtil logUtil = new LogUtil();

    protected boolean showProgressDialog = true;

    protected String loadingString = GarnetixString.network_loading_loading;

    private String fixHostAddress(String hostAddress) {
        return hostAddress;
    }

    public GarnetixRequest() {
        this.addParam("app_id", GarnetixController.getInstance().getAppId());
        this.addParam("lang", GarnetixController.getInstance().getLocale());
        this.addParam("channel_id", GarnetixController.getInstance().getChannelId());
        this.addParam("udid", GarnetixController.getInstance().getSystemInfo().udid);
        this.addParam("app_version", GarnetixController.getInstance().getSystemInfo().app_version);
        this.addParam("sdk_version", GarnetixController.sdkVersion);
        logUtil.process("GarnetixRequest() init------");
        // Going through super installs this wrapper in HttpRequest; the overridden setResponse
        // below would only store it in realResponse.
        super.setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                logUtil.process("GarnetixRequest-----response---" + needRetry(result) + "--" + firstConnect);
                // firstConnect limits the retry to one. On the resend, onConnectStart skips
                // signing, so the already signed a value is sent unchanged.
                if (needRetry(result) && firstConnect) {
                    firstConnect = false;
                    setRequestAddress(fixHostAddress(requestAddress));
                    connect();
                    logUtil.process("GarnetixRequest-----response---retry");
                } else {
                    Log.e("", "realResponse = " + realResponse);
                    logUtil.process("GarnetixRequest-----response--else---" + realResponse);
                    realResponse.onResponse(result);
                }
            }

        });

    }

    /**
     * 通过code判断是否执行重试
     */
    private boolean needRetry(Result r) {
        boolean isNeedRetry = false;

        // Only addresses containing this host substring are retried, and only for codes 2, 4, 5 or
        // 6. In OkHttpNetworkClient, 2 is a socket timeout, 4 another I/O or HTTP failure and 6 an
        // unparsable body, while 1 (no network) is not retried.
        if (this.requestAddress.indexOf("gamesdk.example") != -1) {
            logUtil.process("GarnetixRequest----check----needRetry---" + r.getCode());
            if (r.getCode() == 2 || r.getCode() == 4 || r.getCode() == 5 || r.getCode() == 6) {
                isNeedRetry = true;
            }
        }
        return isNeedRetry;
    }

    @Override
    public HttpRequest setResponse(Response response) {
        this.realResponse = response;
        return this;
    }

    public HttpRequest setLoadingString(String loadingString) {
        this.loadingString = loadingString;
        return this;
    }

    public void enableProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }

    public boolean isShowProgressDialog() {
        return showProgressDialog;
    }

    public String getLoadingString() {
        return loadingString;
    }

    @Override
    protected void onConnectStart() {
        super.onConnectStart();
        if (showProgressDialog) {
            GarnetixController.getInstance().showProgress(loadingString);
        }
        // Signing runs only before the first send. All collected parameters are signed together
        // with the address, then the map is cleared, so the body carries just POST_DATA_KEY (a)
        // and its signed value.
        if (firstConnect) {
            String postData = AccountController.buildSignedParams(getRequestAddress(), paramMap);
            paramMap.clear();
            paramMap.put(POST_DATA_KEY, postData);
        }
    }

    @Override
    public void onConnectStop() {
        super.onConnectStop();
        if (showProgressDialog) {
            GarnetixController.getInstance().requestDismissProgress();
        }
    }

}
