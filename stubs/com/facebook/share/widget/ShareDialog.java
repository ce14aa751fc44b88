/* Stand-in for the Facebook share dialog: keeps each link shared and answers with the outcome a test sets. */
package com.facebook.share.widget;

import android.app.Activity;

import c.c.f0.a.q;
import c.c.i;
import c.c.n;

import com.facebook.FacebookException;
import com.facebook.share.Sharer$Result;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    /** Every content shared. */
    public static final List<ShareLinkContent> shown = new ArrayList<>();
    /** What the dialog answers: "success", "cancel" or "error". */
    public static String outcome = "success";

    /** The request code whose callback (registered through q.i) the dialog answers. */
    public final int d = n.requestCodeOffset + 1;
    public final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void d(ShareLinkContent content) {
        shown.add(content);
        i<Sharer$Result> callback = q.callbacks.get(d);
        if (callback == null)
            return;
        if ("cancel".equals(outcome))
            callback.onCancel();
        else if ("error".equals(outcome))
            callback.onError(new FacebookException("share error"));
        else
            callback.onSuccess(new Sharer$Result());
    }
}
