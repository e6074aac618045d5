/*
 * Wraps a SQLite database for the Countries table defined in DBTable: creating tables, checking
 * whether a table exists, bulk inserting country entities and reading them back either as a Cursor
 * or as a list. Writes go through getWritableDatabase and run inside a transaction, so a batch
 * either commits whole or rolls back. insertCountries creates the table itself before inserting,
 * so it works on a fresh database, while the query methods print any SQLException instead of
 * throwing it. queryAllCountries and inertOrUpdateDateBatch close the database when they finish,
 * whereas getAllCountries leaves its Cursor open for the caller to close.
 */
package com.ed.happlyhome.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ed.happlyhome.entity.CountriesEnity;

import java.util.ArrayList;
import java.util.List;

public class DBUtils extends DBOpenHelper {
    public DBUtils(Context context,String name) {
        super(context,name);
    }

    /**
     * Runs any DDL string as given; with DBTable.COUNTRIES_TABLE_SQL it does nothing when the
     * table already exists.
     */
    public void createTable(String sqlTable){
        getWritableDatabase().execSQL(sqlTable);
    }

    /**
     * 检测数据库中表是否存在
     */
    public boolean exitDataBase(String tableName) {
        // The table name is bound as a ? parameter, and count(*) yields a single row, so the
        // result is 1 when the table exists and 0 when it does not; the type='table' filter skips
        // indexes and views of the same name.
        String sql = "select count(*) as c from sqlite_master where type ='table' and name =?;";
        Cursor cursor = db.rawQuery(sql,new String[]{tableName});
        try {
            // On a fresh cursor moveToNext moves to the first row; the false branch covers a
            // cursor that has no rows.
            if (!cursor.moveToNext()) {
                return false;
            }else{
                return cursor.getInt(0) > 0;
            }
        } finally {
            // Closed in finally, so the cursor is released on both returns and if reading throws.
            cursor.close();
        }
    }

    /**
     * 获取数据库中所有国家和地区数据
     */
    public Cursor getAllCountries(){
        Cursor cursor=null;
        try {
            // The all-null arguments select every column and row in no set order; on SQLException
            // the error is printed and null is returned, so callers must check for null, and on
            // success they own the open Cursor.
            cursor=getWritableDatabase().query(DBTable.TABLE_NAME_COUNTRIES,null,null,null,null,null,null,null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cursor;
    }
    /**
     * 传入sql语句的list，批量执行，删除，更新，插入
     */
    public boolean inertOrUpdateDateBatch(List<String> sqls){
        // All statements share one transaction. If any throws, setTransactionSuccessful is skipped,
        // endTransaction rolls back the whole list and false is returned. The database is closed
        // afterwards either way, and an empty list commits nothing.
        SQLiteDatabase writableDatabase = getWritableDatabase();
        //开始事务
        writableDatabase.beginTransaction();
        try {
            // A null list throws NullPointerException here, which the catch below turns into false
            // after the finally block rolls back.
            for (String sql:sqls){
                //执行sql语句
                writableDatabase.execSQL(sql);
            }
            //事务执行成功
            writableDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Catching Exception rather than only SQLException means any failure ends in false
            // instead of propagating.
            return false;
        }finally {
            //关闭事务
            writableDatabase.endTransaction();
            //关闭持有的数据库
            writableDatabase.close();
        }
    }
    /**
     * 传入查询结果实体类对象,插入数据库
     */
    public void insertCountries(List<CountriesEnity> countriesEnities){
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            // Creating the table first, in the same try, lets this run against a database that has
            // no Countries table yet.
            writableDatabase.execSQL(DBTable.COUNTRIES_TABLE_SQL);
            //定义预编译sql语句
            String sql="insert into "+ DBTable.TABLE_NAME_COUNTRIES+"(id, areaCode, country, countryCode, initial) values(?,?,?,?,?)";
            // The statement is compiled once and rebound for each entity, so 100 entities cost one
            // compile and 100 inserts inside a single transaction.
            SQLiteStatement sqLiteStatement=writableDatabase.compileStatement(sql);
            //开启事务
            writableDatabase.beginTransaction();
            try {
            for (CountriesEnity countriesEnity:countriesEnities){
                // cid is not bound, so SQLite assigns it; bindString throws
                // IllegalArgumentException on a null value, which the SQLException catch does not
                // handle, so a null field ends the transaction without success and rolls back the
                // whole list.
                sqLiteStatement.bindLong(1,countriesEnity.getId());
                sqLiteStatement.bindString(2,countriesEnity.getAreaCode());
                sqLiteStatement.bindString(3,countriesEnity.getCountry());
                sqLiteStatement.bindString(4,countriesEnity.getCountryCode());
                sqLiteStatement.bindString(5,countriesEnity.getInitial());
                sqLiteStatement.executeInsert();
            }
            //设置事务实现成功
            writableDatabase.setTransactionSuccessful();
            } finally {
                //关闭事务
                writableDatabase.endTransaction();
                // The statement is closed after endTransaction whether the loop finished or threw,
                // but unlike the other write methods the database stays open.
                sqLiteStatement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询数据库中所有数据,返回实体类对象集合
     */
    public List<CountriesEnity> queryAllCountries(){
        List<CountriesEnity> countriesEnities=new ArrayList<>();
        Cursor cursor=null;
        try {
            cursor=getWritableDatabase().query(DBTable.TABLE_NAME_COUNTRIES,null,null,null,null,null,null,null);
            // An empty table skips the loop and leaves the list empty.
            if (cursor.getCount()>0){
                cursor.moveToFirst();
                // With 3 rows the loop reads rows 0, 1 and 2, and the final moveToNext leaves the
                // cursor past the end without being read.
                for (int i=0;i<cursor.getCount();i++){
                    // Column indexes are looked up by name for each row; cid is never read, so
                    // entities carry only the five data columns.
                    int id=cursor.getInt(cursor.getColumnIndex("id"));
                    String areaCode=cursor.getString(cursor.getColumnIndex("areaCode"));
                    String country=cursor.getString(cursor.getColumnIndex("country"));
                    String countryCode=cursor.getString(cursor.getColumnIndex("countryCode"));
                    String initial=cursor.getString(cursor.getColumnIndex("initial"));
                    CountriesEnity countriesEnity=new CountriesEnity();
                    countriesEnity.setId(id);
                    countriesEnity.setAreaCode(areaCode);
                    countriesEnity.setCountry(country);
                    countriesEnity.setCountryCode(countryCode);
                    countriesEnity.setInitial(initial);
                    countriesEnities.add(countriesEnity);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            getWritableDatabase().close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The list holds the rows read before any SQLException, so a missing Countries table gives
        // an empty list rather than an error.
        return countriesEnities;
    }
}
