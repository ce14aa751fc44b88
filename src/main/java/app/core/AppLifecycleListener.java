package app.core;

import android.app.Activity;
import android.os.Bundle;

import ru.pelraro.mrgservice.MRGService;

/**
 * A module of the service: inited with the service options and its SDK's options, then told of
 * app and activity starts and stops.
 */
public interface AppLifecycleListener {
    boolean init(MRGService service, Bundle options, Bundle sdkBundle);

    String getName();

    String getVersionString();

    void onAppStart(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onAppStop(Activity activity);
}
