/*
 * Stores unsent GDPR events in the "mrgs.gdpr" preferences as a string set under "unsent_events".
 * Each event is kept as one JSON object holding its get, post and header maps. SendResultHandler
 * uses it in a fixed order: load, remove events with the same action, optionally add, then save
 * the whole set back.
 */
package app.gdpr.event;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.JsonUtils;
import app.events.Event;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.mrgservice.MRGSMap;

public class EventStorage {
    public Context context;

    public EventStorage(Context context) {
        this.context = context;
    }

    public List<Event> loadUnsentEvents() {
        List<Event> result = new ArrayList<>();
        SharedPreferences preferences = context.getSharedPreferences("mrgs.gdpr", Context.MODE_PRIVATE);
        // Because storage is a set, two events with identical JSON are kept once, and the load
        // order is not guaranteed.
        Set<String> strings = preferences.getStringSet("unsent_events", new HashSet<String>());
        for (String string : strings) {
            Event curEvent = new Event();
            MRGSMap parsedObject = JsonUtils.jsonStringToMap(string);

            // A string that does not parse still produces an empty Event in the result.
            if(parsedObject != null) {
                if (parsedObject.containsKey("get_params")) {
                    curEvent.getParams.putAll((Map) parsedObject.get("get_params", new MRGSMap()));
                }
                if (parsedObject.containsKey("post_params")) {
                    curEvent.postParams.putAll((Map) parsedObject.get("post_params", new MRGSMap()));
                }
                if (parsedObject.containsKey("header_params")) {
                    curEvent.headerParams.putAll((Map) parsedObject.get("header_params", new MRGSMap()));
                }
            }
            result.add(curEvent);
        }
        return result;
    }

    /**
     * Edits the given list in place and returns it. It matches on the "action" get parameter, with
     * a missing action treated as "". So a target without an action removes every stored event
     * that also has none.
     */
    public final List<Event> removeEventsWithSameAction(List<Event> events, Event event) {
        List<Event> result = new ArrayList<>();
        for(Event storedEvent : events) {
            String action = (String) storedEvent.getParams.get("action", "");
            String targetAction = (String) event.getParams.get("action", "");

            if(action.equals(targetAction)) {
                result.add(storedEvent);
            }
        }
        events.removeAll(result);
        return events;
    }

    public final void saveUnsentEvents(List<Event> events) {
        // The new set replaces the whole stored set, so an empty list clears all unsent events.
        Set<String> strings = new HashSet<>();
        for (Event event : events) {
            MRGSMap eventMap = new MRGSMap();
            eventMap.addObject("get_params", event.getParams);
            eventMap.addObject("post_params", event.postParams);
            eventMap.addObject("header_params", event.headerParams);
            strings.add(eventMap.asJsonString());
        }
        SharedPreferences preferences = context.getSharedPreferences("mrgs.gdpr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("unsent_events", strings);
        // apply() writes to disk asynchronously; a read right after sees the new set from the
        // in-memory preferences.
        editor.apply();
    }
}
