package app.core;

import android.content.Context;
import android.location.LocationManager;

import ru.pelraro.mrgservice.MRGService;

public class LocationTracker {

    public static LocationTracker instance;

    /**
     * Created lazily once under the class lock; trackingEnabled is checked only on that first call.
     */
    public synchronized static LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
            if (MRGService.getInstance().trackingEnabled) {
                LocationManager locationManager = (LocationManager) MRGService.appContext.getSystemService(Context.LOCATION_SERVICE);
            }
        }
        return instance;
    }
}
