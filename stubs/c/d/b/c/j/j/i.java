/* Stand-in for Play games' players client: its calls read the player and friends set here. */
package c.d.b.c.j.j;

import android.app.Activity;
import android.net.Uri;

import c.d.b.c.e.j.b_2;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class i extends c.d.b.c.e.j.c_2 {

    /** Test setting: the player who signs in (loaded by `j.a`). */
    public static Player player = new PlayerEntity("standin-player-1", "Stand-in Player",
            Uri.parse("content://standin.games/players/standin-player-1/icon"));
    /** Test setting: when set, loading the player fails with it (a `c.d.b.c.e.j.j` is resolvable). */
    public static b_2 playerFailure = null;
    /** Test setting: the friends loaded by `k`. */
    public static final List<Player> friends = Collections.synchronizedList(new ArrayList<Player>());
    /** Test setting: when set, loading the friends fails with it (a `c.d.b.c.e.j.j` is resolvable). */
    public static b_2 friendsFailure = null;

    public i(Activity activity, c.d.b.c.i.c_2 options) {
    }
}
