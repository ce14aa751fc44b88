/*
 * Wakes the StatsSender loop early by signalling sendCondition under its lock; does nothing until
 * both exist.
 */
package app.core;

public final class FlushSignalTask implements Runnable {
    public FlushSignalTask() {
    }

    @Override
    public void run() {
        if (StatsSender.lock != null && StatsSender.sendCondition != null) {
            StatsSender.lock.lock();
            StatsSender.sendCondition.signal();
            StatsSender.lock.unlock();
        }
    }
}
