/*
 * Reads and writes a local SQLite table of watch-history records, one row per insert, holding
 * user, course, courseware, watch time and two counter columns. Every database method builds its
 * own DataBaseHelper, opens the database, runs one statement and closes the database before
 * returning, so no connection is held between calls. None of the database methods read or fill the
 * instance fields; they are plain holders with getters and setters.
 */
package com.alvotia.dlpartyun.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvotia.dlpartyun.base.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class WatchHistoryTime {

    /**
     * Table name used by every statement below; the clear method also repeats it literally inside
     * the sqlite_sequence update.
     */
    public static final String WATCHHISTORY_TABLE = "WatchHistory";
    private String userId;
    private String courseId;
    private String courseWareId;
    private String watchTime;
    private String time;


    /**
     * 按time字段查询最后一条记录的观看时间
     */
    public String getAreaList(Context mContext,String countId) {
        // Matches rows whose time column equals countId. The loop overwrites watchTime1 on each
        // row, so the last row the cursor yields wins, and with no match the empty string is
        // returned. There is no ORDER BY, so if three rows share that time, the third one visited
        // in SQLite's scan order supplies the result.
        SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
        SQLiteDatabase mDatabase = mSQLiteOpenHelper.getReadableDatabase();
        List<WatchHistoryTime> areaLists = new ArrayList<WatchHistoryTime>();
        String watchTime1 = "";
        String sql = "select * from " + WATCHHISTORY_TABLE + " where "+ "time="+"?" ;
        Cursor cursor;
        cursor = mDatabase.rawQuery(sql, new String[]{countId});
        while (cursor.moveToNext()) {
            watchTime1 = cursor.getString(cursor.getColumnIndex("watchTime"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        mDatabase.close();  //关闭数据库
        return watchTime1;
    }

    /**
     * 添加一条观看记录
     */
    public void insertArea(Context mContext, String userId, String courseId, String courseWareId, String lastTime, String timeCount, String countTime) {

        SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
        SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
        mDatabase.beginTransaction();    //开始事务
        ContentValues cv = new ContentValues();
        cv.put("userId", userId);//每个人的id，
        cv.put("courseId", courseId);//课程id
        cv.put("courseWareId", courseWareId);
        cv.put("watchTime", lastTime);//观看时间
        // Parameter names and columns differ: lastTime goes to watchTime, timeCount to time, and
        // countTime to countTime, which is the column getWatchtime takes the maximum of.
        cv.put("time", timeCount);
        cv.put("countTime", countTime);
        mDatabase.insert(WATCHHISTORY_TABLE, null, cv);
        mDatabase.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
        mDatabase.endTransaction(); //处理完成
        mDatabase.close();  //关闭数据库

    }


    /**
     * 清空表里的数据
     *
     * @param mContext
     */
    public void clearAreaTableData(Context mContext) {
        SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
        SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
        String deleteSql = "delete from " + WATCHHISTORY_TABLE + ";";
        String updateSql = "update sqlite_sequence set seq=0 where name='WatchHistory'"; //如果为表创建了自增ID字段，那么数据库会记录每次最大的ID值
        // The delete runs first; zeroing the sequence afterwards lets new autoincrement ids start
        // again from 1, and if sqlite_sequence has no WatchHistory row the update changes nothing.
        mDatabase.execSQL(deleteSql);  //清空数据库表
        mDatabase.execSQL(updateSql);
        mDatabase.close();  //关闭数据库
    }

    /**
     * 表中是否存在观看记录
     */
    public boolean isEmptyWithAreaDatabase(Context mContext) {//是/否
        boolean courseNumber;
        SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
        SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
        Cursor cursor;
        // Fetches every row only to count them: it returns true when at least one row exists and
        // false when the table is empty, closing the cursor and the database on both branches.
        cursor = mDatabase.query(WATCHHISTORY_TABLE, null, null, null, null, null, null, null);//查询WATCHHISTORY_TABLE表的所有数据
        if (cursor.getCount() > 0) {
            cursor.close();
            courseNumber = true;//有
            mDatabase.close();  //关闭数据库
        } else {
            cursor.close();
            courseNumber = false;//没有
            mDatabase.close();  //关闭数据库
        }
        return courseNumber;
    }

    /**
     * 查询用户在该课件下countTime最大的记录的观看时间
     */
    public String getWatchtime(Context mContext, String countId, String bookId) {
        SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
        SQLiteDatabase mDatabase = mSQLiteOpenHelper.getReadableDatabase();
        String watchTime1 = "";
        // With max() and no GROUP BY, SQLite returns exactly one row, whose bare columns come from
        // the row with the largest countTime for this user and courseware; if nothing matches,
        // that single row still comes back with watchTime NULL.
        String sql = "select max(countTime),"+ WATCHHISTORY_TABLE +".* from " + WATCHHISTORY_TABLE + " where "+"userId "+"= ?" + " and " + "courseWareId "+"= ?" ;
        Cursor cursor;
        // countId is bound to the userId placeholder and bookId to courseWareId, in that order.
        cursor = mDatabase.rawQuery(sql, new String[]{countId,bookId});
        while (cursor.moveToNext()) {
            watchTime1 = cursor.getString(cursor.getColumnIndex("watchTime"));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        mDatabase.close();  //关闭数据库
        return watchTime1;
    }


    /**
     * Plain accessors for the holder fields; the database methods above take all their values as
     * parameters instead.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseWareId() {
        return courseWareId;
    }

    public void setCourseWareId(String courseWareId) {
        this.courseWareId = courseWareId;
    }

    public String getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(String watchTime) {
        this.watchTime = watchTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
