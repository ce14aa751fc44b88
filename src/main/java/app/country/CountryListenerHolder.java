/*
 * Holds the callback for a country lookup result; CountryLoader passes it along, and
 * CountryNotifier reads its listener field.
 */
package app.country;

import ru.pelraro.mrgservice.data.Country;

public class CountryListenerHolder
{
    public interface CountryListener
    {
        void onCountryReceived(Country result);
    }

    public CountryListener listener;

    public CountryListenerHolder(CountryListener listener)
    {
        this.listener = listener;
    }
}
