/* Stand-in for the Facebook SDK's entry point: keeps what init and the data-processing call give. */
package c.c;

import android.content.Context;

import java.util.concurrent.Executor;

public class n {
    public static boolean initialized;
    public static Context context;
    public static int requestCodeOffset;
    /** Runs the SDK's background work; runs it at once unless a test sets another. */
    public static Executor executor = Runnable::run;
    public static String[] dataProcessingOptions;
    public static int dataProcessingCountry;
    public static int dataProcessingState;

    public static boolean g() {
        return initialized;
    }

    public static void k(Context applicationContext, int callbackRequestCodeOffset, Object callback) {
        context = applicationContext;
        requestCodeOffset = callbackRequestCodeOffset;
        initialized = true;
    }

    public static Executor b() {
        return executor;
    }

    public static void m(String[] options, int country, int state) {
        dataProcessingOptions = options;
        dataProcessingCountry = country;
        dataProcessingState = state;
    }
}
