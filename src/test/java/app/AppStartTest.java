package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zbs.ramblecat.android.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.mrgservice.MRGService;
import testsupport.App;
import testsupport.StandInServerProcess;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    @Test
    public void launcherStartsServiceAndExtensions() throws Exception {
        StandInServerProcess.post("country", "country=US&region=NY");
        MainActivity activity = App.launch().get();
        App.idleUntil("service start", 10000, () -> MRGService.initialized);
        assertTrue(activity.isGDPRAccepted());
        assertEquals("success", activity.processPlatformExtension("video_ad_setup", "user-1"));
        assertEquals("{\"status\":\"pending\"}", activity.processPlatformExtension("PNGetToken", ""));
        assertEquals("failed", activity.processPlatformExtension("FBLogin", ""));
        App.idleUntil("applicationRun", 20000, () -> {
            try {
                // Reading the recorded requests can throw before any exist, so the catch turns
                // that into false and the wait goes on instead of failing.
                return App.apiRequests().toString().contains("\"action\":\"applicationRun\"");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
