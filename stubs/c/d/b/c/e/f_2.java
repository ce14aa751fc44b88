/* Stand-in for Play services' "repairable" exception. */
package c.d.b.c.e;

public class f_2 extends Exception {
    public f_2(String message) {
        super(message);
    }
}
