package ru.pelraro.mrgservice.ccpa;

import android.app.Activity;

/**
 * The CCPA part: whether the user is under CCPA and the user's data-sale preference (0 sharing
 * allowed, 1 not). One instance per process.
 */
public abstract class MRGSCCPA
{
    public static MRGSCCPA instance;

    public static synchronized MRGSCCPA getInstance(Activity activity)
    {
        if (instance == null)
        {
            instance = new MRGSCCPAImpl(activity);
        }
        return instance;
    }

    public abstract void fetchCountyIfNeeded();

    public abstract int getCCPAUserPreference();

    public abstract boolean isUnderCCPA();

    public abstract void setCCPAUserPreference(int preference);
}
