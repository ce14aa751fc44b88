/* Stand-in for Play Core's review info: the token of one granted review flow. */
package com.google.android.play.core.review;

public class ReviewInfo {
    public final String token;

    public ReviewInfo(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "ReviewInfo{" + token + "}";
    }
}
