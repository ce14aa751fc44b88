/* Stand-in for Facebook's deferred app link data: a test sets the deferred link (none by default). */
package com.facebook.applinks;

import android.net.Uri;

public class AppLinkData {
    /** The deferred link a fetch answers; null for none. */
    public static AppLinkData deferred;

    public final Uri a;

    public AppLinkData(Uri targetUri) {
        this.a = targetUri;
    }

    public interface a_2 {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
