/* Stand-in for IronSource's rewarded video listener holder (shrunk name c.f.d.g1): keeps the listener that callbacks go to. */
package c.f.d;

import c.f.d.x1.n;

public class g1 {
    public static g1 b;

    /** The rewarded video listener; read and written under this object's monitor. */
    public n a;

    public static synchronized g1 b() {
        if (b == null) {
            b = new g1();
        }
        return b;
    }
}
