/* Stand-in for Firebase Analytics' task that sets whether analytics collection is enabled. */
package c.d.b.c.j.k;

public class g_2 implements Runnable {

    public final h0 a;
    public final Boolean b;

    public g_2(h0 client, Boolean enabled) {
        this.a = client;
        this.b = enabled;
    }

    @Override
    public void run() {
        a.collectionEnabled = b;
    }
}
