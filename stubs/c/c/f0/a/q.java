/* Stand-in for the Facebook share helper that registers a share callback for a request code. */
package c.c.f0.a;

import c.c.i;

import com.facebook.internal.e_2;
import com.facebook.share.Sharer$Result;

import java.util.HashMap;
import java.util.Map;

public class q {
    /** The share callback given for each request code; ShareDialog answers through it. */
    public static final Map<Integer, i<Sharer$Result>> callbacks = new HashMap<>();

    public static void i(int requestCode, e_2 callbackManager, i<Sharer$Result> callback) {
        callbacks.put(requestCode, callback);
    }
}
