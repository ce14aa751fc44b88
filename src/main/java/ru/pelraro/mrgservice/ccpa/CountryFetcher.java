/*
 * Fetches the user's country and region from a geo endpoint on a worker thread, retrying on
 * failure, and reports the result on the main thread. The result is null when every attempt fails.
 * The public fetchCountry ignores new calls while a fetch is running, using a volatile flag. The
 * private recursive overload sleeps before each retry, and parseResponse turns the JSON body into
 * a Country.
 */
package ru.pelraro.mrgservice.ccpa;

import android.text.TextUtils;

import app.core.DeviceInfo;
import app.core.JsonUtils;
import app.core.RestClient;
import app.core.MrgLog;
import app.core.ThreadPools;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.data.Country;

public class CountryFetcher
{
    private static final String TAG             = "CountryFetcher";
    /**
     * A retry is made while tryIndex is below 3, so there are at most four attempts, with indices
     * 0 to 3.
     */
    private static final int    MAX_TRIES       = 3;
    /**
     * The wait grows linearly: attempt n sleeps n times 5 s, so 0, 5, 10 and 15 s, or 30 s of
     * sleep in the worst case.
     */
    private static final long   RETRY_DELAY     = TimeUnit.SECONDS.toMillis(5);

    public interface OnCountryChangedListener
    {
        void onCountryChanged(Country country);
    }

    private volatile boolean isRunning = false;
    private OnCountryChangedListener  listener;

    public CountryFetcher(OnCountryChangedListener listener)
    {
        this.listener = listener;
    }

    public void fetchCountry()
    {
        // A call made while a fetch is still running is dropped, not queued.
        if (isRunning) { return; }

        isRunning = true;

        MrgLog.logVerbose(TAG + " fetch country");

        ThreadPools.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final Country country = fetchCountry(RETRY_DELAY, 0);
                notifyListener(country);
                // The flag is cleared once the result has been posted to the main thread, which
                // may be before the listener actually runs.
                isRunning = false;
            }
        });
    }

    private Country fetchCountry(final long retryDelay, int tryIndex)
    {
        Country fetchingResult = null;

        try
        {
            // The first attempt has index 0, so it does not sleep.
            Thread.sleep(tryIndex * retryDelay);

            // With no network this throws, so the attempt counts as a failure and is retried.
            checkNetworkAccessible();

            RestClient client = new RestClient("https://geo.service.example/country");
            client.connectTimeout = 5000;
            client.readTimeout = 5000;
            client.execute(RestClient.HttpMethod.GET);

            final int statusCode = client.statusCode;
            // A non-200 status is turned into an exception so that it goes through the same retry
            // path.
            if (statusCode != 200)
            {
                throw new IOException("status code: " + statusCode + " reason phrase: " + client.statusMessage);
            }

            // An empty or unparsable body returns null without throwing, so it is not retried.
            fetchingResult = parseResponse(client.responseBody);
        }
        catch (Throwable throwable)
        {
            MrgLog.logErrorWithCause(TAG + " cannot fetch country cause: " + throwable.getMessage(), throwable);

            // Each retry is one level deeper in recursion; after index 3 the null result goes back
            // up the chain.
            if (tryIndex < MAX_TRIES)
            {
                MrgLog.logVerbose(TAG + " retry fetch country.");
                fetchingResult = fetchCountry(retryDelay, tryIndex + 1);
            }
        }

        return fetchingResult;
    }

    private Country parseResponse(String responseBody)
    {
        if (TextUtils.isEmpty(responseBody))
        {
            MrgLog.logVerbose(TAG + " Cannot fetch country cause: The response is empty.");

            return null;
        }

        final MRGSMap map = JsonUtils.jsonStringToMap(responseBody);

        if (map == null)
        {
            MrgLog.logVerbose(TAG + " Cannot convert response: " + responseBody);

            return null;
        }

        final Country country = Country.fromMap(map);

        MrgLog.logVerbose(TAG + " fetching country result: " + country.toString());

        return country;
    }

    private void checkNetworkAccessible() throws IOException
    {
        // Only a reachability of exactly zero counts as no network; any other value lets the
        // request go ahead.
        if (DeviceInfo.getInstance().getReachability() == 0)
        {
            throw new IOException(TAG + " The network is not accessible.");
        }
    }

    private void notifyListener(final Country country)
    {
        ThreadPools.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The listener is checked when the posted task runs on the main thread.
                if (listener != null) listener.onCountryChanged(country);
            }
        });
    }
}
