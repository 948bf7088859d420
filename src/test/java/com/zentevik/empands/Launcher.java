/*
 * Finds the launcher activity from the packaged manifest and each started service's class by
 * reflection, so it drives whatever the package declares without naming those classes. It makes
 * one pass only: after a single firing of the alarm and a drained service queue, it reports what
 * the notification manager holds.
 */
package com.zentevik.empands;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (start.sh runs it; it is not one of the tests). It plays
 * Android's part only: points the server setting at SERVER_URL, launches the launcher activity,
 * fires the armed alarm, runs each service a receiver started, and prints the notifications shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // If SERVER_URL is unset, getenv returns null and that null is what putString receives.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", System.getenv("SERVER_URL")).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The unchecked cast assumes the manifest's launcher entry is an Activity subclass.
        Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup();

        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // Integer division: a 300000 ms interval prints as 300 s.
        System.out.println("Alarm armed, repeating every " + alarm.interval / 1000 + " s; firing it now.");
        alarm.operation.send();
        // Delivers the alarm broadcast, which queues service intents instead of running them.
        shadowOf(app.getMainLooper()).idle();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            // The cast assumes every started service is an IntentService; handleIntent runs its
            // work on this thread.
            Robolectric.buildIntentService((Class<IntentService>) Class.forName(service.getComponent().getClassName()), service).create().handleIntent();
        }

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts the notifications currently posted; a repost under the same id counts once.
        System.out.println("Notifications shown: " + shadowOf(manager).size());
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("  " + notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
