/*
 * Exercises the app end to end under Robolectric against a loopback RpcServer. Each poll fires the
 * armed alarm, delivers the receiver's broadcast, then runs the notification service it started.
 * setUp points the "server_url" preference at a fresh server serving one item, so each test's
 * first poll sees that item unless the store already holds a higher id. The helpers keep the
 * required order: arm via the activity, send the alarm, idle the looper, drain the started
 * services.
 */
package com.zentevik.empands;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.zentevik.RpcServer;
import com.zentevik.nwlib.notifications.NotificationIntentService;
import com.zentevik.nwlib.notifications.broadcast_receivers.NotificationEventReceiver;
import com.zentevik.nwlib.nwdb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private Application app;
    private RpcServer server;

    /**
     * Wraps the items in a success envelope with id 1, the shape JSONRPCClient takes result from.
     */
    private static String reply(String... items) {
        return "{\"jsonrpc\":\"2.0\",\"id\":1,\"result\":[" + String.join(",", items) + "]}";
    }

    /**
     * The message carries an HTML link; tests expect the notification text to drop the tag while
     * the message screen keeps it as a clickable span.
     */
    private static String item(int id, String from) {
        return "{\"id\":" + id + ",\"usuario_envia\":\"" + from + "\",\"mensaje\":\"Hola <a href='https://example.com/x'>" + from + "</a>\"}";
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new RpcServer(reply(item(4, "Ana")));
        // commit writes synchronously, so the setting is in place before any poll reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.url()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private Notification shown() {
        // All polls post under id 1, so a later notification replaces the earlier one.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** Delivers the broadcasts sent, then runs each service a receiver started, as Android would. */
    private void runStartedServices() {
        // Delivers queued broadcasts to the receiver, which only queues service intents; nothing
        // runs until the loop below.
        shadowOf(app.getMainLooper()).idle();
        Intent intent;
        // Loops until the queue is empty, so services started while others run are handled too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildIntentService(NotificationIntentService.class, intent).create().handleIntent();
        }
    }

    private void poll() throws Exception {
        // Sends the alarm's PendingIntent directly instead of advancing the clock.
        alarms().peekNextScheduledAlarm().operation.send();
        runStartedServices();
    }

    private void startAndPoll() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        poll();
    }

    @Test
    public void startArmsTheRepeatingAlarm() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // Any positive interval passes; the exact period is not pinned here.
        assertTrue(alarm.interval > 0);
        assertEquals(NotificationEventReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmPollsStoresAndNotifies() throws Exception {
        startAndPoll();
        Notification notification = shown();
        assertEquals("Ana", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hola Ana", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.sound);
        // The pattern {1000, 1000} means wait one second, then vibrate for one second.
        assertArrayEquals(new long[]{1000, 1000}, notification.vibrate);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
        // The content intent carries the item's id and sender under the reply's own key names.
        assertEquals(4, open.getIntExtra("id", 0));
        assertEquals("Ana", open.getStringExtra("usuario_envia"));
        assertEquals(1, new nwdb(app).getReadableDatabase().rawQuery("SELECT id FROM nw_notifications WHERE id = 4", null).getCount());
    }

    @Test
    public void pollSkipsOldItemsStoresWholeBatchAndSurvivesNoServer() throws Exception {
        nwdb db = new nwdb(app);
        // Seeding id 5 makes the served item 4 older, so the first poll stores nothing and shows
        // no notification.
        db.prepareInsert(5, "Luis", "antes");
        startAndPoll();
        assertNull(shown());

        server.reply = reply(item(6, "Eva"), item(7, "Rosa"));
        poll();
        // Rows 5, 6 and 7: both new items are stored, while the notification shows only the last
        // one.
        assertEquals(3, db.getReadableDatabase().rawQuery("SELECT id FROM nw_notifications", null).getCount());
        assertEquals("Rosa", shown().extras.getString(Notification.EXTRA_TITLE));

        server.reply = reply(item(8, "Juan"));
        server.stop();
        // With the server stopped the poll fails quietly, leaving the previous notification in
        // place.
        poll();
        assertEquals("Rosa", shown().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void dismissOnlyReleasesTheWakeLock() throws Exception {
        startAndPoll();
        // Cleared so the final check proves that dismissing sends no request.
        server.request = null;
        shown().deleteIntent.send();
        shadowOf(app.getMainLooper()).idle();
        assertEquals("ACTION_DELETE", shadowOf(app).peekNextStartedService().getAction());
        // The lock taken by startWakefulService stays held until the service has run.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        runStartedServices();
        assertFalse(lock.isHeld());
        assertNull(server.request);
    }

    @Test
    public void bootAndClockChangesRearmTheAlarm() {
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
            // Clears the alarms, so each action must re-arm the poll on its own.
            ShadowAlarmManager.reset();
            app.sendBroadcast(new Intent(action));
            shadowOf(app.getMainLooper()).idle();
            assertNotNull(action, alarms().peekNextScheduledAlarm());
        }
    }

    @Test
    public void notificationScreenShowsTheMessageWithLinks() throws Exception {
        startAndPoll();
        Intent open = shadowOf(shown().contentIntent).getSavedIntent();
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        TextView message = activity.findViewById(R.id.hName);
        assertEquals("Hola Ana", message.getText().toString());
        // The link must survive rendering as a URLSpan that keeps its target.
        URLSpan link = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class)[0];
        assertEquals("https://example.com/x", link.getURL());
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(View.GONE, activity.findViewById(R.id.hNameFrom).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.nwpowered)).getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void responseScreenShowsExtrasAcceptsAndLeaves() {
        // The "titulo" and "texto" extras fill the two views; accept starts MainActivity and salir
        // finishes the screen.
        Intent intent = new Intent(app, openNotification.class).putExtra("titulo", "Aviso").putExtra("texto", "Detalle");
        openNotification activity = Robolectric.buildActivity(openNotification.class, intent).setup().get();
        assertEquals("Aviso", ((TextView) activity.findViewById(R.id.titulo)).getText().toString());
        assertEquals("Detalle", ((TextView) activity.findViewById(R.id.texto)).getText().toString());
        activity.findViewById(R.id.accept).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.salir).performClick();
        assertTrue(activity.isFinishing());
    }
}
