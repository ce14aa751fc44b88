/*
 * Stand-in for the game engine's native side: the library stubs/native/ghlstub.c calls record()
 * for every native method the Java side invokes. Each call is logged and kept, with the name of
 * the thread it arrived on, so that tests and the start can read them.
 */
package com.GHL;

import java.util.ArrayList;
import java.util.List;

public final class NativeCalls {
    public static final List<String[]> calls = new ArrayList<>();

    public static void record(String name, String firstArg, String secondArg) {
        String thread = Thread.currentThread().getName();
        synchronized (calls) {
            calls.add(new String[]{name, firstArg, secondArg, thread});
            calls.notifyAll();
        }
        android.util.Log.i("GHLNative", name + "(" + firstArg + (secondArg != null ? ", " + secondArg : "") + ") on " + thread);
    }
}
