/*
 * Stores device messages for one account in a SQLite file named after a hash of the account's
 * union id, using MsgSqlOpenHelper for the schema. Inserts write a message row into DeviceMsgInfo
 * and a per-day marker into DeviceMsgDate. Queries read messages by device and day, list a
 * device's marked days, or find its newest battery event, and deletions prune rows by age, by
 * index or by device. Most methods fetch the helper's database, do one piece of work, log and
 * swallow any exception, and return an empty result, false or nothing on failure. Several methods
 * close the database when done, so the next call reopens it through the helper.
 */
package com.privaria.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privaria.cloud.CloudMsgInfo;
import com.privaria.utils.DateTimeUtils;
import com.privaria.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class MsgVEyesDeviceDatabase {
    private static final String TAG = "VEyes_Msg_Database";
    private final static String DB_MSG_NAME = "_veyes_msg.db";
    /**
     * One helper per instance, shared by every method; each database handle used below comes from
     * it.
     */
    private MsgSqlOpenHelper mMsgSqlOpenHelper;
    /**
     * Keeps the union id exactly as passed in, for getUnionid; only the hashed form goes into the
     * file name.
     */
    private String mUnionid;

    public MsgVEyesDeviceDatabase(Context context, String unionId){
        mUnionid = unionId;
        // The parameter is overwritten only after the raw value is saved; the file name becomes
        // the key from Utils.hashKey plus "_veyes_msg.db", so each account gets its own file.
        unionId = Utils.hashKey(unionId);
        mMsgSqlOpenHelper = new MsgSqlOpenHelper(context,unionId+DB_MSG_NAME);
    }

    public void closeMsgStorage(){
        // getReadableDatabase opens, creating or upgrading if needed, a database that is closed,
        // so this call can open the file only to close it again.
        SQLiteDatabase mSQLiteDatabase = mMsgSqlOpenHelper.getReadableDatabase();
        if (mSQLiteDatabase != null){
            mSQLiteDatabase.close();
        }
    }

    /**
     * Empties DeviceMsgInfo inside a transaction and returns true only when the delete ran;
     * DeviceMsgDate is not touched.
     */
    public boolean deleteAllMsginfo(){
        SQLiteDatabase mSqLiteDatebase = mMsgSqlOpenHelper.getWritableDatabase();
        boolean ret = false;
        mSqLiteDatebase.beginTransaction();
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("DELETE FROM DeviceMsgInfo");
            mSqLiteDatebase.execSQL(sql.toString());
            mSqLiteDatebase.setTransactionSuccessful();
            ret = true;
        }catch (Exception e){
            Log.d(TAG,"-----Delete fail:"+e.getMessage());
        }finally {
            // endTransaction commits only if setTransactionSuccessful was reached; after an
            // exception it rolls back.
            mSqLiteDatebase.endTransaction();
        }
        mSqLiteDatebase.close();
        return ret;
    }

    /**
     * Removes day markers older than the start of the local day 3 or 7 days back, or all markers
     * when nDays is -1; any other value deletes nothing and logs -1.
     */
    public void deleteDateFlaginfo(int nDays){
        SQLiteDatabase mSqLiteDatebase = mMsgSqlOpenHelper.getWritableDatabase();
        int affectedRows = -1;
        try{
            if(nDays == 3) {
                // date('now','localtime','start of day','-3 day') is the local date three days
                // back as YYYY-MM-DD. The comparison is textual, so stored dates must use the same
                // zero-padded form to order correctly.
                affectedRows = mSqLiteDatebase.delete("DeviceMsgDate", "time < date(?,?,?,?)", new String[]{"now", "localtime", "start of day", "-3 day"});
            }
            else if(nDays == 7) {
                affectedRows = mSqLiteDatebase.delete("DeviceMsgDate", "time < date(?,?,?,?)", new String[]{"now", "localtime", "start of day", "-7 day"});
            }
            else if(nDays == -1) {
                // A null where clause makes delete remove every row.
                affectedRows = mSqLiteDatebase.delete("DeviceMsgDate", null, null);
            }
            Log.d(TAG, "updateDateFlaginfo affected rows ret: " + affectedRows);
        }catch (Exception e){
            Log.d(TAG,"updateDateFlaginfo() fail:"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Deletes messages stamped at or before a cutoff when nTotalDays is positive and every message
     * when it is -1; zero and other negative values do nothing.
     */
    public void deleteMsg(int nTotalDays){
        if(nTotalDays > 0) {
            long localTime = System.currentTimeMillis();
            int oneDay = 24 * 60 * 60;
            // start of the current local day, in seconds, minus the kept days
            int zoneOffset = TimeZone.getDefault().getOffset(localTime);
            // With a zone offset of 28,800,000 ms and localTime 1,700,000,000,000, adding the
            // offset and flooring to whole days gives 1,700,006,400,000. Subtracting the offset
            // and dividing by 1000 gives local midnight, 1,699,977,600 s. With nTotalDays 3,
            // subtracting 259,200 leaves 1,699,718,400.
            long offset = ((localTime + zoneOffset) / (oneDay * 1000L) * (oneDay * 1000L) - zoneOffset) / 1000L - nTotalDays * oneDay;
            Object[] objectArray = new Object[1];
            objectArray[0] = offset;

            SQLiteDatabase mSqLiteDatebase = mMsgSqlOpenHelper.getWritableDatabase();
            try {
                StringBuffer sql = new StringBuffer();
                // The <= also deletes a message stamped exactly at the cutoff; the time column
                // must hold seconds for the comparison with this cutoff to hold.
                sql.append("delete from DeviceMsgInfo where time <= ?");
                mSqLiteDatebase.execSQL(sql.toString(), objectArray);
            } catch (Exception e){
                Log.d(TAG,"deleteMsg() fail:"+e.getMessage());
                e.printStackTrace();
            }
        }
        else if(nTotalDays == -1) {
            deleteAllMsginfo();
        }
    }

    /**
     * With deleteAll false, deletes the rows whose msgidx is in msgs and returns true only when
     * every index removed one row. With deleteAll true, deletes every row for strDeviceid and
     * returns true once the delete runs, even if it matched no rows.
     */
    public boolean deleteMsginfoWithIdx(String strDeviceid, boolean deleteAll, long[] msgs){
        SQLiteDatabase mSqLiteDatebase = mMsgSqlOpenHelper.getWritableDatabase();
        boolean ret = false;
        if(!deleteAll) {
            if(msgs.length <= 0)
                return false;
            String strWhereClause = "msgidx=?";
            String[] selectionArgs = new String[msgs.length];
            // Builds one placeholder per index: msgs {5, 9, 12} gives "msgidx=? or msgidx=? or
            // msgidx=?" with the args "5", "9", "12".
            selectionArgs[0] = String.valueOf(msgs[0]);
            if(msgs.length == 1) {
                Log.d(TAG, "ready to delete local idx:" + selectionArgs[0]);
            }
            else {
                for (int nIdx = 1; nIdx < msgs.length; ++nIdx) {
                    strWhereClause += " or msgidx=?";
                    selectionArgs[nIdx] = String.valueOf(msgs[nIdx]);
                }
            }
            try
            {
                int affectedRows = mSqLiteDatebase.delete("DeviceMsgInfo", strWhereClause, selectionArgs);
                Log.d(TAG, "affected rows ret: " + affectedRows);
                // A repeated index matches only one row, so msgs {5, 5} deletes at most one row
                // and returns false.
                if(affectedRows == msgs.length)
                    ret = true;
            }
            catch (Exception e){
                Log.d(TAG,"deleteMsginfoWithIdx() fail:"+e.getMessage());
                e.printStackTrace();
            }
        }
        else {
            try
            {
                int affectedRows = mSqLiteDatebase.delete("DeviceMsgInfo", "deviceid=?", new String[]{strDeviceid});
                Log.d(TAG, "affected rows ret: " + affectedRows);
                ret = true;
            }
            catch (Exception e){
                Log.d(TAG,"deleteMsginfoWithIdx() fail:"+e.getMessage());
                e.printStackTrace();
            }
        }
        
        mSqLiteDatebase.close();
        return ret;
    }

    /**
     * Reads every message row in cursor order; unlike getDayMsginfo, it does not read the flag
     * column.
     */
    public List<CloudMsgInfo.MsgContent> getAllMsginfo(){
        List<CloudMsgInfo.MsgContent> arrMsgs = new ArrayList<CloudMsgInfo.MsgContent>();
        SQLiteDatabase mSQLiteDatabase = mMsgSqlOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = mSQLiteDatabase.rawQuery("select * from DeviceMsgInfo ", null);
            while(cursor.moveToNext()) {
                CloudMsgInfo.MsgContent msg = new CloudMsgInfo.MsgContent();
                msg.type = cursor.getString(cursor.getColumnIndex("type"));
                msg.img = cursor.getString(cursor.getColumnIndex("img"));
                msg.video = cursor.getString(cursor.getColumnIndex("video"));
                msg.time = cursor.getInt(cursor.getColumnIndex("time"));
                msg.msgidx = cursor.getLong(cursor.getColumnIndex("msgidx"));
                msg.deviceid = cursor.getString(cursor.getColumnIndex("deviceid"));
                msg.category = cursor.getString(cursor.getColumnIndex("category"));
                // getColumnIndex returns -1 when the column is absent, and then msg.aeskey is left
                // unset.
                int aesKeyIdx = cursor.getColumnIndex("aeskey");
                if(aesKeyIdx != -1) {
                    msg.aeskey = cursor.getString(aesKeyIdx);
                }
                arrMsgs.add(msg);
            }
        } catch (Exception e){
            Log.d(TAG,"getAllMsginfo() fail:"+e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        mSQLiteDatabase.close();
        return arrMsgs;
    }

    public ArrayList<String> getDateFlaginfo(String deviceid){
        ArrayList<String> flag = new ArrayList<String>();
        SQLiteDatabase mSQLiteDatabase = mMsgSqlOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The primary key already makes each (deviceid, time) pair unique, so the group by
            // returns each stored date once, in the text form in which it was stored.
            cursor = mSQLiteDatabase.rawQuery("select * from DeviceMsgDate where deviceid=? group by deviceid, time", new String[]{deviceid});
            while(cursor.moveToNext()) {
                flag.add(cursor.getString(cursor.getColumnIndex("time")));
            }
        } catch (Exception e){
            Log.d(TAG,"getDateFlaginfo() fail:"+e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        mSQLiteDatabase.close();
        return flag;
    }

    /**
     * day is a start time in seconds; the window spans 24 hours from it, whatever the local
     * midnight is.
     */
    public List<CloudMsgInfo.MsgContent> getDayMsginfo(String deviceid, long day){
        List<CloudMsgInfo.MsgContent> arrMsgs = new ArrayList<CloudMsgInfo.MsgContent>();
        SQLiteDatabase mSQLiteDatabase = mMsgSqlOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // For day = D this returns rows with D <= time < D + 86400, so a message stamped
            // exactly D is included.
            cursor = mSQLiteDatabase.rawQuery("select * from DeviceMsgInfo where deviceid=? and time>=? and time<?", new String[]{deviceid, String.valueOf(day), String.valueOf(day+24*3600L)});
            while(cursor.moveToNext()) {
                CloudMsgInfo.MsgContent msg = new CloudMsgInfo.MsgContent();
                msg.type = cursor.getString(cursor.getColumnIndex("type"));
                msg.img = cursor.getString(cursor.getColumnIndex("img"));
                msg.video = cursor.getString(cursor.getColumnIndex("video"));
                msg.time = cursor.getInt(cursor.getColumnIndex("time"));
                msg.msgidx = cursor.getLong(cursor.getColumnIndex("msgidx"));
                msg.deviceid = cursor.getString(cursor.getColumnIndex("deviceid"));
                int aesKeyIdx = cursor.getColumnIndex("aeskey");
                if(aesKeyIdx != -1) {
                    msg.aeskey = cursor.getString(aesKeyIdx);
                }
                msg.flag = cursor.getInt(cursor.getColumnIndex("flag"));
                msg.category = cursor.getString(cursor.getColumnIndex("category"));
                arrMsgs.add(msg);
            }
        } catch (Exception e){
            Log.d(TAG,"getDayMsginfo() fail:"+e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        mSQLiteDatabase.close();
        return arrMsgs;
    }

    /**
     * Returns the device's event_battery row with the greatest time; if several rows share that
     * time, the last one read wins; if there are none, a fresh MsgContent with default fields is
     * returned.
     */
    public CloudMsgInfo.MsgContent getLastLowBattTime(String deviceid){
        CloudMsgInfo.MsgContent maxMsg = new CloudMsgInfo.MsgContent();
        SQLiteDatabase mSQLiteDatabase = mMsgSqlOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // deviceid and type are bound twice, once for the outer query and once for the
            // max(time) subquery.
            cursor = mSQLiteDatabase.rawQuery("select * from DeviceMsgInfo where deviceid=? and type=? and time=(select max(time) from DeviceMsgInfo where deviceid=? and type=?)", new String[]{deviceid, "event_battery", deviceid, "event_battery"});
            while(cursor.moveToNext()) {
                Log.d(TAG,"cursor.getInt(cursor.getColumnIndex(time)"+cursor.getInt(cursor.getColumnIndex("time")));
                maxMsg = new CloudMsgInfo.MsgContent();
                maxMsg.type = cursor.getString(cursor.getColumnIndex("type"));
                maxMsg.img = cursor.getString(cursor.getColumnIndex("img"));
                maxMsg.video = cursor.getString(cursor.getColumnIndex("video"));
                maxMsg.time = cursor.getInt(cursor.getColumnIndex("time"));
                maxMsg.msgidx = cursor.getLong(cursor.getColumnIndex("msgidx"));
                maxMsg.deviceid = cursor.getString(cursor.getColumnIndex("deviceid"));
                int aesKeyIdx = cursor.getColumnIndex("aeskey");
                if(aesKeyIdx != -1) {
                    maxMsg.aeskey = cursor.getString(aesKeyIdx);
                }
                maxMsg.flag = cursor.getInt(cursor.getColumnIndex("flag"));
                maxMsg.category = cursor.getString(cursor.getColumnIndex("category"));
            }
        } catch (Exception e){
            Log.d(TAG,"getLastLowBattTime() fail:"+e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        mSQLiteDatabase.close();
        return maxMsg;
    }

    /**
     * count(*) always yields one row, so moveToFirst then reading column 0 gives the total; on
     * failure the result is 0. The database is left open here.
     */
    public long getMsgCount(){
        Long count = 0L;
        SQLiteDatabase mSQLiteDatabase = mMsgSqlOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = mSQLiteDatabase.rawQuery("select count(*) from DeviceMsgInfo", null);
            cursor.moveToFirst();
            count = cursor.getLong(0);
        } catch (Exception e){
            Log.d(TAG,"getMsgCount() fail:"+e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return count;
    }

    public String getUnionid() {
        return mUnionid;
    }

    /**
     * Inserts the whole batch in one transaction. If any statement throws SQLException, the loop
     * carries on, but the transaction is not marked successful, so endTransaction rolls back every
     * row and the method returns false. An empty list returns false before the database is opened.
     */
    public boolean insertMsginfo(ArrayList<CloudMsgInfo.MsgContent> allMsg){
        if(allMsg.size() <= 0)
            return false;
        Log.d(TAG,"## insertMsginfo >>>>>");
        SQLiteDatabase mSQLiteDatabase = mMsgSqlOpenHelper.getWritableDatabase();
        // Both argument arrays are reused, and each pass overwrites every slot before its
        // statements run.
        Object[] bindArgs =  new Object[9];
        Object[] bindArgsDate =  new Object[2];

        mSQLiteDatabase.beginTransaction();
        boolean success = true;
        for( CloudMsgInfo.MsgContent msgContent: allMsg){
            bindArgs[0] = msgContent.getMsgidx();
            bindArgs[1] = msgContent.getDeviceid();
            bindArgs[2] = msgContent.getType();
            bindArgs[3] = msgContent.getImg();
            bindArgs[4] = msgContent.getVideo();
            bindArgs[5] = msgContent.getTime();
            bindArgs[6] = msgContent.aeskey;
            bindArgs[7] = msgContent.getFlag();
            bindArgs[8] = msgContent.getCategory();
            bindArgsDate[0] = msgContent.getDeviceid();
            // Message time is in seconds; the long literal 1000l makes the product long, so
            // 1,700,000,000 × 1000 does not wrap around an int.
            bindArgsDate[1] = DateTimeUtils.getTime(msgContent.getTime()*1000l,DateTimeUtils.DATE_FORMAT_DATE);

            try {
                StringBuffer sql = new StringBuffer();
                // OR IGNORE leaves a row whose msgidx already exists unchanged; updateMsgFlaginfo
                // is the path that overwrites one.
                sql.append("insert OR IGNORE into DeviceMsgInfo(msgidx,deviceid,type,img,video,time,aeskey,flag,category) values(?,?,?,?,?,?,?,?,?)");
                mSQLiteDatabase.execSQL(sql.toString(),bindArgs);

                StringBuffer sqlDate = new StringBuffer();
                // A second message from the same device on the same day hits the (deviceid, time)
                // key and is ignored, leaving one marker per device per day.
                sqlDate.append("insert OR IGNORE into DeviceMsgDate(deviceid,time) values(?,?)");
                mSQLiteDatabase.execSQL(sqlDate.toString(),bindArgsDate);

            } catch (SQLException e) {
                e.printStackTrace();
                success = false;
            }
        }
        if(success)
            mSQLiteDatabase.setTransactionSuccessful();
        mSQLiteDatabase.endTransaction();
        mSQLiteDatabase.close();
        Log.d(TAG,"## insertMsginfo <<<<<, success: "+success);
        return success;
    }

    /**
     * "delete" removes the marker for that device and date, "replace" stores it, and any other
     * flag does nothing; a null flag throws inside the try and is only logged.
     */
    public void updateDateFlaginfo(String deviceid, String strTime, String flag){
        String[] selectionArgs = {deviceid, strTime};
        ContentValues values = new ContentValues();
        values.put("deviceid", deviceid);
        values.put("time", strTime);
        SQLiteDatabase mSqLiteDatebase = mMsgSqlOpenHelper.getWritableDatabase();
        try{
            if(flag.equals("delete")){
                mSqLiteDatebase.delete("DeviceMsgDate", "deviceid=? and time=?", selectionArgs);
            }
            else if(flag.equals("replace")){
                // On a (deviceid, time) conflict, replace deletes the old row and inserts this one
                // with the same two values, so the net effect is an insert if missing.
                mSqLiteDatebase.replace("DeviceMsgDate", null, values);
            }
        }catch (Exception e){
            Log.d(TAG,"updateDateFlaginfo() fail:"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole message with the new flag through replace: since msgidx is the primary key,
     * an existing row with that index is replaced by these values and a missing one is inserted.
     * The logged value is the new row id, or -1 on error.
     */
    public void updateMsgFlaginfo(CloudMsgInfo.MsgContent msg, int flag){
        ContentValues values = new ContentValues();
        values.put("msgidx", msg.getMsgidx());
        values.put("deviceid", msg.getDeviceid());
        values.put("type", msg.getType());
        values.put("img", msg.getImg());
        values.put("video", msg.getVideo());
        values.put("time", msg.getTime());
        values.put("aeskey", msg.getAeskey());
        values.put("flag", flag);
        values.put("category", msg.getCategory());
        SQLiteDatabase mSqLiteDatebase = mMsgSqlOpenHelper.getWritableDatabase();
        try{
            long affectedRows = mSqLiteDatebase.replace("DeviceMsgInfo", null, values);
            Log.d(TAG, "updateMsgFlaginfo affected rows ret: " + affectedRows);
        }catch (Exception e){
            Log.d(TAG,"updateMsgFlaginfo() fail:"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Unlike the batch overload, this uses no transaction, so the message row stays stored if the
     * date insert then fails and false is returned.
     */
    public boolean insertMsginfo(CloudMsgInfo.MsgContent msg){
        boolean success = false;
        SQLiteDatabase mSQLiteDatabase = mMsgSqlOpenHelper.getWritableDatabase();
        Object[] bindArgs =  new Object[9];
        bindArgs[0] = msg.getMsgidx();
        bindArgs[1] = msg.getDeviceid();
        bindArgs[2] = msg.getType();
        bindArgs[3] = msg.getImg();
        bindArgs[4] = msg.getVideo();
        bindArgs[5] = msg.getTime();
        bindArgs[6] = msg.aeskey;
        bindArgs[7] = msg.getFlag();
        bindArgs[8] = msg.getCategory();
        Object[] bindArgsDate =  new Object[2];
        bindArgsDate[0] = msg.getDeviceid();
        bindArgsDate[1] = msg.getTime();

        try {
            StringBuffer sql = new StringBuffer();
            sql.append("insert OR IGNORE into DeviceMsgInfo(msgidx,deviceid,type,img,video,time,aeskey,flag,category) values(?,?,?,?,?,?,?,?,?)");
            mSQLiteDatabase.execSQL(sql.toString(),bindArgs);

            StringBuffer sqlDate = new StringBuffer();
            // date(?, 'unixepoch') turns seconds into a UTC YYYY-MM-DD; for example 86400 becomes
            // '1970-01-02'. The batch overload formats the date with DateTimeUtils instead.
            sqlDate.append("insert OR IGNORE into DeviceMsgDate(deviceid,time) values(?,date(?, 'unixepoch'))");
            mSQLiteDatabase.execSQL(sqlDate.toString(),bindArgsDate);
            success = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mSQLiteDatabase.close();
        return success;

    }
}
