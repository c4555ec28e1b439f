/*
 * Hands each received broadcast to the service named by the subclass inside this app's package,
 * keeping the device awake while that service starts. It then reports result code -1, the value of
 * Activity.RESULT_OK.
 */
package com.zaldarix.sprt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public abstract class GcmBaseBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String gcmServiceName = this.getGcmServiceName();
        Intent intent2 = intent.setComponent(new ComponentName(context.getPackageName(), gcmServiceName));
        startWakefulService(context, intent2);
        this.setResultCode(-1);
    }
    abstract protected String getGcmServiceName();
}
