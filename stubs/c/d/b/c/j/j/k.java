/* Stand-in for Play games' call that loads a player collection (the friends). */
package c.d.b.c.j.j;

import c.d.b.c.i.a_2;
import c.d.b.c.i.d_2;

import com.google.android.gms.games.Player;

import java.util.ArrayList;

/**
 * Ignores pageSize, returning every friend at once; Play Games loads one page.
 */
public class k implements c.d.b.c.e.j.n.n<a_2<d_2>> {
    public final String collection;
    public final int pageSize;
    public final boolean forceReload;

    public k(String collection, int pageSize, boolean forceReload) {
        this.collection = collection;
        this.pageSize = pageSize;
        this.forceReload = forceReload;
    }

    @Override
    public a_2<d_2> a() throws Exception {
        if (i.friendsFailure != null) {
            throw i.friendsFailure;
        }
        synchronized (i.friends) {
            return new a_2<>(new d_2(new ArrayList<Player>(i.friends)));
        }
    }
}
