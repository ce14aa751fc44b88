/* Stand-in for Firebase Analytics' task that sets the user id. */
package c.d.b.c.j.k;

public class e_2 implements Runnable {

    public final h0 a;
    public final String b;

    public e_2(h0 client, String userId) {
        this.a = client;
        this.b = userId;
    }

    @Override
    public void run() {
        a.userId = b;
    }
}
