/*
 * Queues analytics requests and uploads them. enqueue collects addMetric requests in batches of
 * five and passes everything else to send, which waits for the open UDID, stamps device, app,
 * session and user fields into GET and POST, and wraps the request as {status, params} in
 * sendingBuffer, at the head when SEND_NOW is set. flushBuffer takes entries from that buffer one
 * at a time and hands each to an HttpUploadTask, whose failure callback puts it back with retry
 * details; saveBuffer writes an encrypted copy of the buffer to disk. Every access to
 * sendingBuffer in this class holds its monitor.
 */
package app.core;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import app.gdpr.util.function.Optional;
import app.gdpr.GdprHolder;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGService;

public class StatsSender {
    /**
     * SEND_DELAY and SEND_ONLINE_PING are compared with differences of Prefs.now(), so they
     * are in the same unit as that value.
     */
    private static final long SEND_DELAY = 15;

    private static final long SEND_ONLINE_PING = 180;

    public static SessionTimer stateLock = new SessionTimer();
    /**
     * When true, scheduleSend skips posting its handler message but still flushes the buffer.
     */
    public static volatile boolean paused;

    /**
     * Ready entries, each a map {status, params}; index 0 is the next one sent.
     */
    public static final List<MRGSMap> sendingBuffer = new ArrayList<>();
    public static Thread worker;
    public static ReentrantLock lock;
    public static Condition sendCondition;
    public static long lastSessionTime;
    /**
     * When true, scheduleSend flushes only within SEND_DELAY of lastSessionTime, and each flush
     * ends by saving the buffer on the thread pool.
     */
    public static volatile boolean sendNow;
    public static int lastMetricsDrainTime;
    /**
     * Must be set before any upload ends: HttpUploadTask and the failure callback call it without
     * a null check.
     */
    public static UploadListener uploadListener;
    /**
     * Pending addMetric requests; drainMetrics replaces the list rather than clearing it.
     */
    public static List<MRGSMap> metricsBuffer = new ArrayList<>();

    /**
     * Must be non-null before scheduleSend runs while paused is false.
     */
    public static Handler handler = null;
    public static MRGService service;
    public static boolean referrerChecked;

    /**
     * Prefs.now() at the end of the last flush that had a network; 0 means none yet, which
     * suppresses the online ping.
     */
    public static long lastSendAttempt = 0;

    /**
     * Prefs.generateId() followed directly by the millisecond clock: an id X at 1234 ms gives
     * "X1234".
     */
    public static String requestId() {
        return Prefs.generateId() + System.currentTimeMillis();
    }

    public static void refreshSession(boolean fullSession) {
        synchronized (stateLock) {
            Prefs.now();
        }
    }

    /**
     * Worked case: with sendNow true and lastSessionTime 100, now 110 gives 10 < 15 and a flush,
     * while now 120 gives 20 and nothing happens. With sendNow false it always flushes.
     */
    public static void scheduleSend() {
        if (!sendNow || (sendNow && (Prefs.now() - lastSessionTime) < SEND_DELAY)) {
            if (!paused) {
                // The message carries only arg1 1000 and no obj.
                Message message = new Message();
                message.arg1 = 1000;
                handler.sendMessage(message);
            }
            flushBuffer();
        }
    }

    /**
     * A request counts as a metric only when GET has a non-empty action equal to "addMetric"; one
     * without GET goes straight to send.
     */
    public static void enqueue(MRGSMap dict) {
        MRGSMap params = (MRGSMap) dict.get("GET");
        boolean metrics;
        metrics = params != null &&
                !JsonUtils.isNullOrEmpty((String) params.get("action")) &&
                params.get("action").equals("addMetric");
        if (metrics) {
            // метрики копятся и уходят одним запросом, когда их набирается 5
            metricsBuffer.add(dict);
            // Since each drain starts a fresh list, a batch is sent when the fifth metric arrives;
            // fewer than five stay in memory, and nothing in this class sends a smaller batch.
            if (metricsBuffer != null && metricsBuffer.size() >= 5) {
                send(drainMetrics());
            }
        } else {
            send(dict);
        }
    }

    /**
     * Swaps in a new list before reading the old one, then builds a single request: GET {action:
     * addMetric, multimetrics: 1} and POST {metrics: list of each entry's GET with its action
     * removed}. Null entries and entries without GET are skipped; an empty buffer yields an empty
     * map with no GET.
     */
    public static MRGSMap drainMetrics() {
        List<MRGSMap> bufferCopy = metricsBuffer;
        metricsBuffer = new ArrayList<>();
        MRGSMap result = new MRGSMap();
        if (bufferCopy.size() > 0) {
            MRGSMap packets = new MRGSMap();
            ArrayList<Object> metricsList = new MRGSList();
            for (MRGSMap value : bufferCopy) {
                if (value != null) {
                    MRGSMap valueGet = (MRGSMap) value.get("GET");
                    if (valueGet != null) {
                        valueGet.remove("action");
                        metricsList.add(valueGet);
                    }
                }
            }
            packets.addObject("metrics", metricsList);
            MRGSMap get = new MRGSMap();
            get.put("action", "addMetric");
            get.put("multimetrics", 1);
            result.put("GET", get);
            result.put("POST", packets);
        }

        return result;
    }

    /**
     * Serialises, under the sendingBuffer lock, a copy of the buffer that leaves out entries
     * marked NOT_STORE, then encrypts the bytes and writes them to sendBuf.buf in the data
     * directory after the lock is released.
     */
    public static void saveBuffer() throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bout);
        synchronized (sendingBuffer) {
            List<MRGSMap> filteredBuffer = new ArrayList<>(sendingBuffer.size());
            for (MRGSMap stringMap : sendingBuffer) {
                MRGSMap params = (MRGSMap) stringMap.get("params");
                boolean notStore = false;
                if (params != null) {
                    MRGSMap sendingParams = (MRGSMap) params.get("SENDING_PARAMS");
                    // The presence of the key is enough: NOT_STORE set to false still keeps the
                    // entry out of the file.
                    if (sendingParams != null && sendingParams.containsKey("NOT_STORE")) {
                        notStore = true;
                    }
                }
                if (!notStore) {
                    filteredBuffer.add(stringMap);
                }
            }
            out.writeObject(filteredBuffer);
        }
        GdprHolder.writeFile(Prefs.encrypt(bout.toByteArray(), StringTable.decodeString(StringTable.tableA).getBytes()), GdprHolder.dataDir() + "sendBuf.buf");
    }

    public static void flushBuffer() {
        boolean empty;
        AppInfo appInfo = AppInfo.getInstance();
        appInfo.currentDay = Prefs.getInt("currentDayKey", 0);

        // Day rollover: when the stored day differs from today, the session time since
        // sessionStartTime is added to the all-time total and today's counter is reset to 0.
        if (appInfo.currentDay != Prefs.currentDay()) {
            Prefs.putInt("currentDayKey", appInfo.currentDay = Prefs.currentDay());
            float elapsed = Prefs.now() - appInfo.sessionStartTime;
            // Example: sessionStartTime 1000 and now 90000 give 89000, more than 86400, so 0 is
            // added; a negative gap, after a clock change, also adds 0.
            if (elapsed > 24 * 3600 || elapsed < 0) {elapsed = 0;}
            appInfo.allSessionTime += elapsed;
            appInfo.todaySessionTime += elapsed;
            appInfo.todaySessionTime = 0;
            Prefs.putInt("todaySessionKey", 0);
            Prefs.putInt("allSessionKey", appInfo.allSessionTime);
        }
        // The emptiness check and the online ping share one lock. Example: lastSendAttempt 1000
        // and now 1200 give 200 > 180, so an online request is enqueued and empty is set to false
        // to run the upload path.
        synchronized (sendingBuffer) {
            empty = sendingBuffer.isEmpty();
            // долгое молчание: отправляем пинг "online"
            if (empty && lastSendAttempt > 0 && Prefs.now() - lastSendAttempt > SEND_ONLINE_PING) {
                MRGSMap stringMap = new MRGSMap();
                stringMap.put("GET", new MRGSMap("action", "online"));
                enqueue(stringMap);
                empty = false;
            }
        }

        if (!empty) {
            // With no reachability nothing is sent, entries stay buffered and lastSendAttempt
            // keeps its old value.
            if (DeviceInfo.getInstance().getReachability() > 0) {
                // One failure handler serves every entry in this flush. It reports to
                // uploadListener, then, unless DONT_RESEND is true, stores the failed
                // requestUniqueId and the reason in POST, gives POST a fresh requestUniqueId and
                // puts the entry back at the head when SEND_NOW is true or at the tail otherwise.
                final StatsSender.UploadCallback callback = new UploadCallback() {
                    @Override
                    public void onFailure(final MRGSMap sendObject, Exception e) {
                        StatsSender.uploadListener.uploadFailed(sendObject, e.getMessage(), (MRGSMap) sendObject.get("params"));
                        MrgLog.logVerbose("exception = " + e.getLocalizedMessage());
                        synchronized (StatsSender.sendingBuffer) {
                            MRGSMap params = (MRGSMap) sendObject.get("params");
                            MRGSMap sendingParams;
                            boolean sendNow = false;
                            boolean dontResend = false;
                            if (params != null && (sendingParams = (MRGSMap) params.get("SENDING_PARAMS")) != null) {
                                Object sendNowObject = sendingParams.get("SEND_NOW");
                                Object dontResendObject = sendingParams.get("DONT_RESEND");
                                sendNow = sendNowObject != null && ((Boolean) sendNowObject);
                                dontResend = dontResendObject != null && (Boolean) dontResendObject;
                            }
                            if (!dontResend) {
                                if (params != null) {
                                    MRGSMap post = (MRGSMap) params.get("POST");
                                    if (post != null) {
                                        // An entry that never got a requestUniqueId leaves
                                        // previousRequestIdentifier as "".
                                        post.addObject("previousRequestIdentifier", (String) post.get("requestUniqueId", ""));
                                        post.addObject("previousRequestFailReason", e.getMessage());
                                        post.addObject("requestUniqueId", requestId());
                                    }
                                }
                                if (sendNow) {
                                    sendingBuffer.add(0, sendObject);
                                } else {
                                    sendingBuffer.add(sendObject);
                                }
                            }
                        }
                    }
                };

                MRGSMap object;
                synchronized (sendingBuffer) {
                    object = null;
                    // Taking and removing the head happen in one synchronized block, so two
                    // flushing threads cannot both take the same entry.
                    if (sendingBuffer.size() > 0) {
                        object = sendingBuffer.get(0);
                    }

                    if (object != null) {
                        sendingBuffer.remove(object);
                    }
                }

                while (object != null) {
                    // Status 3 is written only to this clone; the original entry is what the task
                    // and the callback receive and what gets requeued.
                    final MRGSMap sendObject = (MRGSMap) object.clone();
                    // Entries built by send carry status 1; a value above 1 is only logged and the
                    // entry is still processed.
                    if (Integer.parseInt((sendObject.get("status").toString())) > 1) {
                        MrgLog.logVerbose("status > 1");
                    }

                    final MRGSMap requestParams = (MRGSMap) sendObject.get("params");
                    // An entry without params, or whose params lack GET, goes to the failure
                    // callback instead of the network.
                    if (requestParams == null) {
                        sendObject.put("status", 3);
                        callback.onFailure(object, new StatsSender.UploadException("Send object hasn't params"));
                    } else {
                        MRGSMap get = (MRGSMap) requestParams.get("GET");
                        if (get == null) {
                            sendObject.put("status", 3);
                            callback.onFailure(object, new StatsSender.UploadException("Send object hasn't in params GET"));
                        } else {
                            UploadTask uploadTask = new app.core.HttpUploadTask(requestParams, object, callback);
                            // Without openUDID in GET the task waits for DeviceInfo to supply one;
                            // otherwise it runs at once with a null id.
                            if (get.valueForKey("openUDID") == null) {
                                DeviceInfo.getInstance().getOpenUdid(uploadTask);
                            } else {
                                uploadTask.onId(null);
                            }
                        }
                    }

                    synchronized (sendingBuffer) {
                        object = null;
                        if (sendingBuffer.size() > 0) {
                            object = sendingBuffer.get(0);
                        }
                        if (object != null) {
                            sendingBuffer.remove(object);
                        }
                    }
                }
                // Set after the loop, so the online ping counts from the end of the last flush.
                lastSendAttempt = Prefs.now();
            } else {
                MrgLog.logCallerTrace();
                MrgLog.logVerbose("can`t send, no internet connection");
            }
        }
        // Reads the static sendNow field, not any entry's SEND_NOW flag.
        if (sendNow) {
            ThreadPools.execute(new BufferSaver());
        }
    }

    /**
     * Decorates a request once the open UDID is known and adds it to sendingBuffer; nothing is
     * uploaded here, but a SEND_NOW request also runs a FlushSignalTask on the thread pool.
     */
    public static void send(final MRGSMap sendObject) {
        DeviceInfo.IdCallback callback = new DeviceInfo.IdCallback() {
            @Override
            public void onId(String openUdid) {
                MRGSMap resultSendReq = new MRGSMap();
                resultSendReq.put("status", 1);
                // The request must already have a GET map; a missing POST map is created.
                MRGSMap reqGet = (MRGSMap) sendObject.get("GET");
                MRGSMap reqPost = (MRGSMap) sendObject.get("POST", new MRGSMap());
                // SEND_NOW is read from the request's top-level SENDING_PARAMS; absent means
                // false.
                Object object = sendObject.getFromPath("SENDING_PARAMS", "SEND_NOW");
                boolean sendingNow = object != null ? (Boolean) object : false;

                Optional<String> gdpr = GdprHolder.getGdprState();
                if (gdpr.isPresent()) {
                    reqGet.put("gdprHash", gdpr.get());
                }

                reqGet.put("sessionId", Prefs.sessionId);

                reqPost.put("openUDID", openUdid);
                reqPost.put("odin1", DeviceInfo.getInstance().getOdin1());
                reqPost.put("udid", DeviceInfo.getInstance().getAndroidId());

                reqGet.put("deviceName", DeviceInfo.getInstance().getDeviceName());
                reqPost.put("localizedModel", DeviceInfo.getInstance().getDeviceName());
                // IMEI is always blanked, both on the shared DeviceInfo and in the payload.
                DeviceInfo.getInstance().imei = "";
                reqPost.put("IMEI", "");
                DeviceInfo deviceInfo = DeviceInfo.getInstance();
                // platform and systemVersion are filled on first use and cached on the shared
                // DeviceInfo.
                if (deviceInfo.platform == null) {
                    deviceInfo.platform = "Android";
                }
                reqGet.put("platform", deviceInfo.platform);
                reqGet.put("currentTime", Prefs.now());
                reqGet.put("libVersion", "4.5.2:11313");
                reqGet.put("protocol", "5.0");
                String appId = AppInfo.getInstance().appId;
                reqGet.put("appId", appId != null ? appId : "");

                if (DeviceInfo.getInstance().advertisingIdSet) {
                    reqPost.put("idfa", DeviceInfo.getInstance().advertisingId);
                }

                reqGet.put("appVersion", AppInfo.getInstance().getVersionName());
                reqGet.put("appBuild", AppInfo.getInstance().getApplicationBuild());
                deviceInfo = DeviceInfo.getInstance();
                if (deviceInfo.systemVersion == null) {
                    deviceInfo.systemVersion = Build.VERSION.RELEASE;
                }
                reqGet.put("systemVersion", deviceInfo.systemVersion);
                reqGet.put("country", DeviceInfo.getInstance().getCountry());
                reqGet.put("language", Locale.getDefault().getLanguage());

                // A userId the caller put in POST is kept; otherwise the stored user's id is added
                // when there is one.
                if (reqPost.objectForKey("userId") == null) {
                    Optional<String> userId = UserManager.getInstance().currentUserId();
                    if (userId.isPresent()) {
                        reqPost.put("userId", userId.get());
                    }
                }
                reqPost.put("memoryMax", DeviceInfo.getInstance().getMemoryMax());
                reqPost.put("memoryUse", DeviceInfo.getInstance().getMemoryUse());
                if (MRGService.getInstance().testDevice) {
                    reqPost.put("testDevice", 1);
                }
                reqPost.put("reachability", DeviceInfo.getInstance().getReachability());
                // Each new request starts with a fresh id and empty previous-request fields, which
                // flushBuffer's failure callback fills on a retry.
                reqPost.put("requestUniqueId", requestId());
                reqPost.put("previousRequestIdentifier", "");
                reqPost.put("previousRequestFailReason", "");
                String utmSource = Prefs.getString("MRGSUtmSource", "");
                // utm_source is nested as tracking {utm_source: value} only when non-empty.
                if (utmSource.length() > 0) {
                    reqPost.put("tracking", new MRGSMap("utm_source", utmSource));
                }
                sendObject.put("POST", reqPost);
                sendObject.put("GET", reqGet);

                // The buffered entry wraps the decorated request as {status: 1, params: request}.
                resultSendReq.put("params", sendObject);

                synchronized (sendingBuffer) {
                    // SEND_NOW requests go to the front so the next flush takes them first.
                    if (sendingNow) {
                        sendingBuffer.add(0, resultSendReq);
                    } else {
                        sendingBuffer.add(resultSendReq);
                    }
                    MrgLog.logDebug("addToSendingBufferReadyObject: " + sendingBuffer.size());
                }
                if (sendingNow) {
                    ThreadPools.execute(new FlushSignalTask());
                }
            }

        };
        DeviceInfo.getInstance().getOpenUdid(callback);
    }

    /**
     * One upload attempt: request is the decorated request map and sendObject the buffered entry
     * that onFailure receives and may requeue.
     */
    public abstract static class UploadTask implements DeviceInfo.IdCallback {
        public final StatsSender.UploadCallback callback;
        public final MRGSMap request;
        public final MRGSMap sendObject;

        public UploadTask(MRGSMap request, MRGSMap sendObject, StatsSender.UploadCallback callback) {
            this.request = request;
            this.sendObject = sendObject;
            this.callback = callback;
        }
    }

    /**
     * Receives the buffered entry, not the inner request map.
     */
    public interface UploadCallback {
        void onFailure(MRGSMap sendObject, Exception exception);
    }

    /**
     * In this class uploadFailed gets the buffered entry or null as requestParams and the request
     * map as extraparams; uploadFinished gets the raw response body.
     */
    public interface UploadListener {
        void uploadFailed(MRGSMap requestParams, String message, MRGSMap extraparams);

        void uploadFinished(String answer, MRGSMap extraparams);
    }

    public static class UploadException extends Exception {
        public UploadException(String msg) {
            super(msg);
        }
    }
}
