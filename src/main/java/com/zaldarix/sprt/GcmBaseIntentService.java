/*
 * Handles intents forwarded by GcmBaseBroadcastReceiver on a worker thread and turns GCM data
 * messages into a status-bar notification. Send errors and deleted-message reports are only
 * logged. For a "gcm" message, the title and text come from the extras, while the subclass
 * supplies a fallback title, the icon and the activity opened on tap. Every intent ends with
 * completeWakefulIntent, which releases the wake lock taken when the receiver started this
 * service.
 */
package com.zaldarix.sprt;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public abstract class GcmBaseIntentService extends IntentService
{
    public GcmBaseIntentService(String name)
    {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        // An empty extras bundle, or a message type that matches none of the branches, goes
        // straight to releasing the wake lock.
        if(!extras.isEmpty())
            if("send_error".equals(messageType)){
                Log.d("LOG", "messageType(error): " + messageType + ",body:" + extras.toString());
            }
            else if("deleted_messages".equals(messageType)){
                Log.d("LOG", "messageType(deleted): " + messageType + ",body:" + extras.toString());
            }
            else if("gcm".equals(messageType)){
                String title = extras.getString("title");
                if(null == title || title.length() == 0){
                    title = this.getTitle();
                }
                String message = extras.getString("message");
                Class<?> cls = getActivityClass();
                Intent notificationIntent = new Intent(this, cls);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                notificationIntent.putExtra("boot", 100);

                // Request code 0 and notification id 100 are fixed, so each new message replaces
                // the previous notification and updates the same pending intent instead of
                // stacking.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setContentTitle(title);
                builder.setContentText(message);
                builder.setSmallIcon(this.getIcon());
                builder.setTicker(message);
                builder.setAutoCancel(true);
                builder.setDefaults(Notification.DEFAULT_ALL);
                builder.setContentIntent(contentIntent);

                Notification notification = builder.getNotification();
                // Vibration is removed while sound and lights are kept: DEFAULT_VIBRATE is cleared
                // from the DEFAULT_ALL set above, and the pattern becomes a single zero-length
                // delay.
                notification.defaults &= ~Notification.DEFAULT_VIBRATE;
                notification.vibrate = new long[]{0};

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(100, notification);
            }
        GcmBaseBroadcastReceiver.completeWakefulIntent(intent);
    }

    abstract protected String getTitle();
    abstract protected int getIcon();
    abstract protected Class getActivityClass();
}
