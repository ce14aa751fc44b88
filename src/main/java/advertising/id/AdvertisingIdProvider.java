/*
 * Contract for fetching an advertising id from a Context; the result exposes the id as a string.
 */
package advertising.id;

import android.content.Context;

public interface AdvertisingIdProvider
{
    AdvertisingIdInfo getInfo(Context context) throws Exception;

    interface AdvertisingIdInfo
    {
        String getId();
    }
}
