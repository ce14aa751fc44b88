/*
 * Stand-in for AndroidX's NotificationCompat.Builder: keeps what it is given and builds a real
 * android.app.Notification through Notification.Builder in a().
 */
package b.h.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * Builds a platform Notification from the fields set here. Unlike AndroidX, only the small icon is
 * read from t, so other fields set on it (flags, sound, when) never reach the built notification.
 */
public class l {
    private final Context context;
    private final String channelId;
    private CharSequence title;
    private CharSequence text;
    private Bitmap largeIcon;
    private k style;
    private boolean autoCancel;
    private int defaults;

    /** The intent sent when the notification is tapped. */
    public PendingIntent f;
    /** Visibility (Notification.VISIBILITY_*). */
    public int o_2;
    /** Custom content view and custom expanded view. */
    public RemoteViews p;
    public RemoteViews q;
    /** Holds the fields set directly on the notification: its small icon. */
    public Notification t = new Notification();

    public l(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public l c(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    public l d(CharSequence text) {
        this.text = text;
        return this;
    }

    public l e(CharSequence title) {
        this.title = title;
        return this;
    }

    public l f(int defaults) {
        this.defaults = defaults;
        return this;
    }

    public l g(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    public l h(k style) {
        this.style = style;
        return this;
    }

    public Notification a() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        builder.setSmallIcon(t.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(f)
                .setLargeIcon(largeIcon)
                .setAutoCancel(autoCancel)
                .setDefaults(defaults)
                .setVisibility(o_2);
        if (style != null)
            builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
        if (p != null)
            builder.setContent(p);
        Notification notification = builder.build();
        if (q != null)
            notification.bigContentView = q;
        return notification;
    }
}
