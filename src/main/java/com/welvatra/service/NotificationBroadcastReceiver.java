package com.welvatra.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the notification's "Detener" action and stops the radar the way RadarActivity does:
 * by sending NotificationService an intent with action "STOP_ACTION".
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent stop = new Intent(context, NotificationService.class);
        stop.setAction("STOP_ACTION");
        context.startService(stop);
    }
}
