/*
 * Sends one event as an HTTP POST: query parameters in the URL, post parameters as form fields,
 * and header parameters as request headers. Only status 200 counts as success. The result is
 * always posted to the main thread through a CallbackNotifier, even when the device is offline or
 * the request throws.
 */
package app.gdpr.event;

import android.util.Log;

import app.core.DeviceInfo;
import app.core.Prefs;
import app.core.RestClient;
import app.core.ThreadPools;
import app.events.Event;
import app.gdpr.util.pair.Pair;
import app.gdpr.util.function.Consumer;

import java.util.Map;

public class EventSender implements Runnable {
    public final Consumer callback;
    public final EventDispatcher dispatcher;
    public final Event event;

    public EventSender(EventDispatcher dispatcher, Event event, Consumer callback) {
        this.dispatcher = dispatcher;
        this.event = event;
        this.callback = callback;
    }

    @Override
    public void run() {

        boolean success = false;

        // A reachability of 0 or less skips the request, and the event is reported as failed.
        if (DeviceInfo.getInstance().getReachability() > 0) {
            try {
                String url = "https://api.example/pub/gdpr.php";
                String getParams = Prefs.buildQuery(event.getParams, null);
                RestClient client = new RestClient(url + "?" + getParams);
                // Every form key and value must be a String; any other type throws
                // ClassCastException, which the catch below turns into failure.
                for (Map.Entry<Object, Object> entry : event.postParams.entrySet()) {
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    client.formFields.add(new Pair(key, value));
                }
                for (Map.Entry<Object, Object> entry : event.headerParams.entrySet()) {
                    client.addHeader((String) entry.getKey(), (String) entry.getValue());
                }
                client.execute(RestClient.HttpMethod.POST);
                // Any other status, such as 201 or a redirect, counts as failure.
                if(client.statusCode == 200) {
                    success = true;
                }
            } catch (Throwable e) {
                Log.e("MRGSGDPR.EventSender", "Could not send event, cause: " + e);
                success = false;
            }
        }

        ThreadPools.runOnMainThread(new CallbackNotifier(this.dispatcher, this.callback, success));
    }
}
