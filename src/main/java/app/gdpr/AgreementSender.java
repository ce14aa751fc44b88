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

        IdCallback allAgreedCallback = new IdCallback() {
            @Override
            public void onId(String huaweiAgreeId) {
                // Nulls become empty strings, so onIdClientsGotIt never receives null for either
                // ID.
                String id = openUdid == null ? "" : openUdid;
                String mutableHuaweiId = huaweiAgreeId == null ? "" : huaweiAgreeId;
                callback.onIdClientsGotIt(id, mutableHuaweiId);
            }
        };
        HuaweiAdvertisingIdTask idTask = new HuaweiAdvertisingIdTask(allAgreedCallback, callbackInUiThread);
        idTask.execute(new Void[0]);
    }
}
