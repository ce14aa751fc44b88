/* Stand-in for the engine's Java log helper: hands each line to android.util.Log. */
package com.GHL;

public class Log {
    public static void i(String tag, String msg) { android.util.Log.i(tag, msg); }

    public static void d(String tag, String msg) { android.util.Log.d(tag, msg); }

    public static void w(String tag, String msg) { android.util.Log.w(tag, msg); }

    public static void e(String tag, String msg) { android.util.Log.e(tag, msg); }
}
