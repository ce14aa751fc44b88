/*
 * Stand-in for Play Core's review service: runs each request at once. A test sets requestFails;
 * b is the app's package name, c_4 the service's logger.
 */
package c.d.b.d.a.e;

import android.content.Context;
import android.util.Log;

public class e_2 {
    public static boolean requestFails = false;
    public static final Logger c_4 = new Logger();
    public final Connection a = new Connection();
    public final String b;

    public e_2(Context context) {
        this.b = context.getPackageName();
    }

    public static class Connection {
        public void b(Runnable request) {
            request.run();
        }
    }

    public static class Logger {
        public void a(int level, String format, Object[] args) {
            Log.println(level, "PlayCore", String.format(format, args));
        }
    }
}
