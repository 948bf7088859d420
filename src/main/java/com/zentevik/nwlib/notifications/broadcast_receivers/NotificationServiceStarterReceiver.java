/*
 * Reacts to any broadcast it receives by calling NotificationEventReceiver.setupAlarm and ignores
 * the intent's contents.
 */
package com.zentevik.nwlib.notifications.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NotificationServiceStarterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationEventReceiver.setupAlarm(context);
    }
}
