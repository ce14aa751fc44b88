/* Stand-in for Facebook's deferred app link fetch: answers the deferred link a test sets for the app id. */
package com.facebook.applinks;

import android.content.Context;

public class a_2 implements Runnable {
    public final Context context;
    public final String applicationId;
    public final AppLinkData.a_2 callback;

    public a_2(Context context, String applicationId, AppLinkData.a_2 callback) {
        this.context = context;
        this.applicationId = applicationId;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onDeferredAppLinkDataFetched(AppLinkData.deferred.get(applicationId));
    }
}
