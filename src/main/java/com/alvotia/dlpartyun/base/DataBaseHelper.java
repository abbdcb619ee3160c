/*
 * Creates and versions the app's local SQLite database of six tables: watch history, effective
 * play time, messages, friends, courses and customers. onCreate builds all of them for a fresh
 * install. onUpgrade brings an older file up to VERSION one step at a time, adding tables and
 * columns. The two helper methods each open the writable database, act on one table and close it
 * before returning.
 */
package com.alvotia.dlpartyun.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * countTime is part of a freshly created table, so only upgrades from below version 6 add it
     * with ALTER TABLE.
     */
    private final String WATCHHISTORY = "create table WatchHistory( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, userId VARCHAR, courseId VARCHAR, courseWareId VARCHAR,watchTime varchar,time varchar,countTime varchar)";
    private final String PLAYEFFECTIVETIME = "create table playeffectivetime( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, userId VARCHAR, courseWareId VARCHAR,beginTime varchar,endTime varchar,allTime varchar)";
    private final String MESSAGE_NOTIFICATIONS = "create table messagetable( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,userId VARCHAR,customId VARCHAR, title VARCHAR, content VARCHAR,date VARCHAR,taskId VARCHAR,taskTime VARCHAR,taskName VARCHAR,taskDescribe VARCHAR,msgType VARCHAR,isReaded VARCHAR,notificationId VARCHAR)";
    private final String MY_FRIEND = "create table friendtable( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,userId VARCHAR,customId VARCHAR, friendId VARCHAR, friendName VARCHAR,friendAddress VARCHAR,friendPhoto VARCHAR,friendPhone VARCHAR,friendSex VARCHAR,friendBirthday VARCHAR,sortKey VARCHAR)";
    private final String COURSE = "create table coursetable( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,userId VARCHAR,customerId VARCHAR, courseId VARCHAR, courseName VARCHAR, coursePhoto VARCHAR,courseDescribe VARCHAR,courseTeacher VARCHAR,courseTime VARCHAR,courseNumber VARCHAR, playNumber VARCHAR,unitPrice VARCHAR,buyState VARCHAR,coursewareFreeId VARCHAR,coursewareFreePath VARCHAR,publicState VARCHAR)";
    private final String CUSTOMER = "create table customertable( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,userId VARCHAR,customerId VARCHAR, customerName VARCHAR, customerPhoto VARCHAR,customerDescribe VARCHAR,customerDetails VARCHAR,course VARCHAR,address VARCHAR, customerPhone VARCHAR,students VARCHAR,activation VARCHAR,time VARCHAR)";

    private static final String DB_NAME = "wkhlSTD.db";// 默认数据库的名字
    /**
     * Read by the single-argument constructor; it is public and not final, so changing it before
     * construction changes the version that is opened.
     */
    public static int VERSION = 8;// 默认数据库的版本号
    private Context mContext;
    //有效播放时长表
    public static final String PLAYEFFECTIVETIME_TABLE = "playeffectivetime";
    //个人消息列表
    public static final String NOTIFICATION_MESSAGE_TABLE = "messagetable";
    //我的好友表名
    public static final String MY_FRIEND_TABLE = "friendtable";

    //我的课程表
    public static final String COURSE_TABLE = "coursetable";
    //客户表
    public static final String CUSTOMER_TABLE = "customertable";

    /**
     * This constructor leaves mContext unset; only the two below fill it.
     */
    public DataBaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, databaseName, factory, version);
    }

    public DataBaseHelper(Context context, int version) {
        this(context, DB_NAME, null, version);
        mContext = context;
    }

    public DataBaseHelper(Context context) {
        this(context, VERSION);
        mContext = context;
    }

    //执行创建数据表的SQL命令
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh database gets every table in its latest form here, and SQLiteOpenHelper does not
        // call onUpgrade for it.
        db.execSQL(WATCHHISTORY);
        db.execSQL(PLAYEFFECTIVETIME);
        db.execSQL(MESSAGE_NOTIFICATIONS);
        db.execSQL(MY_FRIEND);
        db.execSQL(COURSE);
        db.execSQL(CUSTOMER);
    }

    //更新表
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step runs when the old version is below it and the new one reaches it, so a jump
        // such as 4 to 8 runs steps 5 to 8 in order.
        if (oldVersion < 2 && newVersion >= 2) {
            db.execSQL(PLAYEFFECTIVETIME);
        }
        if (oldVersion < 3 && newVersion >= 3) {
            db.execSQL(MESSAGE_NOTIFICATIONS);
        }
        if (oldVersion < 4 && newVersion >= 4) {
            db.execSQL(MY_FRIEND);
        }
        if (oldVersion < 5 && newVersion >= 5) {
            db.execSQL(COURSE);
        }
        if (oldVersion < 6 && newVersion >= 6) {
            db.execSQL("alter table WatchHistory add countTime varchar;");
        }
        if (oldVersion < 7 && newVersion >= 7) {
            db.execSQL(CUSTOMER);
        }
        // COURSE already holds customerId, so only a coursetable from versions 5 to 7 is changed.
        if (oldVersion >= 5 && oldVersion < 8 && newVersion >= 8) {
            // Example from 6 to 8: step 7 creates customertable, then this step empties
            // coursetable, restarts its ids and adds customerId.
            db.execSQL("delete from coursetable;");
            // Setting seq to 0 in sqlite_sequence makes the next AUTOINCREMENT _id start again at
            // 1.
            db.execSQL("update sqlite_sequence set seq=0 where name='coursetable'");
            db.execSQL("alter table coursetable add customerId varchar;");
        }
    }
    /**
     * Only WatchHistory is cleared, and its id counter is reset the same way; the other tables
     * keep their rows.
     */
    public void clearAllDataBase() {
        SQLiteDatabase mDatabase = this.getWritableDatabase();
        String delSql1 = "delete from WatchHistory;";
        String resetSql1 = "update sqlite_sequence set seq=0 where name='WatchHistory'";
        mDatabase.execSQL(delSql1);
        mDatabase.execSQL(resetSql1);
        // Closing the database returned by getWritableDatabase means a later call has to reopen
        // it.
        mDatabase.close();
    }

    /**
     * Returns true when the table holds at least one row and false when it is empty. table is
     * passed straight to query as the table name, and every row is fetched just to count them.
     */
    public boolean isEmptyDatabase(String table) {
        // cursor.getCount()的数据，就是数据库的数据表中查询记录数，有记录时返回true
        SQLiteDatabase mDatabase = this.getWritableDatabase();
        Cursor cursor = mDatabase.query(table, null, null, null, null, null, null, null);
        if (cursor.getCount() > 0) { // 判断数据库的行数
            cursor.close();
            mDatabase.close();
            return true;
        } else {
            cursor.close();
            mDatabase.close();
            return false;
        }
    }

}
