/*
 * Updates the stored unsent events with the outcome of one send. Both branches first drop stored
 * events with the same action, so at most one event per action survives. On failure this event is
 * added back for later; on success it stays removed.
 */
package app.gdpr.event;

import app.events.Event;
import app.gdpr.util.function.Consumer;

import java.util.List;

public class SendResultHandler implements Consumer {
    public SendResultHandler(EventManager eventManager, Event event) {
        this.manager = eventManager;
        this.event = event;
    }

    public final EventManager manager;

    public final Event event;

    @Override
    public void accept(Object result) {
        // Expects the Boolean success flag from CallbackNotifier; a null or non-Boolean value
        // would throw here.
        if((Boolean) result) {
            EventStorage storage = this.manager.storage;
            Event event = this.event;
            List<Event> events = storage.loadUnsentEvents();
            storage.removeEventsWithSameAction(events, event);
            storage.saveUnsentEvents(events);
        } else {
            EventStorage storage = this.manager.storage;
            Event event = this.event;
            List<Event> events = storage.loadUnsentEvents();
            storage.removeEventsWithSameAction(events, event);
            events.add(event);
            storage.saveUnsentEvents(events);
        }

    }
}
