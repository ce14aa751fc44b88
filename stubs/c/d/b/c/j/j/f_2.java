/* Stand-in for Play games' call that gives the intent showing the leaderboards (`a`). */
package c.d.b.c.j.j;

import android.content.Intent;

public final class f_2 {
    public static final c.d.b.c.e.j.n.n<Intent> a = new c.d.b.c.e.j.n.n<Intent>() {
        @Override
        public Intent a() {
            return new Intent(g_2.ACTION_LEADERBOARDS);
        }
    };
}
