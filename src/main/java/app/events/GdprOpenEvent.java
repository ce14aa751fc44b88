package app.events;

/**
 * Event whose GET parameters carry the action "mrgsgdprOpen".
 */
public class GdprOpenEvent extends Event
{
    public GdprOpenEvent()
    {
        super("mrgsgdprOpen");
    }
}
