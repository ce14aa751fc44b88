package ru.pelraro.mrgservice.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import app.core.AppInfo;
import app.core.DeviceInfo;
import app.core.JsonUtils;
import app.core.MrgLog;
import app.core.StatsSender;
import app.core.ThreadPools;
import app.country.CountryListenerHolder;
import app.country.CountryLoader;
import app.gdpr.AgreementRunnable;
import app.gdpr.CountryStatusCallback;
import app.gdpr.GdprDialog;
import app.gdpr.GdprVersionHandler;
import app.gdpr.event.EventManager;
import app.gdpr.util.function.Optional;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;

import ru.pelraro.mrgservice.MRGSGDPR;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.ccpa.MRGSCCPA;

/**
 * Keeps the accepted agreement version in the "mrgsgdpr" preferences, beside the server version
 * that GdprVersionHandler keeps there, and shows the agreement when the accepted version is older.
 */
public class MRGSGDPRImpl implements MRGSGDPR {

    public static final String AGREEMENT_FILE = "mrgsgdpr/agreement.html";
    public static final String LOCALIZATIONS_FILE = "mrgsgdpr/localizations.json";

    public static final String PREFS_NAME = "mrgsgdpr";
    public static final String ACCEPTED_VERSION_KEY = "AcceptedVersion";

    /**
     * EU, EEA and UK country codes.
     */
    public static final Set<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB", "UK"));

    /** Check the country before showing the agreement. */
    public boolean checkCountry;
    /** Language of the agreement. */
    public String language;
    /** Handed to the delegate when no agreement is needed. */
    public boolean wasAlreadyAccepted;
    /** The user's country. */
    public String country;
    /** The activity the agreement is shown at. */
    public Activity activity;
    /**
     * First start of the app: no agreement had been accepted when the consent part started in
     * this process.
     */
    public boolean firstStart;
    public MRGSGDPR.Delegate delegate;

    public String appId;
    public GdprVersionHandler versionHandler;
    public EventManager eventManager;

    /**
     * The consent part runs before the service starts: it hands its context to the service when
     * none is set, and sets up the version handler and the event manager once.
     */
    public synchronized void start(Context context) {
        if (MRGService.appContext == null) {
            MRGService.setAppContext(context);
        }
        if (versionHandler == null) {
            firstStart = !hasAcceptedBefore(context);
            versionHandler = new GdprVersionHandler(MRGService.appContext);
            StatsSender.uploadListener = versionHandler;
            eventManager = new EventManager(versionHandler);
        }
    }

    /**
     * The localizations asset: a list of maps with "language" and the gdpr_* texts.
     */
    @SuppressWarnings("unchecked")
    public static Optional<MRGSList> localizations(Context context) {
        try {
            String text = JsonUtils.readStreamToString(context.getAssets().open(LOCALIZATIONS_FILE));
            return Optional.of(JsonUtils.jsonArrayToList(new JSONArray(text)));
        } catch (Exception e) {
            MrgLog.logErrorWithCause("MRGSGDPR can not read localizations", e);
            return (Optional<MRGSList>) Optional.EMPTY;
        }
    }

    public String deviceCountry() {
        return DeviceInfo.getInstance().getCountry();
    }

    public boolean hasAcceptedBefore(Context context) {
        return getAcceptedVersion(context) > 0;
    }

    public boolean isGdprCountry(String country) {
        return country != null && GDPR_COUNTRIES.contains(country.toUpperCase(Locale.ENGLISH));
    }

    /**
     * True when the accepted version is older than the current agreement version.
     */
    public boolean needsAgreement(Context context) {
        start(context);
        return getAcceptedVersion(context) < versionHandler.loadAgreementVersion();
    }

    public void storeAcceptedVersion(Context context, int version) {
        MrgLog.logVerbose("MRGSGDPR accepted version: " + version);
        prefs(context).edit().putInt(ACCEPTED_VERSION_KEY, version).apply();
    }

    /**
     * Shows the agreement dialog and sends the open event. Accepting tells the delegate
     * userHasAcceptedGDPR(false); declining tells it errorShowingAgreement().
     */
    public void showAgreement(Activity activity, String file) {
        start(activity);
        this.activity = activity;
        GdprDialog.GdprArgs args = new GdprDialog.GdprArgs();
        args.gdprFile = file;
        args.language = language;
        args.webViewBackground = Color.WHITE;
        args.resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                MRGSGDPR.Delegate delegate = MRGSGDPRImpl.this.delegate;
                if (delegate == null) {
                    return;
                }
                if (resultCode == Activity.RESULT_OK) {
                    delegate.userHasAcceptedGDPR(false);
                } else {
                    delegate.errorShowingAgreement();
                }
            }
        };
        GdprDialog.show(activity, args);
        eventManager.sendOpenAgreement(appId);
    }

    @Override
    public void recordAgreement(Context context, boolean advertising, boolean userAccepted,
                                String appId) {
        start(context);
        if (userAccepted) {
            storeAcceptedVersion(context, versionHandler.loadAgreementVersion());
            eventManager.sendAgreementRequest(appId, false, null, false);
        }
    }

    @Override
    public void setCheckCountry(boolean checkCountry) {
        this.checkCountry = checkCountry;
    }

    @Override
    public void setDelegate(MRGSGDPR.Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void showDefaultAgreement(Activity activity, String appId) {
        if (activity != null) {
            start(activity);
        }
        this.appId = appId;
        // The open event hashes AppInfo's app id, which the service sets only once it starts.
        AppInfo.getInstance().appId = appId;
        ThreadPools.runOnMainThread(new AgreementRunnable(this, activity,
                Locale.getDefault().getLanguage(), AGREEMENT_FILE));
    }

    @Override
    public void setWasAlreadyAccepted(boolean value) {
        wasAlreadyAccepted = value;
    }

    @Override
    public int getAcceptedVersion(Context context) {
        return prefs(context).getInt(ACCEPTED_VERSION_KEY, 0);
    }

    @Override
    public void setCCPAUserPreference(Activity activity, int preference) {
        MRGSCCPA.getInstance(activity).setCCPAUserPreference(preference);
    }

    /**
     * Decides as AgreementRunnable does, without showing anything: no agreement needed gives
     * false; a user who never accepted gets the country checked (the device's country when it is
     * a GDPR one, else the looked-up one); otherwise true.
     */
    @Override
    public void checkAgreementStatus(final Context context, String appId, final boolean checkCountry,
                                     final MRGSGDPR.AsyncStatusCallback callback) {
        start(context);
        this.appId = appId;
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // As when the agreement is shown, the CCPA country fetch is requested whatever the
                // answer.
                if (context instanceof Activity) {
                    MRGSCCPA.getInstance((Activity) context).fetchCountyIfNeeded();
                }
                if (!needsAgreement(context)) {
                    callback.onAsyncStatus(false);
                } else if (checkCountry && !hasAcceptedBefore(context)) {
                    country = deviceCountry();
                    if (isGdprCountry(country)) {
                        callback.onAsyncStatus(true);
                    } else {
                        CountryListenerHolder holder = new CountryListenerHolder(
                                new CountryStatusCallback(MRGSGDPRImpl.this, callback));
                        ThreadPools.execute(new CountryLoader(holder));
                    }
                } else {
                    callback.onAsyncStatus(true);
                }
            }
        });
    }

    @Override
    public int getCCPAUserPreference(Activity activity) {
        return MRGSCCPA.getInstance(activity).getCCPAUserPreference();
    }

    @Override
    public boolean isUnderCCPA(Activity activity) {
        return MRGSCCPA.getInstance(activity).isUnderCCPA();
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
