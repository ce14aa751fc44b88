/*
 * Stand-in for AndroidX's NavUtils.getParentActivityIntent (shrunk into f_2.J0): the intent of
 * the parent activity the manifest declares for a component, or null when it declares none.
 */
package b.h.b;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public class f_2 {
    public static Intent J0(Context context, ComponentName componentName)
            throws PackageManager.NameNotFoundException {
        ActivityInfo info = context.getPackageManager().getActivityInfo(componentName, 0);
        String parent = info.parentActivityName;
        if (parent == null)
            return null;
        return new Intent().setComponent(new ComponentName(componentName.getPackageName(), parent));
    }
}
