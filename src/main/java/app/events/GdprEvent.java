package app.events;

/**
 * Event whose GET parameters carry the action "mrgsgdpr".
 */
public class GdprEvent extends Event
{
    public GdprEvent()
    {
        super("mrgsgdpr");
    }
}
