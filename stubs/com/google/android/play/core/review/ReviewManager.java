/* Stand-in for Play Core's review manager: a() launches the review flow. */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public interface ReviewManager {
    Task<Void> a(Activity activity, ReviewInfo info);
}
