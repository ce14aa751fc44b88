/*
 * Keeps the current agreement version in memory, backed by the "ServerVersion" integer in the
 * "mrgsgdpr" preferences, and updates it from server answers. As a StatsSender upload listener it
 * parses each finished response as JSON and acts only when the response has an "action" key. From
 * such an answer it stores "gdprDate" as "ServerTime" and replaces the version when "gdprVersion"
 * differs. On the first start of the shared GDPR instance, if the user has accepted before, it
 * then records the server's version as accepted without asking again. Responses are read in the
 * order StatsSender delivers them.
 */
package app.gdpr;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.JsonUtils;
import app.core.MrgLog;
import app.core.StatsSender;
import app.gdpr.util.function.Optional;

import app.gdpr.GdprHolder;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.gdpr.MRGSGDPRImpl;

public class GdprVersionHandler implements StatsSender.UploadListener {

    public final Context context;

    /**
     * Empty until loadAgreementVersion or a server answer fills it; once set, loadAgreementVersion
     * stops reading preferences.
     */
    public Optional<Integer> agreementVersion = (Optional<Integer>) Optional.EMPTY;

    /**
     * Set only by the first gdprDate seen in this object's lifetime; later dates still reach
     * preferences but leave this field as it is.
     */
    public Optional<Integer> agreementTime = (Optional<Integer>) Optional.EMPTY;

    public GdprVersionHandler(Context context) {
        this.context = context;
    }

    /**
     * Reads preferences only on the first call; later calls return the cached value, including
     * values set by uploadFinished.
     */
    public int loadAgreementVersion() {
        if(agreementVersion.isEmpty()) {
            SharedPreferences settings = context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE);
            // This default is returned whenever no version has been stored yet.
            int prefVersion = settings.getInt("ServerVersion", 1591736400);
            MrgLog.logVerbose("GDPRVersionHandler loadAgreementVersion: " + prefVersion);
            agreementVersion = Optional.of(prefVersion);
        }
        return agreementVersion.get();
    }

    @Override
    public void uploadFailed(MRGSMap params, String response, MRGSMap updatedResponse) {

    }

    @Override
    public void uploadFinished(String response, MRGSMap params) {
        MRGSMap dataParsed = JsonUtils.jsonStringToMap(response);
        if(dataParsed != null) {
            // A response without a non-null "action" value is ignored, so unrelated stats answers
            // pass through without effect.
            boolean isGDPRAnswer = dataParsed.valueForKey("action") != null;
            if (isGDPRAnswer) {
                if (dataParsed.containsKey("gdprDate")) {
                    Object time = dataParsed.get("gdprDate");
                    MrgLog.logVerbose("GDPRVersionHandler got gdprTime: " + time);
                    // Stays 0 when gdprDate is neither a String nor an Integer, for example a Long
                    // or Double. A non-numeric string makes parseInt throw NumberFormatException
                    // out of this method.
                    int newAgreementTime = 0;
                    if (time instanceof String) {
                        newAgreementTime = Integer.parseInt((String) time);
                    } else if (time instanceof Integer) {
                        newAgreementTime = (Integer) time;
                    }
                    MrgLog.logVerbose("GDPRVersionHandler newAgreementTime: " + newAgreementTime);
                    if (agreementTime.isEmpty()) {
                        agreementTime = Optional.of(newAgreementTime);
                    }
                    SharedPreferences settings = context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("ServerTime", newAgreementTime);
                    editor.apply();
                }
                if (dataParsed.containsKey("gdprVersion")) {
                    Object gdprVersion = dataParsed.get("gdprVersion");
                    MrgLog.logVerbose("GDPRVersionHandler got gdprVersion: " + gdprVersion);
                    // Starts from the current version, so a value of any other type leaves it
                    // unchanged and the comparison below writes nothing.
                    int newAgreementVersion = loadAgreementVersion();
                    if (gdprVersion instanceof String) {
                        newAgreementVersion = Integer.parseInt((String) gdprVersion);
                    } else if (gdprVersion instanceof Integer) {
                        newAgreementVersion = (Integer) gdprVersion;
                    }
                    // Writes only on change: with 5 stored, an answer of "5" does nothing, while 6
                    // sets both the cache and ServerVersion to 6.
                    if (newAgreementVersion != loadAgreementVersion()) {
                        MrgLog.logVerbose("GDPRVersionHandler newAgreementVersion: " + newAgreementVersion);
                        agreementVersion = Optional.of(newAgreementVersion);
                        SharedPreferences settings = context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("ServerVersion", newAgreementVersion);
                        editor.apply();
                    }

                    // Creates the shared GDPR instance lazily, so the first-start check works even
                    // before anything else has created it.
                    if (GdprHolder.instance == null) {
                        GdprHolder.instance = new MRGSGDPRImpl();
                    }
                    MRGSGDPRImpl instance = (MRGSGDPRImpl) GdprHolder.instance;

                    MrgLog.logVerbose("GDPRVersionHandler isFirstStart: " + instance.firstStart);
                    // Runs at most once, because firstStart is cleared right after
                    // storeAcceptedVersion is called.
                    if (instance.firstStart && instance.hasAcceptedBefore(context)) {
                        MrgLog.logVerbose("GDPRVersionHandler first run, auto accept new version: " + newAgreementVersion);
                        // Stores the server's version even when it matched the cached one.
                        instance.storeAcceptedVersion(context, newAgreementVersion);
                        MrgLog.logVerbose("GDPRVersionHandler setFirstStart: " + false);
                        instance.firstStart = false;
                    }
                }
            }
        }
    }
}
