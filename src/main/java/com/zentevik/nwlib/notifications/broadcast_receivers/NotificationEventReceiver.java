/*
 * Schedules the polling alarm and turns both the alarm and a dismissed notification into wakeful
 * starts of the notification service. Both PendingIntents target this receiver and differ only by
 * action, so the alarm and the delete intent never overwrite each other. Repeated setupAlarm calls
 * build the same PendingIntent, so they replace the one alarm instead of stacking new ones.
 */
package com.zentevik.nwlib.notifications.broadcast_receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zentevik.nwlib.notifications.NotificationIntentService;

/**
 * Receives the repeating alarm and the notification's delete intent, and hands each to
 * NotificationIntentService while holding a wake lock.
 */
public class NotificationEventReceiver extends WakefulBroadcastReceiver {
    private static final String ACTION_START_NOTIFICATION_SERVICE = "ACTION_START_NOTIFICATION_SERVICE";
    private static final String ACTION_DELETE_NOTIFICATION = "ACTION_DELETE_NOTIFICATION";
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long NOTIFICATIONS_INTERVAL = 5 * 60 * 1000;
    private static final long FIRST_RUN_DELAY = 5000;

    public static void setupAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device; the first firing is five seconds from now, then one every
        // interval.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + FIRST_RUN_DELAY,
                NOTIFICATIONS_INTERVAL, getBroadcast(context, ACTION_START_NOTIFICATION_SERVICE));
    }

    public static PendingIntent getDeleteIntent(Context context) {
        return getBroadcast(context, ACTION_DELETE_NOTIFICATION);
    }

    private static PendingIntent getBroadcast(Context context, String action) {
        Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction(action);
        // Both actions share request code 0, but Intent matching still tells them apart by action,
        // and FLAG_UPDATE_CURRENT reuses an existing match.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so no wake lock is taken for it.
        String action = intent.getAction();
        if (ACTION_START_NOTIFICATION_SERVICE.equals(action)) {
            // startWakefulService holds a wake lock until the started service reports that it has
            // finished.
            startWakefulService(context, NotificationIntentService.createIntentStartNotificationService(context));
        } else if (ACTION_DELETE_NOTIFICATION.equals(action)) {
            startWakefulService(context, NotificationIntentService.createIntentDeleteNotification(context));
        }
    }
}
