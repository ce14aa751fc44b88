/* Stand-in for Play games' call that loads the current player (`a`). */
package c.d.b.c.j.j;

import com.google.android.gms.games.Player;

public final class j {
    public static final c.d.b.c.e.j.n.n<Player> a = new c.d.b.c.e.j.n.n<Player>() {
        @Override
        public Player a() throws Exception {
            if (i.playerFailure != null) {
                throw i.playerFailure;
            }
            return i.player;
        }
    };
}
