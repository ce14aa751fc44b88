/* Stand-in for Play games' annotated data: the loaded value (`a`). */
package c.d.b.c.i;

public class a_2<T> {
    public final T a;

    public a_2(T value) {
        a = value;
    }
}
