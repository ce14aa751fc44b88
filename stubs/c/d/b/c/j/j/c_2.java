/* Stand-in for Play games' wrapper that hands a remote call on as it is. */
package c.d.b.c.j.j;

public class c_2<TResult> implements c.d.b.c.e.j.n.n<TResult> {
    private final c.d.b.c.e.j.n.n<TResult> call;

    public c_2(c.d.b.c.e.j.n.n<TResult> call) {
        this.call = call;
    }

    @Override
    public TResult a() throws Exception {
        return call.a();
    }
}
