/*
 * Saves CCPA settings in the "mrgsccpa" preferences: whether the user is under CCPA, whether
 * sharing by external SDKs has been turned off, and the user's preference as an integer. Every
 * getter and setter goes through pref(), writes use apply, and unset keys read back as false,
 * false and 0.
 */
package ru.pelraro.mrgservice.ccpa;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.PrefsWrapper;

public class MRGSCCPAState
{
    private static final boolean    UNDER_CCPA_DEFAULT                  = false;
    private static final boolean    HAS_DISABLE_EXTERNAL_SDK_DEFAULT    = false;
    private static final int        CCPA_USER_PREFERENCE_DEFAULT        = 0;

    private static final String     PREF_NAME                       = "mrgsccpa";
    private static final String     UNDER_CCPA_KEY                  = "is_under_ccpa";
    private static final String     HAS_DISABLE_EXTERNAL_SDK_KEY    = "has_disabled_external_sdks";
    private static final String     CCPA_USER_PREFERENCE_KEY        = "ccpa_user_preference";

    private Context context;

    public MRGSCCPAState(Context context)
    {
        this.context = context;
    }

    public void setUnderCCPA(boolean value)
    {
        pref().edit().putBoolean(UNDER_CCPA_KEY, value).apply();
    }

    public boolean isUnderCCPA()
    {
        return pref().getBoolean(UNDER_CCPA_KEY, UNDER_CCPA_DEFAULT);
    }

    public void setDisabledExternalSDKs(boolean value)
    {
        pref().edit().putBoolean(HAS_DISABLE_EXTERNAL_SDK_KEY, value).apply();
    }

    public boolean hasDisabledExternalSDKs()
    {
        return pref().getBoolean(HAS_DISABLE_EXTERNAL_SDK_KEY, HAS_DISABLE_EXTERNAL_SDK_DEFAULT);
    }

    public void setCCPAPreference(int preference)
    {
        pref().edit().putInt(CCPA_USER_PREFERENCE_KEY, correctPreference(preference)).apply();
    }

    public int getCCPAPreference()
    {
        return pref().getInt(CCPA_USER_PREFERENCE_KEY, CCPA_USER_PREFERENCE_DEFAULT);
    }

    private int correctPreference(int preference)
    {
        // Values are replaced, not clamped to the nearest limit: 2 and -1 are both stored as 0,
        // while 0 and 1 are stored as given.
        return (preference < 0 || preference > 1) ? CCPA_USER_PREFERENCE_DEFAULT : preference;
    }

    private SharedPreferences pref()
    {
        // A new wrapper is made on each call; no instance is kept in this class.
        return new PrefsWrapper(this.context, PREF_NAME);
    }
}
