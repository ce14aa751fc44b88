/*
 * Chains two ID lookups: when the first ID arrives through onId, it starts a
 * HuaweiAdvertisingIdTask and, once that reports, hands both IDs to GdprCallback.onIdClientsGotIt,
 * with each null replaced by an empty string.
 */
package app.gdpr;

import android.os.Looper;

import app.core.DeviceInfo.IdCallback;

public final class AgreementSender
        implements IdCallback {

    public final GdprCallback callback;

    public AgreementSender(GdprCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onId(final String openUdid) {
        // Whether onId arrived on the main thread is passed on to HuaweiAdvertisingIdTask.
        boolean callbackInUiThread = Looper.getMainLooper().getThread() == Thread.currentThread();

        IdCallback huaweiIdCallback = new IdCallback() {
            @Override
            public void onId(String huaweiId) {
                // For example, a null openUdid with huaweiId "abc" reaches the callback as "" and
                // "abc".
                String openUdidOrEmpty = openUdid == null ? "" : openUdid;
                String huaweiIdOrEmpty = huaweiId == null ? "" : huaweiId;
                callback.onIdClientsGotIt(openUdidOrEmpty, huaweiIdOrEmpty);
            }
        };
        HuaweiAdvertisingIdTask idTask = new HuaweiAdvertisingIdTask(huaweiIdCallback, callbackInUiThread);
        idTask.execute(new Void[0]);
    }
}
