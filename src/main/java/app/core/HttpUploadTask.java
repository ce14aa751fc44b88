/*
 * Performs one upload of a buffered request once a device identifier is known. onId moves the
 * identifiers into POST, serialises GET and POST into query strings, signs them with a hash over
 * GET, POST and the app secret, and POSTs the result. Transport errors and non-200 codes go to the
 * callback's onFailure, which in StatsSender.flushBuffer can requeue the entry. A 200 reply goes
 * to StatsSender.uploadListener: as finished when the body is non-empty, as failed otherwise.
 */
package app.core;

import java.io.IOException;

import app.gdpr.util.pair.Pair;
import ru.pelraro.mrgservice.MRGSMap;

public final class HttpUploadTask extends StatsSender.UploadTask {

    public HttpUploadTask(MRGSMap request, MRGSMap sendObject, StatsSender.UploadCallback callback) {
        super(request, sendObject, callback);
    }

    @Override
    public void onId(String udid) {
        MRGSMap reqGet = (MRGSMap) request.get("GET");

        // Identifiers are removed from GET so that they travel only in the POST body, where they
        // are added back below when available.
        if (reqGet.containsKey("idfa")) {
            reqGet.remove("idfa");
        }
        if (reqGet.containsKey("openUDID")) {
            reqGet.remove("openUDID");
        }

        MRGSMap sendingParams = (MRGSMap) request.get("SENDING_PARAMS");
        boolean secure;
        if (sendingParams != null) {
            Object secureObject = sendingParams.get("SECURE");
            secure = secureObject != null && (Boolean) secureObject;
        } else {
            secure = false;
        }

        MRGSMap reqPost;
        // A new id from Prefs.generateId is made for each attempt and sent as the ref header.
        String reqID = Prefs.generateId();
        reqPost = (MRGSMap) request.get("POST");
        // udid is null when flushBuffer found openUDID already in GET and called onId(null); the
        // POST map then keeps whatever openUDID it already had.
        if (udid != null) {
            reqPost.put("openUDID", udid);
        }

        // An idfa already in POST is kept; otherwise the device's advertising id is added only
        // once advertisingIdSet is true.
        if (!reqPost.containsKey("idfa") && DeviceInfo.getInstance().advertisingIdSet) {
            reqPost.put("idfa", DeviceInfo.getInstance().advertisingId);
        }

        /**
         * сериализуем
         */
        String getString = Prefs.buildQuery(reqGet, null);
        String postString = Prefs.buildQuery(reqPost, null);

        // GET must carry an action; its value becomes the action header and decides whether the
        // request is logged.
        String action = reqGet.get("action").toString();


        String host = "https://api.example";
        String script = "/pub/api.php";
        // hash is the last query parameter. It is computed over "GET&POST&appSecret", with an
        // empty secret part when there is no secret: "action=x", "p=1", "s7" give "action=x&p=1&s7".
        String urlString = host + script + "?" + getString + "&hash=";
        // LogToServer requests are not logged. Logged hash input shows *** in place of the
        // secret.
        if (!action.equals("LogToServer")) {
            MrgLog.logVerbose("GETString = " + getString);
            MrgLog.logVerbose("--------------------------");
            MrgLog.logVerbose("POSTString = " + postString);
            MrgLog.logVerbose("getHashString = " + String.format("%s&%s&%s", getString, postString, "***"));
        }
        String appSecret = AppInfo.getInstance().appSecret;
        String getHashString = String.format("%s&%s&%s", getString, postString, appSecret != null ? appSecret : "");
        String hash = Prefs.hash(getHashString);
        String url = urlString + hash;

        // GET travels in the signed url, while POST is sent as one form field named POST that
        // holds the serialised string; ref and action also go out as headers.
        RestClient client = new RestClient(url);
        client.headers.add(new Pair("User-Agent", "MRGSHTTPRequest"));
        client.headers.add(new Pair("ref", reqID));
        client.headers.add(new Pair("action", action));
        client.formFields.add(new Pair("POST", postString));

        // An IOException ends this attempt through onFailure, with the url in the message;
        // flushBuffer's callback then requeues the entry unless DONT_RESEND is true.
        try {
            client.execute(RestClient.HttpMethod.POST);
        } catch (IOException e) {
            callback.onFailure(sendObject, new StatsSender.UploadException("IOException url = " + url + " message = " + e.getMessage()));
            return;
        }
        String responseBody = client.responseBody;
        int responseCode = client.statusCode;
        // Any status other than 200, other 2xx codes included, is treated as a failure and logged
        // with the url and body.
        if (responseCode != 200) {
            MrgLog.logVerbose("request url = " + url);
            MrgLog.logVerbose("responseCode = " + responseCode);
            MrgLog.logVerbose("response = " + responseBody);
            callback.onFailure(sendObject, new StatsSender.UploadException("ResponseCode = " + responseCode + " url = " + url + " response = " + responseBody));
            return;
        }

        // The inner request map of the buffered entry, handed to the listener together with the
        // reply.
        MRGSMap requestParams = (MRGSMap) sendObject.get("params");

        // A null or empty body is reported to the listener as failed but does not go through
        // onFailure, so this path does not requeue the entry.
        if (responseBody != null && responseBody.length() != 0) {
            StatsSender.uploadListener.uploadFinished(responseBody, requestParams);
        } else {
            StatsSender.uploadListener.uploadFailed(null, "Load Data is null", requestParams);
        }
    }
}
