/* Stand-in for Play games' call that gives the intent showing the achievements (`a`). */
package c.d.b.c.j.j;

import android.content.Intent;

public final class m {
    public static final c.d.b.c.e.j.n.n<Intent> a = new c.d.b.c.e.j.n.n<Intent>() {
        @Override
        public Intent a() {
            return new Intent(n.ACTION_ACHIEVEMENTS);
        }
    };
}
