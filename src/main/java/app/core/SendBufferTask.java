/*
 * Runs the endless StatsSender loop on a pool thread. It restores a previously saved send buffer
 * and waits briefly for the advertising id. Then, under StatsSender.lock, each pass drains
 * metrics, refreshes the session and schedules sends. Each pass blocks on sendCondition for up to
 * 5 seconds, so FlushSignalTask can wake it early.
 */
package app.core;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.gdpr.GdprHolder;
import ru.pelraro.mrgservice.MRGSMap;

public final class SendBufferTask implements Runnable {
    public SendBufferTask() {
    }

    @Override
    public void run() {
        // The saved buffer is decrypted and deserialized; restored entries go to the front of
        // sendingBuffer, ahead of anything queued since start.
        byte[] storedBuffer = GdprHolder.readFile(GdprHolder.dataDir() + "sendBuf.buf");
        if (storedBuffer != null) {
            byte[] data = Prefs.decrypt(storedBuffer, StringTable.decodeString(StringTable.tableA).getBytes());
            if (data != null) {
                List restored = null;
                try {
                    restored = (List) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
                } catch (Exception ex) {
                    Log.e("MRGService", ex.getMessage(), ex);
                }
                if (restored != null) {
                    synchronized (StatsSender.sendingBuffer) {
                        StatsSender.sendingBuffer.addAll(0, restored);
                    }
                }
            }
        }
        int i = 0;
        // Waits at most five 1-second sleeps and stops early once advertisingIdSet turns true; an
        // interrupt only cuts one sleep short.
        while (!(i >= 5 || DeviceInfo.getInstance().advertisingIdSet)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex2) {
                // keep waiting for the advertising id
            }
            i++;
        }
        while (true) {
            StatsSender.lock.lock();
            try {
                // lastMetricsDrainTime holds a time in seconds, so metrics are drained at most once
                // every 300 seconds.
                if (Prefs.now() - StatsSender.lastMetricsDrainTime >= 300) {
                    StatsSender.lastMetricsDrainTime = Prefs.now();
                    MRGSMap metrics = StatsSender.drainMetrics();
                    if (metrics.size() > 0) {
                        StatsSender.send(metrics);
                    }
                }
                StatsSender.refreshSession(false);
                StatsSender.scheduleSend();
                StatsSender.sendCondition.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ie) {
                // An interrupt during the wait flushes the buffer, and the loop continues.
                StatsSender.flushBuffer();
            } finally {
                StatsSender.lock.unlock();
            }
        }
    }
}
