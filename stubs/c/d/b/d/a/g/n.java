/* Stand-in for Play Core's task completion source: its task a is completed with a result or a failure. */
package c.d.b.d.a.g;

public class n<T> {
    public final r<T> a = new r<>();

    public void b(T result) {
        a.complete(result, null);
    }

    public void c(Exception failure) {
        a.complete(null, failure);
    }
}
