/*
 * Wraps android.util.Log under the MRGService tag. Verbose and debug messages print when
 * MRGService.debug is set or when the matching loggable flag was true at class load, and errors
 * always print. logCallerTrace prints the calling method's location under the MRGService.function
 * tag. The class also creates the shared LogBuffer when it loads.
 */
package app.core;

import android.util.Log;

import ru.pelraro.mrgservice.MRGService;

public class MrgLog {

    /**
     * Read once at class load, so a later change to the log property has no effect here.
     */
    public final static boolean verboseEnabled = isLoggable("MRGService", Log.VERBOSE);
    public final static boolean debugEnabled = isLoggable("MRGService", Log.DEBUG);
    public final static boolean functionEnabled = isLoggable("MRGService.function", Log.VERBOSE);

    public static final LogBuffer buffer = new LogBuffer();

    public static void logDebug(String message) {
        // MRGService.debug forces output regardless of the property.
        if (MRGService.debug || MrgLog.debugEnabled) {
            Log.d("MRGService", message);
        }
    }

    public static void logError(String message) {
        Log.e("MRGService", message);
    }
    /**
     * The throwable must be non-null, because its message is read directly.
     */
    public static void logErrorWithCause(String message, Throwable throwable) {
        Log.e("MRGService", message + " " + throwable.getMessage(), throwable);
    }
    public static void logThrowable(Throwable throwable) {
        Log.e("MRGService", throwable.getMessage(), throwable);
    }

    public static void logCallerTrace() {
        if (MRGService.debug || MrgLog.functionEnabled) {
            StackTraceElement[] stack = new Throwable().fillInStackTrace().getStackTrace();
            // stack[0] is this method and stack[1] its caller, so index 2 is whoever called that
            // caller, e.g. the method that invoked addPurchase.
            StackTraceElement caller = stack[2];
            Log.d("MRGService.function", caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
        }
    }

    /**
     * Calling it runs this class's static initialisation.
     */
    public static void ensureInitialized() {
    }

    /**
     * Any Throwable from Log.isLoggable counts as not loggable, so initialising the static flags
     * cannot fail here.
     */
    public static boolean isLoggable(String tag, int level) {
        try {
            return Log.isLoggable(tag, level);
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static void logVerbose(String message) {
        if (MRGService.debug || MrgLog.verboseEnabled) {
            Log.v("MRGService", message);
        }
    }

}
