/*
 * Delivers a send outcome to a consumer. EventSender posts it to the main thread, and a null
 * callback makes it a no-op.
 */
package app.gdpr.event;

import app.gdpr.util.function.Consumer;

public class CallbackNotifier implements Runnable {

    public final boolean success;


    public final Consumer callback;

    public CallbackNotifier(EventDispatcher eventDispatcher, Consumer callback, boolean success) {
        this.callback = callback;
        this.success = success;
    }

    @Override
    public void run() {
        if(this.callback != null) {
            this.callback.accept(this.success);
        }
    }
}
