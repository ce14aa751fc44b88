/*
 * Handler callback that routes a map payload to one of two delegate methods on MRGService, chosen
 * by arg1. It returns true only when it consumed the message; any other message falls through to
 * the Handler's own handling.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGService;

/**
 * Передаёт MRGSMap, пришедший в Message (arg1 1000 или 1001), в MRGService.
 */
public class MessageCallback implements Handler.Callback {
    public MessageCallback(MRGService service) {}

    @Override
    public boolean handleMessage(Message msg) {
        // A message with arg1 1000 but no obj, like the one StatsSender.scheduleSend posts, is not
        // consumed here and returns false.
        if ((msg.arg1 == 1000)
                && (msg.obj != null)) {
            if (msg.obj instanceof MRGSMap) {
                MRGSMap dict = (MRGSMap) msg.obj;
                MRGService.delegate.b(dict);
                return true;
            }
        } else if ((msg.arg1 == 1001)
                && (msg.obj != null)) {
            if (msg.obj instanceof MRGSMap) {
                MRGSMap dict = (MRGSMap) msg.obj;
                MRGService.delegate.a(dict);
                return true;
            }
        }
        return false;
    }
}
