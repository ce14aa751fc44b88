/*
 * Yields the advertising ID, or null when it is unavailable, to an IdCallback from one of two
 * places chosen by uiThread: doInBackground on the worker thread when the flag is false,
 * onPostExecute on the main thread when it is true. The lookup reads MRGService.appContext, so a
 * null application context also yields null.
 */
package app.gdpr;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.core.DeviceInfo.IdCallback;

import ru.pelraro.mrgservice.MRGService;

/**
 * Retrieves the Google advertising ID off the UI thread and hands it to the callback.
 */
public final class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

    public final IdCallback callback;
    public final boolean uiThread;

    public AdvertisingIdTask(IdCallback callback, boolean uiThread) {
        this.callback = callback;
        this.uiThread = uiThread;
    }

    @Override
    public String doInBackground(Void[] voids) {
        Log.d("MRGSGDPR", "AsyncTask.doInBackground() called with: callback = [" + callback + "] uiTread = " + uiThread);
        // Guards a direct call on the main thread: the Play Services lookup blocks and is refused
        // there, so the ID then stays null.
        boolean onMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
        String id = null;

        if (!onMainThread) {
            try {
                Context context = MRGService.appContext;
                if (context != null) {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    id = info.getId();
                }
            } catch (NoClassDefFoundError e) {
                // Caught on its own because NoClassDefFoundError is an Error, which the Exception
                // clause below would not catch; it arises when the Play Services library is absent
                // at run time.
                Log.v("MRGSGDPR", "Google Play Services not found! Could not retrieve Advertising ID: " + e.getMessage());
            } catch (Exception e) {
                Log.v("MRGSGDPR", "Fail to retrieve Advertising ID: " + e.getMessage());
            }
        } else {
            Log.v("MRGSGDPR", "It is not allowed to retrieve Advertising ID in UI-tread");
        }
        // Otherwise the callback is delivered on the main thread in onPostExecute
        if (!uiThread) {
            callback.onId(id);
        }
        return id;
    }

    @Override
    public void onPostExecute(String advertisingId) {
        super.onPostExecute(advertisingId);
        Log.d("MRGSGDPR", "AsyncTask.onPostExecute() called with: callback = [" + callback + "] uiTread = " + uiThread);
        if(uiThread) {
            callback.onId(advertisingId);
        }
    }
}
