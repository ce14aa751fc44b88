/* Stand-in for Play services' precondition check: `j` throws NullPointerException on null. */
package c.d.b.c.e.l;

public final class m {

    public static <T> T j(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
