/* Stand-in for Play games' achievements client: keeps the achievements unlocked through it. */
package c.d.b.c.j.j;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class n extends c.d.b.c.e.j.c_2 {

    /** Action of the intent that shows the achievements (`m.a`). */
    public static final String ACTION_ACHIEVEMENTS = "standin.games.SHOW_ACHIEVEMENTS";

    /** Ids of the achievements unlocked, in order. */
    public static final List<String> unlockedAchievements = Collections.synchronizedList(new ArrayList<String>());

    public n(Activity activity, c.d.b.c.i.c_2 options) {
    }
}
