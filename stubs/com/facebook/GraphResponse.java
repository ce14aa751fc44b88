/* Stand-in for a Facebook graph response: its JSON body or its error. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    public final JSONObject b;
    public final FacebookException c_4;

    public GraphResponse(JSONObject body, FacebookException error) {
        this.b = body;
        this.c_4 = error;
    }
}
