package com.ed.happlyhome.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @Detail：数据库帮助类, 建库时创建 Countries 表
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    protected SQLiteDatabase db;

    public DBOpenHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBTable.COUNTRIES_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DBTable.COUNTRIES_TABLE_SQL);
    }
}
