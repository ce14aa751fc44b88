/* Stand-in for Facebook game request content: keeps its builder's message, title and filter. */
package com.facebook.share.model;

public class GameRequestContent {
    public final String message;
    public final String title;
    public final d_2 filters;

    public GameRequestContent(c_2 builder, Object unused) {
        this.message = builder.a;
        this.title = builder.b;
        this.filters = builder.c;
    }

    public static class c_2 {
        public String a;
        public String b;
        public d_2 c;
    }

    public enum d_2 {
        APP_NON_USERS
    }
}
