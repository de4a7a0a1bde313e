/*
 * Prepares a request to the install-referrer pingback address, passes the caller's extra map
 * through makeDataString, and sends the result as parameter a.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.AccountController;

import java.util.Map;

public final class InstallReferrerPingback extends CommonParamRequest {

    private String installReferrerUrl = AccountController.getBaseUrl() + "/api/pingback/install_referrer";

    public HttpRequest request = new HttpRequest();
    private String signedData;

    public InstallReferrerPingback(Map<String, String> extraMap) {
        // Field initializers have already run, so the address is set by this point.
        request.setRequestAddress(installReferrerUrl);
        signedData = makeDataString(installReferrerUrl, extraMap, false);
        request.addParam("a", signedData);
    }

}
