/*
 * Shared SQL constants: the Countries table schema, its table name, and the database file name
 * that DBUtils builds on.
 */
package com.ed.happlyhome.db;

public class DBTable
{
    /**
     * Because of "if not exists", running this again keeps the existing table and its rows, and
     * cid as INTEGER PRIMARY KEY is filled by SQLite whenever an insert leaves it out.
     */
    public final static String COUNTRIES_TABLE_SQL = "create table if not exists Countries(" + "cid"  +
            " INTEGER PRIMARY KEY, id INTEGER not null, areaCode varchar not null, " +
            "country varchar not null, countryCode varchar not null, initial varchar not null)";
    public static final String TABLE_NAME_COUNTRIES="Countries";
    //获取数据库文件的名称;保存在设备中
    public final static String DB_NAME = "edoai.db";
}
