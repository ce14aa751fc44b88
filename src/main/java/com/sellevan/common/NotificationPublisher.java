/*
 * Posts the app's status-bar notifications, either when a caller invokes showNotification or when
 * a broadcast reaches onReceive. onReceive joins the intent's string-array extra into
 * newline-separated text and calls showNotification with byAlarmManager set. showNotification
 * creates the channel on O and later, asks getNotification to build the notification, and posts
 * it. getNotification fills a builder with either a custom layout or a title, text and large icon.
 * It then attaches a PendingIntent that reopens the app's launch activity behind its parent chain,
 * with the notification type as an extra. Calls with byAlarmManager set share id ID and one
 * request code, so each replaces the last; other calls draw fresh values from the shared atomic
 * counter.
 */
package com.sellevan.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import b.h.b.f_2;
import b.h.b.k;
import b.h.b.l;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives broadcasts whose extras use the keys below; their absence falls back to the defaults
 * read in onReceive.
 */
public class NotificationPublisher extends BroadcastReceiver {
    public static final String TAG = "[notification]";

    //keys for extra data in Intent
    public static final String NOTIFICATION_FULL_TEXT = "notification-full";
    /**
     * The type string ends up on the launch intent under NOTIFICATION_EXTRA_TYPE, so the opened
     * activity can read it.
     */
    public static final String NOTIFICATION_LAST_TYPE = "notification-type";
    /**
     * Absent means false, so a broadcast without this extra plays the default sound.
     */
    public static final String NOTIFICATION_SILENT = "notification-silent";
    /**
     * Absent means true, so the custom layout is the default for broadcasts.
     */
    public static final String NOTIFICATION_CUSTOM_BG = "notification-custom-bg";

    /**
     * Request code of the alarm-driven notifications' PendingIntent, whose extras
     * FLAG_UPDATE_CURRENT replaces; each direct notification gets a code of its own above it, so
     * none reuses another's extras.
     */
    private static final int NOTIFICATION_REQUEST_CODE = 1000;

    /**
     * Every notification posted with byAlarmManager set uses this id; the counter below starts
     * above it, so generated ids never equal it.
     */
    public static final int ID = 1;
    public static final int MAX_LINES = 3;
    /**
     * Both channel constants are lookup keys for ResourcesHelper.getString; the string it returns
     * serves as the channel id and name.
     */
    public static final String REGULAR_NOTIFICATION_CHANNEL_ID = "default_notification_channel_id";
    public static final String NIGHT_NOTIFICATION_CHANNEL_ID = "night_notification_channel_id";
    public static final String NOTIFICATION_EXTRA_TYPE = "notificationType";

    /**
     * A missing NotificationManager ends the call without posting anything.
     */
    public static void showNotification(Context context, String text, String notificationType, boolean silent, boolean customBg, boolean byAlarmManager) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
            return;

        // On O and later a notification posted to a channel that does not exist is dropped, so the
        // channel is created first (again is harmless); the night channel makes no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The same silent-based choice is repeated in getNotification; the two must stay in
            // step so the builder targets the channel created here.
            String channelId = ResourcesHelper.getString(context, silent ? NIGHT_NOTIFICATION_CHANNEL_ID : REGULAR_NOTIFICATION_CHANNEL_ID);
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId,
                    silent ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT));
        }

        Notification notification = getNotification(context, text, notificationType, silent, customBg, byAlarmManager);
        Log.i(TAG, "show");
        // Example: the first direct call (byAlarmManager false) gets request code 1003 inside
        // getNotification, then id 4 here, because both values come from genID in that order.
        manager.notify((byAlarmManager ? ID : genID()), notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String lastType = intent.getStringExtra(NOTIFICATION_LAST_TYPE);
        String[] fulltext = intent.getStringArrayExtra(NOTIFICATION_FULL_TEXT);
        boolean silent = intent.getBooleanExtra(NOTIFICATION_SILENT, false);
        boolean customBg = intent.getBooleanExtra(NOTIFICATION_CUSTOM_BG, true);

        // All extras are read before any work, so a missing text array fails here, before anything
        // is posted.
        String text = getMergedContent(fulltext);
        Log.i(TAG, "onReceive: " + text + (silent ? " silent" : " with sound") + " intent: " + intent.toString());
        showNotification(context, text, lastType, silent, customBg, true);
    }

    /**
     * Joins with '\n', for example {"a","b"} becomes "a\nb"; element 0 is read unconditionally, so
     * the array must be non-null and non-empty.
     */
    private String getMergedContent(String[] fullText) {
        StringBuilder sb = new StringBuilder();
        sb.append(fullText[0]);
        for (int i = 1; i < fullText.length; i++) {
            sb.append('\n');
            sb.append(fullText[i]);
        }
        return sb.toString();
    }

    private static Notification getNotification(Context context, String text, String notificationType, boolean silent, boolean customBg, boolean byAlarmManager) {

        String package_name = context.getPackageName();
        // Resources are found by name at runtime; getIdentifier returns 0 for a name that does not
        // exist.
        int app_name_id = context.getResources().getIdentifier("app_name", "string", package_name);
        int icon_status_id = context.getResources().getIdentifier("icon_status_bar", "drawable", context.getPackageName());
        int launcher_icon_id = context.getResources().getIdentifier("ic_launcher", "mipmap", package_name);

        String channelId;
        if(silent) {
            channelId = ResourcesHelper.getString(context, NIGHT_NOTIFICATION_CHANNEL_ID);
        } else {
            channelId = ResourcesHelper.getString(context, REGULAR_NOTIFICATION_CHANNEL_ID);
        }
        // b gathers every setting below, and b.a() at the end yields the Notification returned.
        l b = new l(context, channelId);

        // The custom path fills a RemoteViews inflated from custom_notification by view ids looked
        // up by name, and assigns the same object to both b.p and b.q.
        if (customBg) {
            int layout_id = context.getResources().getIdentifier("custom_notification", "layout", package_name);

            RemoteViews notification_layout = new RemoteViews(context.getPackageName(), layout_id);

            // set image id from layout
            int drawableId = context.getResources().getIdentifier("notif_background", "drawable", package_name);
            int imageViewId = context.getResources().getIdentifier("notification_layout_image_id", "id", package_name);
            int titleViewId = context.getResources().getIdentifier("notification_layout_title_id", "id", package_name);
            int textViewId = context.getResources().getIdentifier("notification_layout_text_id", "id", package_name);
            int backgroundViewId = context.getResources().getIdentifier("notification_layout_background_image_id", "id", package_name);

            notification_layout.setTextViewText(titleViewId, context.getResources().getString(app_name_id));
            notification_layout.setTextViewText(textViewId, text);
            notification_layout.setImageViewResource(backgroundViewId, drawableId);
            notification_layout.setImageViewResource(imageViewId, launcher_icon_id);

            b.p = notification_layout;
            b.q = notification_layout;
        } else {

            b.e(context.getResources().getString(app_name_id));
            b.d(text);

            k bigTextStyle = new k();
            bigTextStyle.b(text);

            b.h(bigTextStyle);
            // On O and later the large image is the installed app icon drawn into a bitmap; if
            // that fails the error is logged and the notification is built without it. Earlier
            // versions decode the launcher mipmap instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Drawable icon = null;
                try {
                    icon = context.getPackageManager().getApplicationIcon(context.getPackageName());
                    b.g(getBitmapFromDrawable(icon));
                } catch (Exception e) {
                    Log.e(TAG, "failed set icon: " + e.toString());
                }
            } else {
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), launcher_icon_id);
                b.g(icon);
            }
        }
        b.t.icon = icon_status_id;
        b.c(true);
        // Silent notifications keep only DEFAULT_LIGHTS, so the sound and vibration defaults that
        // DEFAULT_ALL includes are left off.
        b.f(silent ? Notification.DEFAULT_LIGHTS : Notification.DEFAULT_ALL);
        b.o_2 = Notification.VISIBILITY_PUBLIC;

        // The notification type rides on the launch intent, so whichever activity opens can tell
        // which notification was tapped.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(package_name);
        intent.putExtra(NOTIFICATION_EXTRA_TYPE, notificationType);

        /* * * * * * * * * * * * * * * *
        *           generate pendingIntent
        * * * * * * * * * * * * * * * */
        ArrayList<Intent> intents = new ArrayList<>();
        ComponentName componentName = intent.getComponent();
        int start = intents.size();

        // Follows f_2.J0 from the launch component until it returns null, inserting each result at
        // index start (0), so later finds go first; for finds P1 then P2 the list becomes [P2, P1,
        // launch intent].
        try {
            for (Intent newIntent = f_2.J0(context, componentName); newIntent != null;
                 newIntent = f_2.J0(context, newIntent.getComponent())) {
                intents.add(start, newIntent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
            throw new IllegalArgumentException(e);
        }

        // The launch intent goes last, so it becomes the top activity of the stack.
        intents.add(intent);

        // alarm-driven notifications update the extras of an existing PendingIntent
        int pending_intent_flags = (byAlarmManager ? PendingIntent.FLAG_UPDATE_CURRENT : 0) | PendingIntent.FLAG_IMMUTABLE;
        if (intents.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        Intent[] intent_array = intents.toArray(new Intent[intents.size()]);
        // Only the first entry is copied and flagged NEW_TASK, CLEAR_TASK and TASK_ON_HOME, so
        // tapping replaces any existing task of the app with this stack.
        intent_array[0] = new Intent(intent_array[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        b.f = PendingIntent.getActivities(context, byAlarmManager ? NOTIFICATION_REQUEST_CODE : NOTIFICATION_REQUEST_CODE + genID(), intent_array, pending_intent_flags, null);

        return b.a();
    }

    /**
     * The bitmap takes the drawable's intrinsic size; a drawable reporting no size makes
     * createBitmap throw, which the caller's catch turns into a logged failure.
     */
    private static Bitmap getBitmapFromDrawable(Drawable drawable) {
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * Starts at ID + 1 and is incremented before use, so the first generated value is 3; being
     * atomic, concurrent callers never receive the same value.
     */
    private static final AtomicInteger id_gen_cntr = new AtomicInteger(ID + 1);
    public static int genID() {
        return id_gen_cntr.incrementAndGet();
    }
}
