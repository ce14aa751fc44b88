/* Stand-in for Play Core's review-info request: grants a review flow unless the service fails. */
package c.d.b.d.a.e;

import c.d.b.d.a.g.n;

import com.google.android.play.core.review.ReviewInfo;

public class c_2 implements Runnable {
    public final e_2 service;
    public final n<ReviewInfo> completion;

    public c_2(e_2 service, n<ReviewInfo> completion, n<ReviewInfo> sameCompletion) {
        this.service = service;
        this.completion = completion;
    }

    @Override
    public void run() {
        if (e_2.requestFails) {
            completion.c(new IllegalStateException("review request failed"));
        } else {
            completion.b(new ReviewInfo(service.b + ":" + System.nanoTime()));
        }
    }
}
