/*
 * Builds and posts a notification from the extras of a received broadcast: an id, a title, a
 * message and whether to vibrate. Tapping it brings the subclass's activity to the front, with the
 * id passed as the "boot" extra. The subclass supplies only the icon and the activity class.
 */
package com.zaldarix.sprt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public abstract class NotificationBaseReceiver extends BroadcastReceiver {

    static final String ACTION_NOTIFICATION = "com.zaldarix.sprt.NOTIFICATION_RECEIVER";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The id, 0 when absent, serves as both the notification id and the pending-intent request
        // code. Broadcasts with different ids therefore show separate notifications. The same id
        // replaces the earlier notification and, through FLAG_UPDATE_CURRENT, updates its pending
        // intent's extras.
        int id = intent.getIntExtra("notification_id", 0);
        String title =  intent.getStringExtra("title");
        String message =  intent.getStringExtra("message");
        boolean isvib = intent.getBooleanExtra("vib", true);

        Class<?> cls = getActivityClass();
        Intent notificationIntent = new Intent(context, cls);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        notificationIntent.putExtra("boot", id);

        PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(this.getIcon());
        builder.setTicker(message);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(contentIntent);

        Notification notification = builder.getNotification();
        // Vibration stays on unless "vib" is explicitly false. In that case it is removed as in
        // GcmBaseIntentService: DEFAULT_VIBRATE is cleared and a zero-length pattern is set, while
        // sound and lights are kept.
        if(isvib == false){
            notification.defaults &= ~Notification.DEFAULT_VIBRATE;
            notification.vibrate = new long[]{0};
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    abstract protected int getIcon();
    abstract protected Class getActivityClass();
}
