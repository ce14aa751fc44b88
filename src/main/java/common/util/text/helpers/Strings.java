package common.util.text.helpers;

import android.util.Log;

/**
 * String helpers shared by the SDK and the platform extensions.
 */
public class Strings {

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the exception as a warning under tag, with the builder's text as the message.
     */
    public static void logWarning(Throwable exception, StringBuilder builder, String tag) {
        Log.w(tag, builder.append(exception).toString(), exception);
    }
}
