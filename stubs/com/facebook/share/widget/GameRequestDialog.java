/* Stand-in for the Facebook game request dialog: keeps each request shown and answers with the outcome a test sets. */
package com.facebook.share.widget;

import android.app.Activity;

import c.c.i;

import com.facebook.FacebookException;
import com.facebook.internal.e_2;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    /** Every request shown. */
    public static final List<GameRequestContent> shown = new ArrayList<>();
    /** What the dialog answers: "success", "cancel" or "error". */
    public static String outcome = "success";
    /** The request id a successful answer carries. */
    public static String requestId;

    public final Activity activity;
    private i<Result> callback;

    public static class Result {
        public final String a;

        public Result(String requestId) {
            this.a = requestId;
        }
    }

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void e(e_2 callbackManager, i<Result> callback) {
        this.callback = callback;
    }

    public void d(GameRequestContent content) {
        shown.add(content);
        if (callback == null)
            return;
        if ("cancel".equals(outcome))
            callback.onCancel();
        else if ("error".equals(outcome))
            callback.onError(new FacebookException("game request error"));
        else
            callback.onSuccess(new Result(requestId));
    }
}
