/*
 * Stand-in for the Facebook SDK's GraphResponse (sign-in/social service, not served here): the
 * answer to a GraphRequest, either the JSON a test queued with GraphRequest.setNextResponseForTest
 * or an error (no Graph service here).
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final GraphRequest request;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(GraphRequest request, JSONObject jsonObject, FacebookRequestError error) {
        this.request = request;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public GraphRequest getRequest() {
        return request;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{GraphResponse graphPath:" + (request == null ? null : request.getGraphPath())
                + " error:" + error + " json:" + jsonObject + "}";
    }
}
