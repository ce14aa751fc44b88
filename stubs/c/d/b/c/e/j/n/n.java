/* Stand-in for Play services' remote call: `a()` performs it and gives its result. */
package c.d.b.c.e.j.n;

public interface n<TResult> {
    TResult a() throws Exception;
}
