/*
 * Stand-in for the Facebook SDK's GraphRequest (sign-in/social service, not served here). There
 * is no Graph service here: a request answers a GraphResponse whose getError() is non-null,
 * unless a test has queued the JSON it answers with:
 *
 *   GraphRequest.setNextResponseForTest(JSONObject json)  appends json to a FIFO queue; each
 *       executed request that has a valid (non-null, unexpired) access token takes the head.
 *   GraphRequest.getExecutedRequestsForTest()             the requests executed so far
 *   GraphRequest.clearForTest()                           empties both
 *
 * A request without a valid access token answers an error and leaves the queue alone.
 * newMeRequest (graph path "me") hands its callback the queued object itself;
 * newMyFriendsRequest (graph path "me/friends") hands its callback the object's "data" array
 * (an empty array when there is none) and keeps the whole object in GraphResponse.getJSONObject().
 * On an error the callbacks get a null object / array. executeAsync answers on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private static final Deque<JSONObject> queuedResponses = new ArrayDeque<JSONObject>();
    private static final List<GraphRequest> executedRequests = new ArrayList<GraphRequest>();

    private AccessToken accessToken;
    private String graphPath;
    private Bundle parameters = new Bundle();
    private Callback callback;

    public GraphRequest() {
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        if (parameters != null) {
            this.parameters = new Bundle(parameters);
        }
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
            final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken,
            final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback == null) {
                    return;
                }
                JSONArray data = null;
                JSONObject object = response.getJSONObject();
                if (object != null) {
                    data = object.optJSONArray("data");
                    if (data == null) {
                        data = new JSONArray();
                    }
                }
                callback.onCompleted(data, response);
            }
        });
    }

    public static void setNextResponseForTest(JSONObject json) {
        synchronized (queuedResponses) {
            queuedResponses.addLast(json);
        }
    }

    public static List<GraphRequest> getExecutedRequestsForTest() {
        synchronized (queuedResponses) {
            return new ArrayList<GraphRequest>(executedRequests);
        }
    }

    public static void clearForTest() {
        synchronized (queuedResponses) {
            queuedResponses.clear();
            executedRequests.clear();
        }
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getGraphPath() {
        return graphPath;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
    }

    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse answer() {
        JSONObject json = null;
        String error = null;
        synchronized (queuedResponses) {
            executedRequests.add(this);
            if (graphPath == null) {
                error = "the request names no graph path";
            } else if (accessToken == null || accessToken.isExpired()) {
                error = "an active access token must be used to query " + graphPath;
            } else if (queuedResponses.isEmpty()) {
                error = "no Graph service here to answer " + graphPath;
            } else {
                json = queuedResponses.pollFirst();
            }
        }
        if (error != null) {
            return new GraphResponse(this, null, new FacebookRequestError(error));
        }
        return new GraphResponse(this, json, null);
    }

    @Override
    public String toString() {
        return "{GraphRequest graphPath:" + graphPath + " parameters:" + parameters + "}";
    }
}
