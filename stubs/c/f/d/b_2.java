/* Stand-in for an IronSource mediation adapter (shrunk name c.f.d.b_2): keeps the debug flag given to it. */
package c.f.d;

public class b_2 {
    public boolean debug;
}
