/*
 * Launcher screen whose only work is arming the repeating notification poll each time it is
 * created.
 */
package com.zentevik.empands;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zentevik.nwlib.notifications.broadcast_receivers.NotificationEventReceiver;

/**
 * The launcher: arms the repeating alarm that polls the server for notifications.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation; setupAlarm replaces any earlier alarm rather than adding a
        // second one.
        NotificationEventReceiver.setupAlarm(this);
    }
}
