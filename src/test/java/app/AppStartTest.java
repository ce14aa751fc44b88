package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zbs.ramblecat.android.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.StatsSender;
import ru.pelraro.mrgservice.MRGService;
import testsupport.App;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        App.reset();
    }

    @Test
    public void launcherStartsServiceAndExtensions() throws Exception {
        testsupport.StandInServerProcess.post("country", "country=US&region=NY");
        MainActivity activity = App.launch().get();
        App.idleUntil("service start", 10000, () -> MRGService.initialized);
        assertTrue(activity.isGDPRAccepted());
        assertEquals("success", activity.processPlatformExtension("video_ad_setup", "user-1"));
        App.idleUntil("applicationRun", 20000, () -> {
            try {
                return App.apiRequests().toString().contains("applicationRun");
            } catch (Exception e) {
                return false;
            }
        });
        System.out.println(App.apiRequests().toString(1));
    }
}
