/*
 * Stores the cloud's device bindings for one account in a DeviceBindingInfo table and maps rows to
 * CloudDeviceInfo objects and back. Reads go through formDeviceInfo, and writes go through
 * formContentValue, or through formContentStatus when only status and lasttime change. Bulk writes
 * run in a transaction, so updateAllDeviceInfo replaces the table as a whole, and an exception
 * rolls the table back. Errors are caught and logged, and callers see them only as a null, a
 * partial list or a false result.
 */
package com.privaria.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Device records for one account, kept in a per-account SQLite file. Each public method opens the
 * database and closes it again before returning. They are synchronized: the cloud link's thread
 * writes the bond list while the screens read it, and one call's close must not cut off another's.
 */
public class VEyesDeviceDatabase {
    /**
     * Appended to the hashed account key, so each account gets its own database file.
     */
    private static final String DB_NAME = "_veyes.db";
    private static final String TAG = "VEyes_Device_Database";
    private static VEyesDeviceDatabase mInstance;
    /**
     * The account id as passed in; only the file name uses the hashed form.
     */
    private String mUnionid;
    private SqlOpenHelper mSqlOpenHelper;

    public VEyesDeviceDatabase(Context context, String unionid) {
        this.mUnionid = unionid;
        // The file name is built from Utils.hashKey of the id rather than the id itself, while
        // getUnionid still returns the unhashed value.
        unionid = Utils.hashKey(unionid);
        this.mSqlOpenHelper= new SqlOpenHelper(context, unionid + DB_NAME);
    }

    /**
     * Holds only deviceid, status and lasttime, for the partial update in updateDeviceStatus;
     * every other column of the row keeps its value.
     */
    private ContentValues formContentStatus(CloudDeviceInfo info) {
        ContentValues value = new ContentValues();
        value.put("deviceid", info.deviceid);
        value.put("status", info.status);
        value.put("lasttime", info.lasttime);
        return value;
    }

    /**
     * Column names differ from field names in two places: module goes to mod and manufacture goes
     * to man. formDeviceInfo must read back under the same names.
     */
    private ContentValues formContentValue(CloudDeviceInfo info) {
        ContentValues value = new ContentValues();
        value.put("serialnum", info.serialnum);
        value.put("deviceid", info.deviceid);
        value.put("macaddress", info.macaddress);
        value.put("mod", info.module);
        value.put("man", info.manufacture);
        value.put("firmware", info.firmware);
        value.put("updatetime", info.updatetime);
        value.put("devicename", info.devicename);
        value.put("status", info.status);
        value.put("usertype", info.usertype);
        value.put("mcu", info.mcu);
        value.put("lasttime", info.lasttime);
        value.put("lastlowbatt", info.lastlowbatt);
        value.put("cat", info.cat);
        value.put("ap_ssid", info.ap_ssid);
        value.put("ap_ip", info.ap_ip);
        return value;
    }

    /**
     * Reads the row the cursor points at, so the cursor must already be positioned on a row.
     * Columns are looked up by name, so their order in the table does not matter.
     */
    private CloudDeviceInfo formDeviceInfo(Cursor cursor) {
        CloudDeviceInfo info = new CloudDeviceInfo();
        info.macaddress = cursor.getString(cursor.getColumnIndex("macaddress"));
        info.serialnum = cursor.getString(cursor.getColumnIndex("serialnum"));
        info.deviceid = cursor.getString(cursor.getColumnIndex("deviceid"));
        info.manufacture = cursor.getString(cursor.getColumnIndex("man"));
        info.firmware = cursor.getInt(cursor.getColumnIndex("firmware"));
        info.updatetime = cursor.getInt(cursor.getColumnIndex("updatetime"));
        info.devicename = cursor.getString(cursor.getColumnIndex("devicename"));
        info.module = cursor.getString(cursor.getColumnIndex("mod"));
        info.status = cursor.getInt(cursor.getColumnIndex("status"));
        info.usertype = cursor.getInt(cursor.getColumnIndex("usertype"));
        info.mcu = cursor.getInt(cursor.getColumnIndex("mcu"));
        info.lasttime = cursor.getInt(cursor.getColumnIndex("lasttime"));
        info.lastlowbatt = cursor.getInt(cursor.getColumnIndex("lastlowbatt"));
        info.cat = cursor.getString(cursor.getColumnIndex("cat"));
        info.ap_ssid = cursor.getString(cursor.getColumnIndex("ap_ssid"));
        info.ap_ip = cursor.getString(cursor.getColumnIndex("ap_ip"));
        return info;
    }

    /**
     * getReadableDatabase opens the database if it is not already open, so this call may open it
     * just to close it.
     */
    public synchronized void closeCloudStorage() {
        SQLiteDatabase db = mSqlOpenHelper.getReadableDatabase();
        if (db != null) {
            db.close();
        }
    }

    /**
     * Returns an empty list, never null, when the table is empty. If the query or a row fails, the
     * rows read before the failure are still returned.
     */
    public synchronized List<CloudDeviceInfo> getAllDeviceinfo() {
        List<CloudDeviceInfo> deviceinfoList = new ArrayList<CloudDeviceInfo>();
        SQLiteDatabase db = mSqlOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from DeviceBindingInfo ", null);
            while (cursor.moveToNext()) {
                deviceinfoList.add(formDeviceInfo(cursor));
            }
        }  catch (Exception e) {
            e.printStackTrace();
        } finally{
            if(cursor != null) {
                cursor.close();
            }
        }
        // Runs on both the normal path and the error path, because the catch block does not
        // return.
        db.close();
        return deviceinfoList;

    }
    /**
     * Returns the first row whose deviceid matches. It returns null when no row matches, when the
     * id is empty, or when the query throws.
     */
    public synchronized CloudDeviceInfo getDeviceinfoFromMacDeviceid(String deviceid) {
        if (deviceid.isEmpty()) {
            Log.d(TAG, "-----deviceid==null");
            return null;
        }
        CloudDeviceInfo deviceInfo = null;
        SQLiteDatabase db = mSqlOpenHelper.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("select * from DeviceBindingInfo where deviceid=?", new String[] {deviceid});
            if (cursor.moveToNext()) {
                // moveToNext has already succeeded, so the count is at least one here.
                if (cursor.getCount() > 0) {
                    deviceInfo = formDeviceInfo(cursor);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return deviceInfo;
    }

    /**
     * Same lookup as by deviceid, but on the mod column. If several devices share a module, only
     * the first row returned is used.
     */
    public synchronized CloudDeviceInfo getDeviceinfoFromModule(String module) {
        if (module.isEmpty()) {
            Log.d(TAG, "-----module ==null");
            return null;
        }
        CloudDeviceInfo deviceInfo = null;
        SQLiteDatabase db = mSqlOpenHelper.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("select * from DeviceBindingInfo where mod=?", new String[]{module});
            if (cursor.moveToNext()) {
                if (cursor.getCount() > 0) {
                    deviceInfo = formDeviceInfo(cursor);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return deviceInfo;
    }

    public String getUnionid() {
        return this.mUnionid;
    }

    /**
     * Refuses a duplicate: if a row with the same deviceid exists, it returns false without
     * writing. The lookup opens and closes the database on its own, and calling it from inside
     * this synchronized method is allowed because the same thread already holds the lock.
     */
    public synchronized boolean insertDeviceinfo(CloudDeviceInfo mDeviceInfo) {
        CloudDeviceInfo deviceInfo = getDeviceinfoFromMacDeviceid(mDeviceInfo.deviceid);
        if (deviceInfo != null) {
            return false;
        }

        boolean result = false;
        SQLiteDatabase db = mSqlOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.insert("DeviceBindingInfo", null, formContentValue(mDeviceInfo));
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            Log.d(TAG, "insert fail:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
        db.close();
        return result;
    }

    /**
     * Replaces the whole table with the list. The delete and the inserts share one transaction, so
     * if an exception stops the loop, the old rows stay. An empty list leaves the table empty.
     */
    public synchronized boolean updateAllDeviceInfo(List<CloudDeviceInfo> list) {
        boolean result = false;
        SQLiteDatabase db = this.mSqlOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM DeviceBindingInfo");
            for (CloudDeviceInfo deviceInfo : list) {
                db.insert("DeviceBindingInfo", null,
                        formContentValue(deviceInfo));
            }
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        db.close();
        return result;
    }

    /**
     * Matches rows by macaddress, not deviceid, and overwrites every column with the given values.
     * The result is false only when update throws; if no row matches, update returns 0 and this
     * still gives true.
     */
    public synchronized boolean updateDeviceDB(CloudDeviceInfo deviceInfo) {
        int result = -1;
        SQLiteDatabase db = mSqlOpenHelper.getWritableDatabase();
        ContentValues value = formContentValue(deviceInfo);
        try {
            Log.d(TAG, "updateDeviceDB()" + " serialnum="
                    + deviceInfo.serialnum + ",macaddress="
                    + deviceInfo.macaddress + ",module=" + deviceInfo.module);
            result = db.update("DeviceBindingInfo", value, "macaddress=?",
                    new String[]{deviceInfo.macaddress});
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return result < 0 ? false : true;
    }

    /**
     * Updates status and lasttime for each device found in both lists, keyed by deviceid; devices
     * in only one list are ignored. For example, if old holds A and B and new holds B and C, only
     * B's row changes, using the values from new.
     */
    public synchronized boolean updateDeviceStatus(List<CloudDeviceInfo> oldinfo,
                                      List<CloudDeviceInfo> newInfo) {
        boolean result = false;
        SQLiteDatabase db = mSqlOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues value = new ContentValues();
            for (CloudDeviceInfo info : newInfo) {
                for (CloudDeviceInfo old : oldinfo) {
                    // A null deviceid in old makes equals throw here, and the whole transaction is
                    // then rolled back, so no status change is written.
                    if (old.deviceid.equals(info.deviceid)) {
                        db.update("DeviceBindingInfo", formContentStatus(info),
                                "deviceid=?", new String[]{old.deviceid});
                    }
                }
            }
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        db.close();
        return result;
    }
}
