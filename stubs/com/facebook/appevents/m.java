/* Stand-in for the Facebook app events logger. */
package com.facebook.appevents;

import android.content.Context;

public class m {
    public final p a = new p();

    public static m b(Context context) {
        return new m();
    }
}
