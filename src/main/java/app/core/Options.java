/*
 * Lazily creates one shared Options instance under a lock on the class; enabled starts false, and
 * EventListener gives callers a success and a failure callback, each carrying an MRGSMap.
 */
package app.core;

import ru.pelraro.mrgservice.MRGSMap;

public class Options {
    public static Options instance = null;
    public boolean enabled = false;

    public interface EventListener {
        void onFailure(MRGSMap data);

        void onSuccess(MRGSMap data);
    }

    public static synchronized Options getInstance() {
        Options options;
        synchronized (Options.class) {
            if (instance == null) {
                instance = new Options();
            }
            options = instance;
        }
        return options;
    }
}
