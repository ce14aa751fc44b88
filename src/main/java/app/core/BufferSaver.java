/*
 * Runnable that persists the send buffer through StatsSender.saveBuffer and logs any Throwable
 * instead of letting it escape the worker thread.
 */
package app.core;

import android.util.Log;

public final class BufferSaver implements Runnable {
    @Override
    public void run() {
        try {
            StatsSender.saveBuffer();
        } catch (Throwable throwable) {
            Log.e("MRGService", throwable.getMessage(), throwable);
        }
    }
}
