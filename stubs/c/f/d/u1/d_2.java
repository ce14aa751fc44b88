/* Stand-in for IronSource's logger (shrunk name c.f.d.u1.d_2): logs each line and keeps it. */
package c.f.d.u1;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class d_2 {
    private static final d_2 instance = new d_2();

    /** Every message given to a or b, in order. */
    public static final List<String> lines = Collections.synchronizedList(new ArrayList<>());

    public static d_2 c() {
        return instance;
    }

    public void a(c_2.a_2 tag, String message, int level) {
        lines.add(message);
        Log.d(tag.name(), message);
    }

    public void b(c_2.a_2 tag, String message, Throwable e) {
        lines.add(message);
        Log.e(tag.name(), message, e);
    }
}
