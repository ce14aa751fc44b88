/* Stand-in for a Facebook graph request: running it answers the body or error a test sets. */
package com.facebook;

import android.os.Bundle;

import c.c.v;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    /** The body every request answers; by default no friends. */
    public static JSONObject responseBody = new JSONObject(Collections.singletonMap("data", new JSONArray()));
    /** When set, requests answer this error and no body. */
    public static FacebookException responseError;
    /** Every request that was run. */
    public static final List<GraphRequest> executed = new ArrayList<>();

    public final AccessToken accessToken;
    public final String path;
    public final Bundle parameters;
    public final v method;
    public final c_2 callback;

    public interface c_2 {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String path, Bundle parameters, v method, c_2 callback) {
        this.accessToken = accessToken;
        this.path = path;
        this.parameters = parameters;
        this.method = method;
        this.callback = callback;
    }

    public void e() {
        executed.add(this);
        GraphResponse response = responseError != null
                ? new GraphResponse(null, responseError)
                : new GraphResponse(responseBody, null);
        callback.onCompleted(response);
    }
}
