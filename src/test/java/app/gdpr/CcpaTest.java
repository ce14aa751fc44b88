package app.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.my.target.common.MyTargetPrivacy;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.warren.Vungle;
import com.zbs.ramblecat.android.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import c.c.n;
import c.e.a.a.a.g.a_2;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.ccpa.MRGSCCPA;
import testsupport.App;
import testsupport.StandInServerProcess;

@RunWith(RobolectricTestRunner.class)
public class CcpaTest {
    @Before
    public void setUp() throws Exception {
        App.reset();
        // Cleared so no CCPA state from another test survives.
        MRGSCCPA.instance = null;
        clearSdks();
    }

    /** Forgets what the SDK stand-ins were told. */
    private static void clearSdks() {
        AppLovinPrivacySettings.doNotSell = null;
        AppsFlyerLib.getInstance().sharingFilter = null;
        Chartboost.consents.clear();
        n.dataProcessingOptions = null;
        FirebaseAnalytics.instance = null;
        FlurryAgent.dataSaleOptOut = false;
        InneractiveAdManager.usPrivacyString = null;
        MBridgeSDKFactory.sdk.doNotTrackStatus = null;
        MyTargetPrivacy.ccpaUserConsent = null;
        Tapjoy.privacyPolicy.usPrivacy = null;
        MetaData.committed.clear();
        Vungle.ccpaStatus = null;
        a_2.metaData.clear();
    }

    /** A start in a new process: the CCPA part is built again from what is stored. */
    private static MainActivity start(String country) throws Exception {
        MRGSCCPA.instance = null;
        StandInServerProcess.post("country", country);
        MainActivity activity = App.launch().get();
        // The consent status too: a lookup still running would start the service in a later test.
        App.idleUntil("country fetch", 10000, () -> ccpaPrefs().contains("is_under_ccpa") && !activity.waitGDPR());
        return activity;
    }

    private static SharedPreferences ccpaPrefs() {
        return MRGService.appContext.getSharedPreferences("mrgsccpa", 0);
    }

    /** What each SDK stand-in was last told, in the mediator's order; IronSource last. */
    private static String sharing(MainActivity activity) {
        // Chartboost and MetaData keep lists, so the last entry counts and an empty list reads as
        // null.
        return Arrays.asList(
                PreferenceManager.getDefaultSharedPreferences(activity).getString("IABUSPrivacy_String", null),
                AppLovinPrivacySettings.doNotSell,
                Arrays.toString(AppsFlyerLib.getInstance().sharingFilter),
                Chartboost.consents.isEmpty() ? null : Chartboost.consents.get(Chartboost.consents.size() - 1).consent,
                Arrays.toString(n.dataProcessingOptions),
                FirebaseAnalytics.getInstance(activity).a.userProperties.get("allow_personalized_ads"),
                FlurryAgent.dataSaleOptOut,
                InneractiveAdManager.usPrivacyString,
                MBridgeSDKFactory.sdk.doNotTrackStatus,
                MyTargetPrivacy.ccpaUserConsent,
                Tapjoy.privacyPolicy.usPrivacy,
                MetaData.committed.isEmpty() ? null : MetaData.committed.get(MetaData.committed.size() - 1).get("privacy.consent"),
                Vungle.ccpaStatus,
                a_2.metaData.get("do_not_sell")).toString();
    }

    @Test
    public void californiaUserIsUnderCcpaAndKeepsPreference() throws Exception {
        // A New York user is not under CCPA.
        assertFalse(start("country=US&region=NY").needShowCCPA());
        MainActivity activity = start("country=US&region=CA");
        App.idleUntil("under CCPA", 10000, activity::needShowCCPA);
        // A California user starts out with status true.
        assertTrue(activity.getCCPAStatus());
        activity.setCCPAStatus(false);
        // Status false is stored as preference 1, and the status is read back from it.
        assertEquals(1, ccpaPrefs().getInt("ccpa_user_preference", 0));
        assertFalse(activity.getCCPAStatus());
        activity.setCCPAStatus(true);
        assertTrue(activity.getCCPAStatus());
    }

    @Test
    public void preferenceOnePreventsSharingUntilItIsZero() throws Exception {
        MainActivity activity = start("country=US&region=CA");
        activity.setCCPAStatus(false);
        // Vungle has an IronSource adapter, so IronSource's own setting covers it.
        String prevented = "[1YY-, true, [all], OPT_OUT_SALE, [LDU], false, true, 1YY-, true, false, 1YY-, false, null, true]";
        // at once, and again in the next process
        assertEquals(prevented, sharing(activity));
        // Forgets what the SDKs were told, so the next assertion shows only what the new start
        // sends from the stored preference.
        clearSdks();
        activity = start("country=US&region=CA");
        assertEquals(prevented, sharing(activity));
        activity.setCCPAStatus(true);
        // Status true switches every SDK to allowing sale, each in its own format.
        assertEquals("[1YN-, false, [none], OPT_IN_SALE, [], true, false, 1YN-, false, true, 1YN-, true, null, false]",
                sharing(activity));

        // The allowing values are also sent again on the next start.
        activity = start("country=US&region=CA");
        assertEquals("[1YN-, false, [none], OPT_IN_SALE, [], true, false, 1YN-, false, true, 1YN-, true, null, false]",
                sharing(activity));
    }
}
