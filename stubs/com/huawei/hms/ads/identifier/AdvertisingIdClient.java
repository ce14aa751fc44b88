/* Stand-in for Huawei's advertising id client (OAID): answers the id a test sets. */
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    public static String id = "huawei-oaid-0001";

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (id == null) {
            throw new IOException("OAID service not available");
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
