/* Stand-in for the Facebook profile picture address. */
package com.facebook.internal;

import android.net.Uri;

public class y {
    public static Uri a(String userId, int width, int height, String accessToken) {
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("graph.facebook.com")
                .path(userId + "/picture")
                .appendQueryParameter("height", String.valueOf(height))
                .appendQueryParameter("width", String.valueOf(width));
        if (accessToken != null && !accessToken.isEmpty())
            builder.appendQueryParameter("access_token", accessToken);
        return builder.build();
    }
}
