/* Stand-in for the Facebook callback manager: hands an activity result to the callback registered for its request code. */
package com.facebook.internal;

import android.content.Intent;

import c.c.n;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public class e_2 implements CallbackManager {
    public final Map<Integer, a_2> callbacks = new HashMap<>();

    public interface a_2 {
        boolean a(int resultCode, Intent data);
    }

    /** The request codes, counted from the SDK's request code offset. */
    public enum b_2 {
        Login(0);

        private final int offset;

        b_2(int offset) {
            this.offset = offset;
        }

        public int a() {
            return n.requestCodeOffset + offset;
        }
    }

    public void a(int requestCode, a_2 callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        a_2 callback = callbacks.get(requestCode);
        if (callback == null)
            return false;
        return callback.a(resultCode, data);
    }
}
