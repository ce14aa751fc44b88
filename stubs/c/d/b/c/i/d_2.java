/* Stand-in for Play games' player buffer: rows of players (`a`), read through PlayerRef. */
package c.d.b.c.i;

import com.google.android.gms.games.Player;

import java.util.List;

public class d_2 {
    public final List<Player> a;

    public d_2(List<Player> rows) {
        a = rows;
    }

    public int getCount() {
        return a.size();
    }
}
