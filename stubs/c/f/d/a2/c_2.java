/* Stand-in for IronSource's activity lifecycle relay (shrunk name c.f.d.a2.c_2): the current activity and its pause/resume listeners. */
package c.f.d.a2;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class c_2 {
    private static c_2 instance;

    /** The activity last given on resume. */
    public Activity a;
    /** Pause/resume listeners by name; empty unless a test adds one. */
    public final Map<String, a_2> b = new ConcurrentHashMap<>();

    public static synchronized c_2 b() {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    public interface a_2 {
        void onPause(Activity activity);

        void onResume(Activity activity);
    }
}
