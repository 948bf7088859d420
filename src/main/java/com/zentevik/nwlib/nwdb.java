/*
 * Stores received notifications in SQLite, one row per id with the sender and message.
 * NotificationIntentService reads the highest id to decide which server items are new and inserts
 * the ones it posts. The table is created the first time the database opens. Any version change
 * drops and recreates it, which loses all stored rows.
 */
package com.zentevik.nwlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class nwdb extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "nwdbtask.db";
    public static final String TABLE_NAME = "nw_notifications";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "enviado_por";
    public static final String COLUMN_MENSAJE = "mensaje";
    /**
     * Changing this value triggers onUpgrade, which discards every stored notification.
     */
    private static final int DATABASE_VERSION = 1;

    public nwdb(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //OVERRIDES
    public void onCreate(SQLiteDatabase db){
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY ," +  COLUMN_NAME + " TEXT, " + COLUMN_MENSAJE + " TEXT)";
        db.execSQL(CREATE_TABLE);
    }

    public  void createDB(String name){
        SQLiteDatabase db = this.getWritableDatabase();
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY, " +  COLUMN_NAME + " TEXT, " + COLUMN_MENSAJE + " TEXT)";
        db.execSQL(CREATE_TABLE);
    }

    /**
     * COLUMN_ID is the INTEGER PRIMARY KEY. On a repeated id, SQLiteDatabase.insert returns -1
     * instead of throwing, so the table is left unchanged.
     */
    public boolean prepareInsert(Integer id,String name,String mensaje){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ID, id);
        contentValues.put(COLUMN_NAME, name);
        contentValues.put(COLUMN_MENSAJE, mensaje);
        db.insert(nwdb.TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * The cursor always has exactly one row, and its id column is null when the table is empty.
     * The caller owns the cursor and must close it.
     */
    public Cursor getMaxNotification(){
        String query = "SELECT MAX(id) as id FROM " + nwdb.TABLE_NAME;
        return this.getReadableDatabase().rawQuery( query, null );
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration step: any version difference drops and recreates the table.
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + nwdb.TABLE_NAME);
            onCreate(db);
        }
    }
}
