/*
 * Wraps GdprDialog.dismissDeclined as a Runnable so it can be posted to the main thread.
 */
package app.gdpr;

public class DismissRunnable implements Runnable {

    public final GdprDialog dialog;

    public DismissRunnable(GdprDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismissDeclined();
    }
}
