/*
 * Stand-in for the game engine's activity (com.GHL). It loads the native stand-in library once,
 * runs engine work on one game thread, and runs work on the UI thread and waits for it.
 */
package com.GHL;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Activity extends android.app.Activity {
    private static boolean libraryLoaded = false;
    public static final ExecutorService gameThread =
            Executors.newSingleThreadExecutor(r -> new Thread(r, "GameThread"));

    public static synchronized void ensureLoadLibrary() {
        if (!libraryLoaded) {
            System.loadLibrary("ghlstub");
            libraryLoaded = true;
        }
    }

    public void runOnGameThread(Runnable r) {
        gameThread.execute(r);
    }

    public void syncRunOnUiThread(final Runnable r) {
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            r.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        runOnUiThread(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
