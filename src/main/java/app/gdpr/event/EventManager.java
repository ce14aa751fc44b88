/*
 * Builds GDPR events and sends them on a thread pool. Each send passes its outcome to a
 * SendResultHandler, which uses this manager's storage to update the persisted unsent events. An
 * agreement request first resolves the device ids through an asynchronous task and builds its
 * event only in the callback. The open-agreement event is built and sent at once. Both kinds put
 * the agreement version from the shared version handler and a hash into their query parameters.
 */
package app.gdpr.event;

import android.os.Looper;
import android.util.Log;

import app.core.Prefs;
import app.core.ThreadPools;
import app.gdpr.AdvertisingIdTask;
import app.gdpr.AgreementSender;
import app.gdpr.DeviceIdResolver;
import app.gdpr.GdprCallback;
import app.gdpr.GdprVersionHandler;
import app.events.Event;
import app.events.GdprEvent;
import app.events.GdprOpenEvent;

import app.gdpr.GdprHolder;

import ru.pelraro.mrgservice.MRGService;

public class EventManager implements EventSink {
    public final EventDispatcher dispatcher;
    public final EventStorage storage;
    public final GdprVersionHandler versionHandler;

    public EventManager(GdprVersionHandler versionHandler) {
        // The same dispatcher goes to every EventSender this manager starts.
        this.dispatcher = new EventDispatcher();
        // Storage uses MRGService.appContext as its context.
        this.storage = new EventStorage(MRGService.appContext);
        this.versionHandler = versionHandler;
    }

    public void sendAgreementRequest(String appId, boolean install, String key, boolean sandbox) {
        // Read once now: a stats answer during the id lookups may move the version.
        final int agreementVersion = versionHandler.loadAgreementVersion();
        // Runs once the ids are resolved, possibly on a thread other than the caller's, and
        // captures appId and the version read above.
        final GdprCallback callback = new GdprCallback() {
            @Override
            public void onIdClientsGotIt(String openUdid, String huaweiId) {
                Event event = new GdprEvent();
                event.getParams.addObject("appId", appId);
                event.getParams.addObject("agreementVersion", agreementVersion);
                // The hash is computed from Prefs.getAppId(), not from the appId argument.
                event.getParams.addObject("hash", GdprHolder.current().hashFor(Prefs.getAppId()));
                // The ids go in the form body only.
                event.postParams.addObject("openUDID", openUdid);
                event.postParams.addObject("huaweiId", huaweiId);
                Log.v("MRGSGDPR.EventManager", "sendAgreementRequest: " + event);

                ThreadPools.execute(new EventSender(dispatcher, event, new SendResultHandler(EventManager.this, event)));
            }
        };

        AgreementSender agreementSender = new AgreementSender(callback);
        // The flag is true when this method is called on the main thread.
        AdvertisingIdTask advertising = new AdvertisingIdTask(new DeviceIdResolver(agreementSender), Looper.getMainLooper().getThread() == Thread.currentThread());
        advertising.execute(new Void[0]);
    }

    public void sendOpenAgreement(String appId) {
        Event event = new GdprOpenEvent();
        event.getParams.addObject("appId", appId);
        // Read at send time, so an open event carries whatever version the latest server answer
        // set.
        int agreementVersion = this.versionHandler.loadAgreementVersion();
        event.getParams.addObject("agreementVersion", agreementVersion);
        event.getParams.addObject("hash", GdprHolder.current().hashFor(Prefs.getAppId()));
        Log.v("MRGSGDPR.EventManager", "sendOpenAgreement: " + event);

        ThreadPools.execute(new EventSender(dispatcher, event, new SendResultHandler(this, event)));
    }

}
