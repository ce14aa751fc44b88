/* Stand-in for Facebook's deferred app link data: a test sets the deferred link of an app id (none by default). */
package com.facebook.applinks;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class AppLinkData {
    /** The deferred link a fetch answers, by app id; none for an id without one. */
    public static final Map<String, AppLinkData> deferred = new HashMap<>();

    public final Uri a;

    public AppLinkData(Uri targetUri) {
        this.a = targetUri;
    }

    public interface a_2 {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
