/* Stand-in for Play games' PlayerEntity: a player with an id, a name and an icon (may be null). */
package com.google.android.gms.games;

import android.net.Uri;

public class PlayerEntity implements Player {
    private final String id;
    private final String name;
    private final Uri icon;

    public PlayerEntity(String id, String name, Uri icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    @Override
    public String E0() {
        return id;
    }

    @Override
    public String P() {
        return name;
    }

    @Override
    public Uri N() {
        return icon;
    }

    @Override
    public boolean r0() {
        return icon != null;
    }
}
