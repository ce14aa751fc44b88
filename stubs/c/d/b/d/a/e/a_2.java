/* Stand-in for Play Core's review manager: records each launched flow; a test sets flowFails. */
package c.d.b.d.a.e;

import android.app.Activity;

import c.d.b.d.a.g.n;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows no review screen and completes at once; Play Core completes after the flow ends.
 */
public class a_2 implements ReviewManager {
    public static boolean flowFails = false;
    public static final List<ReviewInfo> launched = new ArrayList<>();
    public final e_2 a;

    public a_2(e_2 service) {
        this.a = service;
    }

    @Override
    public Task<Void> a(Activity activity, ReviewInfo info) {
        n<Void> completion = new n<>();
        if (flowFails) {
            completion.c(new IllegalStateException("review flow failed"));
        } else {
            launched.add(info);
            completion.b(null);
        }
        return completion.a;
    }
}
