/* Stand-in for Firebase Analytics' measurement client: keeps the user properties and collection flag it is given. */
package c.d.b.c.j.k;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class h0 {

    /** Runs each task at once on the calling thread. */
    public final Executor c_4 = new Executor() {
        @Override
        public void execute(Runnable task) {
            task.run();
        }
    };

    public final Map<String, Object> userProperties = new ConcurrentHashMap<>();

    /** The user id a task set, or null. */
    public volatile String userId;

    /** The events logged: {name, params}. */
    public final List<Object[]> events = new ArrayList<>();

    /** Null until a collection task has run. */
    public volatile Boolean collectionEnabled;

    /** Sets the user property name to value. */
    public void i(String origin, String name, Object value, boolean fromApp) {
        userProperties.put(name, value);
    }

    /** Logs the event name with its params. */
    public void f(String origin, String name, Bundle params, boolean a, boolean b, String c) {
        synchronized (events) {
            events.add(new Object[]{name, params});
        }
    }
}
