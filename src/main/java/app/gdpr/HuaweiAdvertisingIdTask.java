/*
 * Runs an AsyncTask that fetches an advertising id off the main thread and passes it, or null, to
 * an IdCallback. The uiThread flag picks where the callback runs: false calls it inside
 * doInBackground on the worker thread, true defers it to onPostExecute on the main thread. The
 * result is null if there is no app context, the provider library is absent, the lookup fails, or
 * the task runs on the main thread.
 */
package app.gdpr;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import advertising.id.AdvertisingIdProvider;
import advertising.id.huawei.HuaweiAdvertisingIdProvider;

import app.core.DeviceInfo;

import ru.pelraro.mrgservice.MRGService;

public final class HuaweiAdvertisingIdTask extends AsyncTask {
    public final DeviceInfo.IdCallback callback;


    /**
     * True when the caller wants the id delivered on the main thread.
     */
    public final boolean uiThread;

    public HuaweiAdvertisingIdTask(DeviceInfo.IdCallback callback, boolean uiThread) {
        this.callback = callback;
        this.uiThread = uiThread;
    }

    @Override
    public Object doInBackground(Object[] args) {
        Log.d("MRGSGDPR", "AsyncTask.doInBackground() called with: callback = [" + this.callback + "] uiTread = " + this.uiThread);
        boolean onMainThread;
        // Lookups are refused on the main thread, which covers doInBackground being called
        // directly rather than through execute.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            onMainThread = true;
        } else {
            onMainThread = false;
        }

        // Stays null on every failure path, and the callback still receives it.
        String result = null;
        if(!onMainThread) {
            try {
                Context context = MRGService.appContext;
                if (context != null) {
                    AdvertisingIdProvider.AdvertisingIdInfo info = new HuaweiAdvertisingIdProvider().getInfo(context);
                    // A failed cast or lookup is caught by the Exception handler below.
                    result = ((HuaweiAdvertisingIdProvider.HuaweiAdvertisingInfo) info).getId();
                }
            } catch (NoClassDefFoundError e) {
                Log.v("MRGSGDPR", "Huawei Services not found! Could not retrieve Advertising ID: " + e.getMessage());
            }
            catch (Exception e) {
                Log.v("MRGSGDPR", "Fail to retrieve Advertising ID: " + e.getMessage());
            }
        }
        else {
            Log.v("MRGSGDPR", "It is not allowed to retrieve Advertising ID in UI-tread");
        }
        // Exactly one of this call and the one in onPostExecute runs, chosen by uiThread.
        if (!uiThread) {
            callback.onId(result);
        }
        return result;
    }

    @Override
    public void onPostExecute(Object rawResult) {
        String result = (String) rawResult;
        super.onPostExecute(result);
        Log.d("MRGSGDPR", "AsyncTask.onPostExecute() called with: callback = [" + this.callback + "] uiTread = " + this.uiThread);
        if(this.uiThread) {
            callback.onId(result);
        }
    }
}
