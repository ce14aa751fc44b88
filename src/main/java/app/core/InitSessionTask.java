/*
 * Reports a session start. If prefs hold a stored application record, it is Base64-decoded,
 * decrypted and unarchived, then sent with a new login time, but only when it decodes to an
 * MRGSMap. Otherwise a new record with the bundle id and equal registration and login times is
 * sent. It then adds metric -1 and sets service.loginReported to a non-null marker, so later runs
 * against the same service report object id 2 instead of 3.
 */
package app.core;

import android.util.Base64;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGService;

/**
 * Sends login or registration info, reports it as metric -1, then sets service.loginReported.
 */
public class InitSessionTask implements Runnable {
    public final MRGService service;

    public InitSessionTask(MRGService service) {
        this.service = service;
    }

    @Override
    public void run() {
        AppInfo info = AppInfo.getInstance();
        String applicationBundle;
        String applicationLoginTimeKey = "applicationLoginTime";
        String applicationRegisterTimeKey = "applicationRegisterTime";
        String bundleIdentifierKey = "applicationBundleIdentifier";
        // One timestamp fills every time field, so a new record's registration and login times are
        // equal.
        int time = Prefs.now();
        boolean reg = true;
        MRGSMap dictionaryData = null;
        applicationBundle = Prefs.getString("MRGServiceApplication", null);
        if (applicationBundle != null) {
            byte[] data = Base64.decode(applicationBundle, Base64.DEFAULT);
            // The key bytes come from StringTable. If the result is not an MRGSMap nothing is
            // sent, yet reg still becomes false and the run counts as a login.
            data = Prefs.decrypt(data, StringTable.decodeString(StringTable.tableB).getBytes());
            Object result = ArchiveCodec.decode(data);
            if (result instanceof MRGSMap) {
                dictionaryData = (MRGSMap) result;
            }
            if (dictionaryData != null) {
                dictionaryData.addObject(applicationLoginTimeKey, time);
                info.sendInfo(dictionaryData);
            }
            reg = false;
        } else {
            dictionaryData = new MRGSMap();
            dictionaryData.addObject(bundleIdentifierKey, info.getBundleIdentifier());
            dictionaryData.addObject(applicationRegisterTimeKey, time);
            dictionaryData.addObject(applicationLoginTimeKey, time);
            info.sendInfo(dictionaryData);
        }
        // Metric object id: 1 for a registration, 3 for a login while service.loginReported is
        // still null, 2 for later logins.
        if (reg) {
            JsonUtils.addMetric(-1, 1, 0, 1);
        } else if (service.loginReported == null){
            JsonUtils.addMetric(-1, 1, 0, 3);
        } else {
            JsonUtils.addMetric(-1, 1, 0, 2);
        }
        service.loginReported = new Object();
    }
}
