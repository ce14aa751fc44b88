package ru.pelraro.mrgservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.MrgLog;
import app.core.Prefs;
import app.core.StatsSender;

import java.net.URLDecoder;

/**
 * Reads utm_source from an install referrer ("referrer" extra, a query string), stores it, sends
 * it once and marks MRGSIsSourceSent.
 */
public class MRGSBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set when the app found the install source itself and has already sent it; the receiver
     * then only stores it and marks it sent.
     */
    public boolean sentByApp;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MRGService.appContext == null) {
            MRGService.setAppContext(context);
        }
        String referrer = intent.getStringExtra("referrer");
        MrgLog.logVerbose("MRGSBroadcastReceiver referrer: " + referrer);
        String source = utmSource(referrer);
        if (source == null || source.length() == 0) {
            return;
        }
        Prefs.putString("MRGSUtmSource", source);
        if (!sentByApp && !Prefs.getBoolean("MRGSIsSourceSent", false)) {
            MRGSMap map = new MRGSMap();
            map.put("GET", new MRGSMap("action", "Tracking"));
            map.put("POST", new MRGSMap("tracking", new MRGSMap("utm_source", source)));
            map.put("SENDING_PARAMS", new MRGSMap("SEND_NOW", Boolean.TRUE));
            StatsSender.send(map);
        }
        Prefs.prefs().edit().putBoolean("MRGSIsSourceSent", true).apply();
    }

    /**
     * The utm_source value of a referrer query string, or null.
     */
    public static String utmSource(String referrer) {
        if (referrer == null) {
            return null;
        }
        try {
            for (String pair : URLDecoder.decode(referrer, "UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals("utm_source")) {
                    return pair.substring(eq + 1);
                }
            }
        } catch (Exception e) {
            MrgLog.logErrorWithCause("MRGSBroadcastReceiver can not read referrer", e);
        }
        return null;
    }
}
