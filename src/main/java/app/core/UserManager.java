/*
 * Keeps the current user's record, a map with userId, registerTime and loginTime, encrypted in a
 * file under the data directory and cached in userInfo. currentUserId loads the file on first use;
 * setUserId stores the id through saveUserId and, if the write succeeds, enqueues a userLogin
 * request and possibly a ServerData request through StatsSender. The first load and setUserId both
 * lock the UserManager class.
 */
package app.core;

import java.io.File;

import app.gdpr.util.function.Optional;
import app.gdpr.GdprHolder;
import com.my.tracker.MyTracker;
import com.my.tracker.MyTrackerParams;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMyTracker;

public class UserManager {

    public static UserManager instance;

    /**
     * Synchronised on the class, the same monitor that currentUserId and setUserId use.
     */
    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Empty until loaded or set; while it is empty, each currentUserId call tries the file again,
     * so a missing file is read for on every call.
     */
    public Optional<MRGSMap> userInfo = Optional.empty();// Сохраненный userId

    public Optional<String> currentUserId() {
        if (!userInfo.isPresent()) {
            synchronized (UserManager.class) {
                if (!userInfo.isPresent()) {
                    userInfo = loadUserInfo();
                }
            }
        }
        // Read into a local so a concurrent replacement of userInfo cannot change which map is
        // used below.
        Optional<MRGSMap> info = userInfo;
        if (!info.isPresent()) {
            return Optional.empty();
        }

        // A record without userId gives an empty Optional.
        return Optional.ofNullable((String) info.get().get("userId"));
    }

    /**
     * Creates the mrgservice directory when it is missing, then returns dataDir +
     * "mrgservice/mrgsuser.properties".
     */
    public String userInfoPath() {
        StringBuilder sb = new StringBuilder();
        String dir = GdprHolder.dataDir() + "mrgservice/";
        if (!new File(dir).exists()) {
            GdprHolder.ensureDir(dir);
        }
        return sb.append(dir).append("mrgsuser").append(".properties").toString();
    }

    /**
     * Reverses saveUserId: reads the file, decrypts it with the same key table and decodes the
     * archive into a map. A null read or decrypt result gives empty; any exception is logged and
     * also gives empty.
     */
    public Optional<MRGSMap> loadUserInfo() {
        MRGSMap dict;
        try {
            byte[] payload = GdprHolder.readFile(userInfoPath());
            if (payload == null) {
                return Optional.empty();
            }
            payload = Prefs.decrypt(payload, StringTable.decodeString(StringTable.tableC).getBytes());
            if (payload == null) {
                return Optional.empty();
            }
            // The codec is set to read the decrypted bytes from position 0.
            ArchiveCodec codec = new ArchiveCodec();
            codec.root = null;
            codec.buffer = payload;
            codec.input = payload;
            codec.position = 0;
            dict = (MRGSMap) codec.readArchive();
            return Optional.ofNullable(dict);
        } catch (Exception exception) {
            MrgLog.logErrorWithCause("MRGSUsers loadUsersInfo error decoding userinfo", exception);
        }

        return Optional.empty();
    }

    /**
     * Отправка данных о входе пользователя на сервер
     */
    public final void sendUserLogin(MRGSMap user) {
        MrgLog.logCallerTrace();

        // The login request carries the whole user map under POST.user.
        MRGSMap request = new MRGSMap();
        request.addObject("GET", new MRGSMap("action", "userLogin"));
        MRGSMap pars = new MRGSMap();
        pars.addObject("user", user);
        request.addObject("POST", pars);
        StatsSender.enqueue(request);

        // ServerData is requested only when Options is enabled and a user id is known, which holds
        // after a successful setUserId.
        if (Options.getInstance().enabled && UserManager.getInstance().currentUserId().isPresent()) {
            MRGSMap requestServerData = new MRGSMap();
            requestServerData.addObject("GET", new MRGSMap("action", "ServerData"));
            requestServerData.addObject("POST", new MRGSMap());
            StatsSender.enqueue(requestServerData);
        }
    }

    /**
     * The class lock keeps the save and the follow-up login request from interleaving with another
     * setUserId or a first load.
     */
    public void setUserId(final String userId) {
        synchronized (UserManager.class) {
            if (saveUserId(userId)) {
                // userInfo is present here because saveUserId returns true only after finding it
                // present; LazyInstance is then created if it does not yet exist.
                sendUserLogin(userInfo.get());
                LazyInstance.getInstance();
            } else {
                MrgLog.logDebug("MRGSUsers.setUserId returned false");
            }
        }
    }

    /**
     * Rejects null or empty ids, notifies MyTracker when it is enabled, then either refreshes
     * loginTime for the same user or replaces the cached record, and finally encrypts and writes
     * it. Returns the write result, or false on any exception.
     */
    public boolean saveUserId(String userId) {
        MrgLog.logVerbose("MRGSUsers.setUserId: " + userId);
        if (JsonUtils.isNullOrEmpty((userId))) {
            MrgLog.logError("userId must not be null or empty");
            return false;
        }

        // Устанавливаем MyTracker
        MRGSMyTracker mt = MRGSMyTracker.getInstance();
        if (mt.isEnabled()) {
            MyTrackerParams myTrackerParams = MyTracker.getTrackerParams();
            if (myTrackerParams != null) {
                myTrackerParams.setMrgsUserId((userId));
                myTrackerParams.setCustomUserId((userId));
                mt.trackEvent("authorizeUser", null);
                MyTracker.flush(); // принудительно отправим метрики
            }
        }

        // Example: stored "u1" with userId "u1" only updates loginTime and keeps registerTime;
        // "u2" creates a new record whose registerTime equals its loginTime.
        String currentUser = "";
        Optional<String> storedUserId = currentUserId();
        if (storedUserId.isPresent()) {
            currentUser = storedUserId.get();
        }

        if (currentUser.equals(userId)) {
            if (userInfo.isPresent()) {
                // The cached record is changed in place before being written.
                userInfo.get().setObject("loginTime", Prefs.now());
            }
        } else {
            MrgLog.logCallerTrace();

            MRGSMap newUser = new MRGSMap();
            newUser.addObject("userId", userId);
            newUser.addObject("registerTime", Prefs.now());
            newUser.addObject("loginTime", Prefs.now());
            userInfo = Optional.of(newUser);
        }

        // The local copy is what gets encrypted, even if userInfo is replaced meanwhile.
        Optional<MRGSMap> usersInfo = userInfo;
        synchronized (this) {
            if (!usersInfo.isPresent()) {
                MrgLog.logError("can`t save, usersInfo is null");
                return false;
            }
            try {
                // Same archive format and key table that loadUserInfo reads back.
                byte[] payload = ArchiveCodec.encode(usersInfo.get()).toBytes();
                payload = Prefs.encrypt(payload, StringTable.decodeString(StringTable.tableC).getBytes());
                return GdprHolder.writeFile(payload, userInfoPath());
            } catch (Exception exception) {
                MrgLog.logErrorWithCause("can`t save, usersInfo is null " + exception.getMessage(), exception);
            }
        }

        return false;
    }
}
