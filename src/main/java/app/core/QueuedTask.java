package app.core;

/**
 * Reports the app info once the device id is known: StatsReporter then sends applicationRun.
 */
public class QueuedTask implements Runnable {
    public final TaskQueue queue;
    public final AppInfoUpdate update;

    public QueuedTask(TaskQueue queue, AppInfoUpdate update) {
        this.queue = queue;
        this.update = update;
    }

    @Override
    public void run() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        deviceInfo.getOpenUdid(new StatsReporter(deviceInfo, update));
    }
}
