/* Stand-in for Play games' Player: id (`E0`), display name (`P`), icon (`N`, `r0` if present). */
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {
    String E0();

    String P();

    Uri N();

    boolean r0();
}
