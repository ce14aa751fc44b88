/* Stand-in for Play games' PlayerRef: the player in one row of a player buffer. */
package com.google.android.gms.games;

import java.util.List;

import android.net.Uri;

public class PlayerRef implements Player {
    private final Player row;

    public PlayerRef(List<Player> rows, int index) {
        row = rows.get(index);
    }

    @Override
    public String E0() {
        return row.E0();
    }

    @Override
    public String P() {
        return row.P();
    }

    @Override
    public Uri N() {
        return row.N();
    }

    @Override
    public boolean r0() {
        return row.r0();
    }
}
