/*
 * Request-shaped event with separate GET, POST and header parameter maps. The action constructor
 * stores the name under the "action" key of the GET map, and toString prints all three maps.
 */
package app.events;

import ru.pelraro.mrgservice.MRGSMap;

public class Event
{
    public Event() { }

    public Event(String action)
    {
        getParams.addObject("action", action);
    }

    public final MRGSMap getParams    = new MRGSMap();
    public final MRGSMap postParams   = new MRGSMap();
    public final MRGSMap headerParams = new MRGSMap();

    @Override
    public String toString()
    {
        return "Event{" +
                "getParams=" + getParams +
                ", postParams=" + postParams +
                ", headerParams=" + headerParams +
                '}';
    }
}
