/* Stand-in for Play services' advertising id client: answers the id and the limit flag a test sets. */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    public static String id = "38400000-8cf0-11bd-b23e-10b96e40000d";
    public static boolean limitAdTracking = false;
    public static boolean available = true;

    /**
     * Has no main-thread check, unlike Play services, which throws IllegalStateException when
     * called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, c.d.b.c.e.e_2, c.d.b.c.e.f_2 {
        if (!available) {
            throw new c.d.b.c.e.e_2(9);
        }
        return new Info(id, limitAdTracking);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
