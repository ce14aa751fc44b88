/* Stand-in for IronSource's adapter registry (shrunk name c.f.d.d_2): the adapters debug flag and the adapters it holds. */
package c.f.d;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class d_2 {
    /** Lock for {@link #d} and {@link #a}. */
    public static final Object h = new Object();
    public static final d_2 g = new d_2();

    /** Adapters by name; empty unless a test adds one. */
    public final Map<String, b_2> a = new ConcurrentHashMap<>();
    /** Adapters debug flag (false until set). */
    public boolean d;

    /** Gives the adapter the current debug flag. */
    public void h(b_2 adapter) {
        adapter.debug = d;
    }
}
