/* Stand-in for Play services' task API call: a remote call for a client to run; `a()` builds one. */
package c.d.b.c.e.j.n;

public class p<TResult> {
    public final n<TResult> remote;

    public p(n<TResult> remote) {
        this.remote = remote;
    }

    public static <TResult> a_2<TResult> a() {
        return new a_2<>();
    }

    public static class a_2<TResult> {
        public n<TResult> a;

        public p<TResult> a() {
            return new p<>(a);
        }
    }
}
