package advertising.id;

/**
 * Wraps one provider; the static INSTANCE is never assigned in this class.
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
}
