package advertising.id;

import android.content.Context;

/**
 * Wraps one provider; the static INSTANCE is set when the service starts.
 */
public class AdvertisingIdManager
{
    public static final     String                  TAG = "b";
    public static           AdvertisingIdManager    INSTANCE;
    public                  AdvertisingIdProvider   provider;

    public AdvertisingIdManager(AdvertisingIdProvider provider)
    {
        this.provider = provider;
    }

    public static AdvertisingIdProvider.AdvertisingIdInfo getInfo(Context context) throws Exception
    {
        return INSTANCE.provider.getInfo(context);
    }
}
