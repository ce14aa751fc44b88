/*
 * Implements the provider contract with the Google Play services AdvertisingIdClient. getInfo
 * makes the blocking lookup and wraps the returned Info in an adapter whose getId and toString
 * delegate to it.
 */
package advertising.id.google;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import advertising.id.AdvertisingIdProvider;

public class GoogleAdvertisingIdProvider implements AdvertisingIdProvider
{
    @Override
    public AdvertisingIdInfo getInfo(Context context) throws Exception
    {
        // This call blocks, so it should not run on the main thread, and any exception it throws
        // reaches the caller through the throws clause.
        final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);

        return new GoogleAdvertisingInfo(info);
    }

    public static final class GoogleAdvertisingInfo implements AdvertisingIdInfo
    {
        public GoogleAdvertisingInfo(AdvertisingIdClient.Info info)
        {
            this.info = info;
        }

        public AdvertisingIdClient.Info info;

        @Override
        public String getId()
        {
            return info.getId();
        }

        @Override
        public String toString()
        {
            return "GoogleInfo{" +
                    "info=" + info +
                    '}';
        }
    }
}
