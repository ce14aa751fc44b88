package app.core;

/**
 * Logs an uncaught throwable, then hands it to the handler it wraps.
 */
public class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler handler;

    public UncaughtExceptionLogger(Thread.UncaughtExceptionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        MrgLog.logErrorWithCause("Uncaught exception in " + thread.getName(), throwable);
        if (handler != null) {
            handler.uncaughtException(thread, throwable);
        }
    }
}
