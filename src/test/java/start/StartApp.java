// The README's start: runs the app in Robolectric (its host here) from the launcher activity the
// manifest names, with the stand-in server, and does the engine's part in a short example. It is
// not one of the tests: the default build leaves it out (profile "start" runs it).
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.GHL.NativeCalls;
import com.zbs.ramblecat.android.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.mrgservice.MRGService;
import testsupport.App;
import testsupport.StandInServerProcess;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        App.reset();
        // Sets the "country" reply before the activity starts.
        StandInServerProcess.post("country", "country=US&region=NY");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity resolved for MAIN and LAUNCHER in this package; get(0) throws
        // if the manifest declares none.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        System.out.println("launcher activity: " + launcher.activityInfo.name);
        // setup() runs the activity through create, start and resume before use.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();

        activity.reportGameStarted();
        // Waits up to 20 seconds for MRGService.initialized after reportGameStarted.
        App.idleUntil("the service start", 20000, () -> MRGService.initialized);
        System.out.println("game started; consent accepted: " + activity.isGDPRAccepted());
        for (String[] command : new String[][]{{"PNGetToken", ""}, {"GPSLogin", ""}, {"video_ad_setup", "player-1"},
                {"is_video_ad_ready", ""}, {"FBLogin", ""}, {"GPSGetPlayer", ""}}) {
            System.out.println("engine -> " + command[0] + "(" + command[1] + ") answers: "
                    + activity.processPlatformExtension(command[0], command[1]));
            // Idles after each command so UI work it posted runs before the next one.
            shadowOf(activity.getMainLooper()).idle();
        }
        activity.addMetricMyStat(7, 1, 0, 3);
        App.idleUntil("the session's stats requests", 30000, () -> {
            try {
                return App.apiRequests().toString().contains("\"action\":\"applicationRun\"");
            } catch (Exception e) {
                return false;
            }
        });
        for (int i = 0; i < App.apiRequests().length(); i++) {
            System.out.println("stats server got: " + App.apiRequests().getJSONObject(i).getString("action"));
        }
        // Locks the list while printing, since other threads may still record calls.
        synchronized (NativeCalls.calls) {
            for (String[] call : NativeCalls.calls) {
                System.out.println("native side got: " + call[0] + "(" + call[1] + (call[2] != null ? ", " + call[2] : "") + ") on " + call[3]);
            }
        }
    }
}
