/*
 * Mutable holder for one Android Context, which can be replaced after construction.
 */
package app.gdpr.context;

import android.content.Context;

public class ContextHolder {

    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
