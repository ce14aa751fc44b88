/*
 * Handles messages whose arg1 is 1000 by setting StatsSender.sendNow while the service is in the
 * background; others return false and stay unhandled.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

import ru.pelraro.mrgservice.MRGService;

public final class MessageHandler implements Handler.Callback {
    public MessageHandler() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.arg1 != 1000) {
            return false;
        }
        if (MRGService.getInstance().isInBackground()) {
            StatsSender.sendNow = true;
        }
        return true;
    }
}
