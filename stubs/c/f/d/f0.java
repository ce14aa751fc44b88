/* Stand-in for IronSource's SDK object (shrunk name c.f.d.f0): logger, rewarded manager, listener holder, activity, user id. */
package c.f.d;

import android.app.Activity;

public class f0 {
    private static f0 instance;

    /** The rewarded video manager; made by init of the rewarded unit, null before. */
    public m e;
    public final c.f.d.u1.d_2 f = c.f.d.u1.d_2.c();
    /** The rewarded listener holder (the same one as g1.b). */
    public final g1 g = g1.b();
    /** The activity last given on resume. */
    public Activity r;
    /** The user id given to C. */
    public String userId;

    public static synchronized f0 l() {
        if (instance == null) {
            instance = new f0();
        }
        return instance;
    }

    public void C(String userId, boolean fromApp) {
        this.userId = userId;
    }
}
