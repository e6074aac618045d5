/*
 * Creates and migrates the per-account message database, which holds two tables: DeviceMsgInfo has
 * one row per message keyed by msgidx, and DeviceMsgDate has one row per device and calendar day.
 * Android's SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when the stored
 * version is below DATABASE_VERSION. An upgrade either adds columns in place or drops both tables
 * and calls onCreate again. SQL errors are printed and swallowed, so a failed statement leaves the
 * schema as it was without stopping the open.
 */
package com.privaria.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MsgSqlOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "VEyes_MsgSqlOpenHelper";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on each existing database file at
     * its next open, and the branches there compare oldVersion against it.
     */
    private static final int DATABASE_VERSION = 42;

    public MsgSqlOpenHelper(Context context, String databaseName){
        // The null cursor factory selects the default one; the file is opened only on the first
        // getReadableDatabase or getWritableDatabase call, not here.
        super(context, databaseName, null, DATABASE_VERSION);
        Log.d(TAG,"MsgSqlOpenHelper->version:"+DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.d(TAG,"MsgSqlOpenHelper->onCreate()");
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("CREATE TABLE IF NOT EXISTS DeviceMsgInfo ");
            sql.append("(");
            // An INTEGER primary key aliases the rowid, so inserting a msgidx that already exists
            // conflicts; the OR IGNORE inserts and the replace calls in MsgVEyesDeviceDatabase
            // rely on this.
            sql.append("msgidx     INTEGER primary key,");
            sql.append("deviceid   TEXT,");
            sql.append("type       TEXT,");
            sql.append("img        TEXT,"); // picUrl
            sql.append("video      TEXT,");// videoUrl
            sql.append("aeskey     TEXT,");// aeskey
            sql.append("time       INTEGER,");//createTime
            sql.append("flag       INTEGER,");
            sql.append("category   TEXT");
            sql.append(");");
            database.execSQL(sql.toString());
            StringBuffer sqlDate = new StringBuffer();
            sqlDate.append("CREATE TABLE IF NOT EXISTS DeviceMsgDate ");
            sqlDate.append("(");
            sqlDate.append("deviceid   TEXT,");
            sqlDate.append("time       TEXT,");
            // The composite key lets a date appear once per device, so a repeated (deviceid, time)
            // pair is a conflict.
            sqlDate.append("PRIMARY KEY(deviceid,time)");
            sqlDate.append(");");
            database.execSQL(sqlDate.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.d(TAG,"MsgSqlOpenHelper->onUpgrade()");
        Log.d(TAG,"upgrade database from " + oldVersion + " to " + DATABASE_VERSION);
        // Column additions run in sequence for every step at or above oldVersion; versions 38 to 41 rebuild the tables.
        if(oldVersion <= 36) {
            StringBuffer sql = new StringBuffer();
            // SQLite rejects adding a column that already exists; that error is caught and printed
            // here, so the upgrade continues.
            sql.append("ALTER TABLE DeviceMsgInfo ADD COLUMN aeskey TEXT;");
            try {
                database.execSQL(sql.toString());
            }catch (SQLException e) {
                e.printStackTrace();
            }

        }
        // This is a separate if rather than an else-if of the block above, so oldVersion 36 runs
        // both additions: first aeskey, then flag.
        if(oldVersion <= 37) {
            StringBuffer sql = new StringBuffer();
            sql.append("ALTER TABLE DeviceMsgInfo ADD COLUMN flag INTEGER;");
            try {
                database.execSQL(sql.toString());
            }catch (SQLException e) {
                e.printStackTrace();
            }

        } else if(oldVersion < DATABASE_VERSION) {
            StringBuffer sql = new StringBuffer();
            sql.append("DROP TABLE DeviceMsgInfo");
            StringBuffer sqlDate = new StringBuffer();
            sqlDate.append("DROP TABLE DeviceMsgDate");
            // If the first DROP throws, the second is skipped; onCreate still runs, and IF NOT
            // EXISTS keeps any table that survived.
            try {
                database.execSQL(sql.toString());
                database.execSQL(sqlDate.toString());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            onCreate(database);
        }
    }
}
