/*
 * Main-thread step that passes a country result, which may be null, to the holder's listener. The
 * listener is read when run executes, so a listener cleared before then gets nothing.
 */
package app.country;

import ru.pelraro.mrgservice.data.Country;

public class CountryNotifier implements Runnable
{
    public CountryNotifier(CountryListenerHolder owner, Country result)
    {
        this.owner  = owner;
        this.result = result;
    }

    public final CountryListenerHolder owner;
    public final Country               result;

    public void run()
    {
        if (owner.listener != null)
        {
            owner.listener.onCountryReceived(result);
        }
    }
}
