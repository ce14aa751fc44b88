package app.gdpr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.core.DeviceInfo;
import app.core.JsonUtils;
import app.core.MrgLog;
import app.core.Prefs;
import app.gdpr.util.function.Optional;
import ru.pelraro.mrgservice.MRGSGDPR;
import ru.pelraro.mrgservice.MRGService;

/**
 * Holds the consent instance and the files the SDK keeps under the app's files folder: the stored
 * device id, the send buffer and the user archive.
 */
public class GdprHolder {
    public static MRGSGDPR instance;
    private static final GdprHolder CURRENT = new GdprHolder();

    public static GdprHolder current() {
        return CURRENT;
    }

    /**
     * The consent hash of this app on this device.
     */
    public String hashFor(String appId) {
        return Prefs.hash(appId + ":" + DeviceInfo.getUdid(DeviceInfo.getInstance()));
    }

    /**
     * Present once the user has accepted an agreement version: the consent hash of the app.
     */
    public static Optional<String> getGdprState() {
        if (instance == null || MRGService.appContext == null || instance.getAcceptedVersion(MRGService.appContext) <= 0) {
            return Optional.empty();
        }
        return Optional.of(current().hashFor(Prefs.getAppId()));
    }

    public static String dataDir() {
        return MRGService.appContext.getFilesDir().getAbsolutePath() + "/";
    }

    public static void ensureDir(String path) {
        new File(path).mkdirs();
    }

    /**
     * The whole file, or null when it is missing or unreadable.
     */
    public static byte[] readFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return data;
        } catch (IOException e) {
            MrgLog.logErrorWithCause("readFile " + path, e);
            return null;
        }
    }

    public static boolean writeFile(byte[] data, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            MrgLog.logErrorWithCause("writeFile " + path, e);
            return false;
        }
    }

    public static void storeDeviceId(String id) {
        Prefs.putString("MRGSDeviceId", id);
    }

    /**
     * The device id stored before, or null when there is none.
     */
    public static String loadStoredDeviceId(String defaultValue) {
        String id = Prefs.getString("MRGSDeviceId", null);
        return JsonUtils.isNullOrEmpty(id) ? null : id;
    }
}
