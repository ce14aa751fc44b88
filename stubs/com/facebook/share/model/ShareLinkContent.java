/* Stand-in for Facebook share link content: keeps its builder's link. */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    public final Uri link;

    public ShareLinkContent(b_2 builder, Object unused) {
        this.link = builder.a;
    }

    public static class b_2 {
        public Uri a;
    }
}
