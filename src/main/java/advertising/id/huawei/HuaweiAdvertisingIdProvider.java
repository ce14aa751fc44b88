/*
 * Implements the provider contract with the HMS ads identifier AdvertisingIdClient. getInfo makes
 * the lookup and wraps the returned Info in an adapter whose getId and toString delegate to it.
 */
package advertising.id.huawei;

import android.content.Context;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import advertising.id.AdvertisingIdProvider;

public class HuaweiAdvertisingIdProvider implements AdvertisingIdProvider
{
    @Override
    public AdvertisingIdInfo getInfo(Context context) throws Exception
    {
        // Any exception from the lookup is not caught here and reaches the caller through the
        // throws clause.
        final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);

        return new HuaweiAdvertisingInfo(info);
    }

    public static final class HuaweiAdvertisingInfo implements AdvertisingIdProvider.AdvertisingIdInfo
    {
        public HuaweiAdvertisingInfo(AdvertisingIdClient.Info info)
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
            return "HuaweiInfo{" +
                    "info=" + info +
                    '}';
        }
    }
}
