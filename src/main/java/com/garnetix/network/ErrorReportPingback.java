/*
 * Prepares an error-report pingback: makeDataString turns the extra map into one data string,
 * which is placed under key a of the public request that callers send themselves.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.AccountController;

import java.util.Map;

public final class ErrorReportPingback extends CommonParamRequest {

    private String errorReportUrl = AccountController.getBaseUrl() + "/api/pingback/error_report";

    public HttpRequest request = new HttpRequest();
    private String signedData;

    public ErrorReportPingback(Map<String, String> extraMap) {
        request.setRequestAddress(errorReportUrl);
        signedData = makeDataString(errorReportUrl, extraMap, false);
        request.addParam("a", signedData);
    }

}
