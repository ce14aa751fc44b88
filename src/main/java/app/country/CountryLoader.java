/*
 * Background task that looks up the user's country over HTTP and hands the result to the main
 * thread. run checks reachability, sends a GET with short timeouts and parses a 200 response with
 * a non-empty JSON body into a Country. It then posts a CountryNotifier with the owner holder, so
 * the listener is called back whether the lookup succeeded, failed or was skipped.
 */
package app.country;

import android.text.TextUtils;

import app.core.DeviceInfo;
import app.core.JsonUtils;
import app.core.RestClient;
import app.core.MrgLog;
import app.core.ThreadPools;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.data.Country;

public class CountryLoader implements Runnable
{
    public CountryLoader(CountryListenerHolder owner)
    {
        this.owner = owner;
    }

    public final CountryListenerHolder owner;

    @Override
    public void run()
    {
        Country result = null;

        // A reachability of zero or less skips the request, so null is reported.
        if (DeviceInfo.getInstance().getReachability() > 0)
        {
                    /* Fetch URL and Wait for result */
            RestClient client = new RestClient("https://geo.service.example/country");
            // 5 * 1000 ms gives five seconds each for connecting and for reading.
            client.connectTimeout = 5 * 1000;
            client.readTimeout = 5 * 1000;

            // Any failure, including a parse error, is caught and leaves result null.
            try
            {
                client.execute(RestClient.HttpMethod.GET);

                if (client.statusCode == 200 && !TextUtils.isEmpty(client.responseBody))
                {
                    final MRGSMap responseMap = JsonUtils.jsonStringToMap(client.responseBody);
                    if (responseMap != null)
                    {
                        result = Country.fromMap(responseMap);
                    }
                }
            }
            catch (Throwable e)
            {
                MrgLog.logError("Fail to check user tickets in Example support");
            }
        }

        // The callback runs on the main thread, not on the worker that ran this task.
        ThreadPools.runOnMainThread(new CountryNotifier(this.owner, result));
    }
}
