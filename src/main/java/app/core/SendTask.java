/*
 * AsyncTask wrapper that fetches the advertising id off the main thread and delivers it to an
 * IdCallback. The uiThread flag picks where the callback runs: on the background thread right
 * after the fetch, or on the main thread through onPostExecute with the value that doInBackground
 * returned.
 */
package app.core;

import android.os.AsyncTask;
import android.util.Log;

// Класс обвертка запускающий асинхронный метод получения идентификатора и если необходимо вернуть его в мейн тред
@SuppressWarnings("unchecked")
public class SendTask extends AsyncTask {
    public final DeviceInfo device;
    public final DeviceInfo.IdCallback callback;
    public final boolean uiThread;


    public SendTask(DeviceInfo device, DeviceInfo.IdCallback callback, boolean uiThread) {
        this.device = device;
        this.callback = callback;
        this.uiThread = uiThread;
    }

    @Override
    public Object doInBackground(Object[] params) {
        Log.d("MRGSDevice", "AsyncTask.doInBackground() called with: callback = [" + callback + "] uiTread = " + uiThread);

        // Fills device.advertisingId before either delivery path reads it.
        DeviceInfo.fetchAdvertisingId(device);

        if (!uiThread)
            callback.onId(device.advertisingId);

        return device.advertisingId;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute((String) result);


        Log.d("MRGSDevice", "AsyncTask.onPostExecute() called with: callback = [" + callback + "] uiTread = " + uiThread);
        if (uiThread)
            callback.onId((String) result);
    }
}
