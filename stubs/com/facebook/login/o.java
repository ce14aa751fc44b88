/* Stand-in for the Facebook login manager: starts no UI; the login answer is the one a test sets. */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class o {
    private static o instance;

    /** What the login UI answers once its activity result arrives: "success", "cancel" or "error". */
    public static String answer = "success";
    /** The token a successful login makes current. */
    public static AccessToken loginToken = new AccessToken("standin-token");
    /** The permissions of each login that was started. */
    public static final List<Collection<String>> logIns = new ArrayList<>();

    public static o b() {
        if (instance == null)
            instance = new o();
        return instance;
    }

    public void e(Activity activity, Collection<String> permissions) {
        logIns.add(permissions);
    }

    public void f() {
        AccessToken.current = null;
        Profile.setCurrent(null);
    }
}
