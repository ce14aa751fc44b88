/*
 * Keeps the dialog window full screen by reapplying system UI flags on every window focus change,
 * whatever hasFocus says.
 */
package app.gdpr;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {

    public final GdprDialog dialog;

    public WindowFocusListener(GdprDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // getDialog() must be non-null here. On KitKat and later IMMERSIVE_STICKY is added, so
        // swiped-in system bars hide again by themselves; the other branch sets the same flags
        // without it.
        dialog.getDialog().getWindow().getDecorView().setSystemUiVisibility(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }
}
