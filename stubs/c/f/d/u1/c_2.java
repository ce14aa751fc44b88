/* Stand-in for IronSource's log tags (shrunk name c.f.d.u1.c_2). */
package c.f.d.u1;

public class c_2 {
    public enum a_2 {
        API
    }
}
