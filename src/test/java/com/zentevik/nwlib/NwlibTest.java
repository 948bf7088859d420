/*
 * Checks nwrpc and nwdb on their own: the RPC wrapper against a loopback RpcServer, and the
 * notification store against Robolectric's SQLite.
 */
package com.zentevik.nwlib;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zentevik.RpcServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NwlibTest {
    @Test
    public void execReturnsTheServersResult() throws Exception {
        RpcServer server = new RpcServer("{\"jsonrpc\":\"2.0\",\"result\":[{\"id\":3}],\"id\":1}");
        // As the asserts below show, nwrpc joins its second constructor argument with the func
        // name into the method and sends the last argument as param "id".
        JSONArray result = new nwrpc(server.url(), "master").exec("checkNotificationsMobile", "7");
        server.stop();

        assertEquals(3, result.getJSONObject(0).getInt("id"));
        JSONObject request = new JSONObject(server.request);
        assertEquals("master.checkNotificationsMobile", request.getString("method"));
        assertEquals("7", request.getJSONObject("params").getString("id"));
    }

    @Test
    public void execGivesNullOnErrorReplyOrUnreachableServer() throws Exception {
        // An error reply and a closed port are both expected to come back as null rather than as a
        // thrown exception.
        RpcServer server = new RpcServer("{\"jsonrpc\":\"2.0\",\"error\":{\"code\":-32601,\"message\":\"no\"},\"id\":1}");
        assertNull(new nwrpc(server.url(), "master").exec("checkNotificationsMobile", ""));
        server.stop();
        // Same URL after stop, so this request cannot connect.
        assertNull(new nwrpc(server.url(), "master").exec("checkNotificationsMobile", ""));
    }

    @Test
    public void storeKeepsNotificationsById() {
        nwdb db = new nwdb(RuntimeEnvironment.getApplication());
        // On an empty table the max query still returns one row whose value is null, so callers
        // must check isNull.
        Cursor max = db.getMaxNotification();
        assertEquals(1, max.getCount());
        max.moveToFirst();
        assertTrue(max.isNull(0));

        db.prepareInsert(5, "Ana", "uno");
        db.prepareInsert(3, "Luis", "dos");
        // A repeated id keeps the first row; the later insert must neither replace it nor add a
        // second row.
        db.prepareInsert(5, "Otro", "repetido");
        max = db.getMaxNotification();
        max.moveToFirst();
        assertEquals(5, max.getInt(max.getColumnIndex("id")));
        Cursor rows = db.getReadableDatabase().rawQuery("SELECT enviado_por FROM nw_notifications WHERE id = ?", new String[]{"5"});
        rows.moveToFirst();
        assertEquals("Ana", rows.getString(0));
        assertEquals(1, rows.getCount());

        // Expected to throw at this point, after the store has already been opened and filled
        // above.
        assertThrows(SQLException.class, () -> db.createDB("nw"));

        SQLiteDatabase w = db.getWritableDatabase();
        // onUpgrade runs inside a transaction, the way SQLiteOpenHelper calls it.
        w.beginTransaction();
        db.onUpgrade(w, 1, 2);
        w.setTransactionSuccessful();
        w.endTransaction();
        // The query succeeding with zero rows shows the upgrade leaves the table present but
        // empty.
        assertEquals(0, w.rawQuery("SELECT id FROM nw_notifications", null).getCount());
    }
}
