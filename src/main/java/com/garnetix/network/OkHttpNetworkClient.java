/*
 * Sends HttpRequest objects with OkHttp on the calling thread, as a GET with a query string or a
 * POST with a form body. It maps the outcome to a Response.Result code: the server's ret on
 * success, 1 for no network, 2 for a socket timeout, 4 for other I/O or HTTP errors, and 6 for an
 * unreadable body. Failures go through handleError, which resends by calling sendRequest again.
 * Its counters are fields of the client, so they count attempts across every request this instance
 * sends.
 */
package com.garnetix.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garnetix.engine.controller.EngineConfig;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.AccountController;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class OkHttpNetworkClient extends NetworkClient {

        private String userAgent = "GameSDK - Android - Version : " + GarnetixController.sdkVersion;
        private static MediaType formMediaType = MediaType
                        .parse("application/x-www-form-urlencoded; charset=ISO-8859-1");
        private OkHttpClient client;
        private int retryCount = 0;
        private int hostSwitchCount = 0;
        private int methodFallbackCount = 0;

        public OkHttpNetworkClient() {
                client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                                .writeTimeout(20, TimeUnit.SECONDS)
                                .readTimeout(30, TimeUnit.SECONDS)
                                .build();
        }

        /**
         * Builds key=value pairs joined by &. Only values are URL-encoded as UTF-8 (a space
         * becomes +); keys are written as they are, e.g. {a: "x y"} gives a=x+y. The trailing & is
         * removed only when something was written, so an empty map gives an empty body.
         */
        private static RequestBody buildFormBody(HttpRequest request) {
                StringBuilder contentBuilder = new StringBuilder();
                Map<String, String> params = request.getParamMap();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                        contentBuilder.append(entry.getKey());
                        contentBuilder.append("=");
                        try {
                                contentBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                        }
                        contentBuilder.append("&");
                }
                if (contentBuilder.length() > 0) {
                        contentBuilder.deleteCharAt(contentBuilder.length() - 1);
                }
                return RequestBody.create(
                                formMediaType,
                                contentBuilder.toString().getBytes());
        }

        /**
         * Uses the same encoding as buildFormBody, appended after the address and a ?. The final
         * deleteCharAt removes the last &, or the ? itself when there are no parameters. So {a:
         * "1", b: "2"} gives address?a=1&b=2, in the map's iteration order, and an empty map gives
         * just the address.
         */
        private static StringBuilder buildGetUrl(HttpRequest request) {
                StringBuilder contentBuilder = new StringBuilder();
                contentBuilder.append(request.getRequestAddress());
                contentBuilder.append("?");
                Map<String, String> params = request.getParamMap();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                        contentBuilder.append(entry.getKey());
                        contentBuilder.append("=");
                        try {
                                contentBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                        }
                        contentBuilder.append("&");
                }
                contentBuilder.deleteCharAt(contentBuilder.length() - 1);
                return contentBuilder;
        }

        @Override
        protected final void sendRequest(HttpRequest request) {
                // With no active network the call is skipped and goes straight to handleError with
                // a null error, which becomes code 1 if the resends run out.
                ConnectivityManager connMgr = (ConnectivityManager) GarnetixController.getInstance().getContext()
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean networkAvailable = false;
                if (connMgr != null) {
                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                        networkAvailable = (networkInfo != null && networkInfo.isAvailable());
                }
                if (!networkAvailable) {
                        handleError(request, null);
                        return;
                }
                try {
                        Request httpRequest;
                        if (request.getRequestMethod().equals("GET")) {
                                StringBuilder url = buildGetUrl(request);
                                httpRequest = new Request.Builder()
                                                .addHeader("User-agent", this.userAgent)
                                                .url(url.toString())
                                                .build();
                        } else {
                                RequestBody formBody = buildFormBody(request);
                                httpRequest = new Request.Builder().url(request.getRequestAddress())
                                                .addHeader("User-agent", this.userAgent)
                                                .post(formBody).build();
                        }
                        okhttp3.Response response = client.newCall(httpRequest).execute();
                        // A 2xx reply is delivered even when ret is non-zero. Only a body that is
                        // not JSON or lacks an integer ret turns into code 6, and data stays null
                        // when absent.
                        if (response.isSuccessful()) {
                                int ret = 0;
                                JSONObject data = null;
                                try {
                                        JSONObject responseJsonObject = new JSONObject(response.body().string());
                                        ret = responseJsonObject.getInt("ret");
                                        data = responseJsonObject.optJSONObject("data");
                                        // if not json format data
                                } catch (Exception e) {
                                        ret = 6;
                                }
                                deliverResult(request, new Response.Result(ret, data));
                        } else {
                                // Non-2xx replies close the body and are treated as an I/O error,
                                // so they end as code 4.
                                response.body().close();
                                handleError(request, new IOException("" + response));
                        }
                } catch (IOException e) {
                        handleError(request, e);
                }
        }

        private static void deliverResult(HttpRequest request,
                        Response.Result result) {
                // Results are dropped when no response is set or the request is marked
                // interrupted.
                if (request.getResponse() != null && !request.interrupted) {
                        request.getResponse().onResponse(result);
                }
        }

        private void handleError(HttpRequest request, IOException error) {
                Response.Result result;
                // A null error means no network (1). Only an exception whose class is exactly
                // SocketTimeoutException gives 2; any other, including a subclass of it, gives 4.
                if (error == null) {
                        result = new Response.Result(1, null);
                } else if (SocketTimeoutException.class.equals(error.getClass())) {
                        result = new Response.Result(2, null);
                } else {
                        result = new Response.Result(4, null);
                }
                // Resends call sendRequest recursively on the same thread. The first branch covers
                // POST calls to the open-pingback and update-order endpoints, switching them to
                // GET up to three times. After that come up to three plain resends, then up to
                // three resends after swapping the base URL for the backup one. With a persistent
                // timeout on another endpoint, that is 1 + 3 + 3 = 7 attempts before the last
                // attempt's code 2 is delivered.
                if (request.getRequestMethod() == "POST" && ((request
                                .getRequestAddress().contains("api/pingback/open") ||
                                request.getRequestAddress().contains("api/pay/update_order")))
                                && methodFallbackCount < 3) {
                        request.setRequestMethod("GET");
                        methodFallbackCount++;
                        sendRequest(request);
                } else if (retryCount < 3) {
                        retryCount++;
                        sendRequest(request);
                } else if (hostSwitchCount < 3) {
                        hostSwitchCount++;
                        // replace only changes an address that still contains the primary base
                        // URL. Later host-switch resends therefore reuse the backup address
                        // unchanged.
                        String changedAddress = request.requestAddress.replace(AccountController.getBaseUrl(),
                                        AccountController.getBackupBaseUrl());
                        EngineConfig.hostSwitched = true;
                        request.setRequestAddress(changedAddress);
                        sendRequest(request);
                } else {
                        deliverResult(request, result);
                }
        }
}
