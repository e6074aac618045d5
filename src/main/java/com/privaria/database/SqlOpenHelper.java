/*
 * Creates the DeviceBindingInfo table of bound-device records, and on any version increase drops
 * it and recreates it empty. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the
 * stored version is below DATABASE_VERSION, and both reach createTable, which builds the table
 * only if it is absent. getDatabaseVersion stands apart: it reads the app's installed versionCode
 * and is not called by this class.
 */
package com.privaria.database;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqlOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "SqlOpenHelper";
    /**
     * Any increase here discards every row of DeviceBindingInfo at the next open, because
     * onUpgrade keeps no data.
     */
    private static final int DATABASE_VERSION = 137;

    public SqlOpenHelper(Context context, String databaseName){
        super(context, databaseName, null, DATABASE_VERSION);
        Log.d(TAG,"SqlOpenHelper->version:"+DATABASE_VERSION);
    }

    /**
     * Returns the installed package's versionCode, not DATABASE_VERSION; NameNotFoundException is
     * rethrown as an unchecked RuntimeException.
     */
    public static int getDatabaseVersion(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo inf = pm.getPackageInfo(context.getPackageName(), 0);
            return inf.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("couldn't get version code for " + context);
        }
    }

    /**
     * There is no primary key or unique constraint, so the same serialnum or deviceid can appear
     * in several rows.
     */
    private void createTable(SQLiteDatabase database){
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("CREATE TABLE IF NOT EXISTS DeviceBindingInfo ");
            sql.append("(");
            sql.append("serialnum       TEXT,");
            sql.append("deviceid        TEXT,");
            sql.append("mcu             TEXT,");
            sql.append("macaddress      TEXT,");
            sql.append("mod             TEXT,");
            sql.append("man             TEXT,");
            sql.append("firmware        TEXT,");
            sql.append("updatetime      INTEGER,");//updatetime
            sql.append("devicename      TEXT,");
            sql.append("status          INTEGER,");//STATUS
            sql.append("usertype        INTEGER,");//USERTPE
            sql.append("lasttime       INTEGER,");//lasttime
            sql.append("lastlowbatt     INTEGER,");//lastlowbatt
            sql.append("cat     TEXT,");//user device cat
            sql.append("ap_ssid     TEXT,");//ap device ssid
            sql.append("ap_ip     TEXT");//ap device last ip

            sql.append(");");
            database.execSQL(sql.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.d(TAG,"SqlOpenHelper->onCreate()");
        createTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.d(TAG,"SqlOpenHelper->onUpgrade()");
        // SQLiteOpenHelper calls onUpgrade only when the stored version is lower than the one
        // passed to its constructor, here DATABASE_VERSION, so this test holds on every call it
        // makes.
        if(oldVersion < DATABASE_VERSION) {
            Log.d(TAG,"upgrade database from " + oldVersion + " to " + DATABASE_VERSION);
            StringBuffer sqlDrop = new StringBuffer();
            sqlDrop.append("DROP TABLE DeviceBindingInfo");
            try {
                // A failed DROP, such as when the table is missing, is only printed; createTable
                // still runs, and IF NOT EXISTS keeps any table that remains.
                database.execSQL(sqlDrop.toString());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            createTable(database);
        }
    }
}
