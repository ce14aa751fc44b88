/* Stand-in for Play services' "not available" exception, carrying the availability code. */
package c.d.b.c.e;

public class e_2 extends Exception {
    public final int a;

    public e_2(int code) {
        super("Google Play services not available: " + code);
        this.a = code;
    }
}
