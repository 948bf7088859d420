/*
 * Polls a JSON-RPC server for notifications and posts the new ones to the status bar.
 * onHandleIntent acts only on ACTION_START. For that action processStartNotification calls
 * checkNotificationsMobile through nwrpc and reads the highest stored id from nwdb. Each returned
 * item above that id is stored and posted as a notification that opens NotificationActivity with
 * the item's fields. The finally block completes the wakeful intent for every action, even when
 * processing throws.
 */
package com.zentevik.nwlib.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.Html;
import android.util.Log;

import com.zentevik.empands.NotificationActivity;
import com.zentevik.empands.R;
import com.zentevik.nwlib.notifications.broadcast_receivers.NotificationEventReceiver;
import com.zentevik.nwlib.nwdb;
import com.zentevik.nwlib.nwrpc;
import com.zentevik.nwlib.nwutils;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationIntentService extends IntentService {

    /**
     * Every post uses this id, so each notify replaces the one before it. When a batch has several
     * new items, only the last one stays visible.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String ACTION_START = "ACTION_START";
    private static final String ACTION_DELETE = "ACTION_DELETE";

    public NotificationIntentService() {
        super(NotificationIntentService.class.getSimpleName());
    }

    public static Intent createIntentStartNotificationService(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(ACTION_START);
        return intent;
    }

    /**
     * onHandleIntent takes no step for ACTION_DELETE apart from completing the wakeful intent.
     */
    public static Intent createIntentDeleteNotification(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(ACTION_DELETE);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(getClass().getSimpleName(), "onHandleIntent, started handling a notification event");
        try {
            String action = intent.getAction();

            if (ACTION_START.equals(action)) {
                processStartNotification();
            }

        } finally {
            // This releases the wake lock held by the WakefulBroadcastReceiver that started the
            // service. Placing it in finally lets it run even if processing throws.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void processDeleteNotification(Intent intent) {
    }

    private void processStartNotification() {
        // The server URL comes from the "server_url" preference and falls back to the built-in
        // address; "master" is passed as the RPC method.
        nwrpc rpc = new nwrpc(PreferenceManager.getDefaultSharedPreferences(this).getString("server_url", "https://app.notifyhost.example/rpcsrv/server.php"),"master");
        // Empty data means no "id" parameter is sent. The result is null when the call throws,
        // because nwrpc catches the exception and returns null.
        JSONArray result = rpc.exec("checkNotificationsMobile","");

        nwdb nwdbquery = new nwdb(this);

        // The single row holds MAX(id), which is null while the table is empty. It is read once,
        // before the loop.
        Cursor r = nwdbquery.getMaxNotification();
        nwutils.log(DatabaseUtils.dumpCursorToString(r));

        if(result!=null){
            for(int i=0; i<result.length(); i++){
                // If the item can't be read as an object, e stays null. The next getString then
                // throws, the catch below swallows it, and the defaults of id 0 and empty strings
                // remain.
                JSONObject e = null;
                try {
                    e = result.getJSONObject(i);
                }catch(Exception er){

                }
                Integer id = 0;
                String enviado_por = "";
                String mensaje = "";
                try{
                    enviado_por = e.getString("usuario_envia");
                    mensaje = e.getString("mensaje");
                    id = e.getInt("id");
                }catch(Exception exe){
                }
                // Only notify when the id is newer than the highest stored one
                Integer entra = 0;
                // The maximum is read before the loop, so every item in a batch is compared with
                // the same value, and ids inserted during the loop do not raise it. For example,
                // with a stored maximum of 5 and items 6 and 7, both enter. An item with id 5 does
                // not. With an empty table the null column lets every item enter.
                while(r.moveToNext()){
                    int col = r.getColumnIndex("id");
                    if(r.getString(col) ==null){
                        entra = 1;
                        break;
                    }
                    if(Integer.parseInt(r.getString(col)) < id){
                        entra = 1;
                        break;
                    }
                }


                // Rewinding lets the next item's moveToNext read the same row again; otherwise the
                // cursor would stay exhausted after the first item.
                r.moveToPosition(-1);
                if(entra==1){

                    nwdbquery.prepareInsert(id,enviado_por,mensaje);
                    Log.d("QXNW RESPONSE",result.toString());

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

                    builder.setContentTitle(enviado_por)
                            .setAutoCancel(true)
                            .setContentText(Html.fromHtml(mensaje))
                            .setSmallIcon(R.drawable.ic_launcher);
                    builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                    // The vibration pattern waits 1000 ms and then vibrates for 1000 ms. The light
                    // blinks green, 300 ms on and 100 ms off.
                    builder.setVibrate(new long[]{1000, 1000});
                    builder.setLights(Color.GREEN, 300, 100);


                    Intent mainIntent = new Intent(this, NotificationActivity.class);
                    mainIntent.putExtra("id", id);
                    mainIntent.putExtra("usuario_envia", enviado_por);
                    mainIntent.putExtra("mensaje", mensaje);
                    // With these flags, a NotificationActivity already on top of the stack is
                    // reused rather than stacked again.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The fixed request code plus FLAG_UPDATE_CURRENT reuse one PendingIntent and
                    // replace its extras with the latest item's.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);
                    builder.setDeleteIntent(NotificationEventReceiver.getDeleteIntent(this));
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.notify(NOTIFICATION_ID, builder.build());

                }

            }

        }
        // The cursor is closed whether or not the server returned data.
        r.close();
    }
}
