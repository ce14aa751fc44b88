/* Stand-in for Play games' leaderboards client: keeps the scores submitted to it. */
package c.d.b.c.j.j;

import android.app.Activity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class g_2 extends c.d.b.c.e.j.c_2 {

    /** Action of the intent that shows the leaderboards (`f_2.a`). */
    public static final String ACTION_LEADERBOARDS = "standin.games.SHOW_LEADERBOARDS";

    /** Leaderboard id -> the score last submitted to it, in submission order. */
    public static final Map<String, Long> submittedScores = Collections.synchronizedMap(new LinkedHashMap<String, Long>());

    public g_2(Activity activity, c.d.b.c.i.c_2 options) {
    }
}
