/*
 * Stores, per user and courseware, the span of time a video was played in the local SQLite table
 * playeffectivetime, and also serves as the row object read back from it. A session starts with
 * insertPlayEffectiveTime, which adds a row with a begin time, a total length and endTime 0.
 * updataPlayEffectiveTime later finds the last matching row through getId and writes its end time.
 * Every method builds its own DataBaseHelper, opens a writable database and closes it before
 * returning, so no connection is kept between calls.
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

/**
 *
 * @className:PlayEffectiveTime
 * @packageName:com.alvotia.dlpartyun.bean
 * @description:播放视频有效时间范围
 */
public class PlayEffectiveTime {
	/**
	 * Row key held as text; filled only by the constructor or by rows loaded in getAllDatas.
	 */
	private String _id;
	private String userId;
	private String courseWareId;
	private String beginTime;
	private String endTime;
	private String allTime;

	public PlayEffectiveTime() {
		super();

	}

	public PlayEffectiveTime(String _id, String userId, String courseWareId, String beginTime, String endTime,
			String allTime) {
		super();
		this._id = _id;
		this.userId = userId;
		this.courseWareId = courseWareId;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.allTime = allTime;
	}

	
	/**
	 * 
	 * @param  mContext
	 * @param  userId
	 * @param courseWareId
	 * @param beginTime
	 * @param allTime
	 * @return  void  
	 * @description   插入数据库是更新视频开始时间和录制总时间，参数：用户id，课件id，开始时间，课件时常
	 */
	public void insertPlayEffectiveTime(Context mContext, String userId, String courseWareId, String beginTime,
			String allTime) {
		// A fresh helper and connection on each call; the database is closed at the end, so
		// callers never manage it.
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
		SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
		// The insert runs inside a transaction that is marked successful before it is ended, which
		// commits it.
		mDatabase.beginTransaction();

		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("courseWareId", courseWareId);
		values.put("beginTime", beginTime);
		// endTime starts as the integer 0 until updataPlayEffectiveTime stores the real end; read
		// back through getString it appears as "0".
		values.put("endTime", 0);
		values.put("allTime", allTime);

		mDatabase.insert("playeffectivetime", null, values);
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
		mDatabase.close();

	}

	
	/**
	 * 
	 * @param  mContext
	 * @param  userId
	 * @param courseWareId
	 * @param endTime
	 * @return  void  
	 * @description   更新数据库当前值，更新结束时间
	 */
	public void updataPlayEffectiveTime(Context mContext, String userId, String courseWareId, String endTime) {
		// Looked up before this method opens its own connection, since getId opens and closes one
		// of its own. If no row matches, id stays the empty string and is passed to the update as
		// is.
		String id = getId(mContext, userId, courseWareId);
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
		SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
		mDatabase.beginTransaction();

		ContentValues values = new ContentValues();
		values.put("endTime", endTime);
		// Only endTime changes, and the row is chosen by _id, so just the single row found by
		// getId is touched, not every row for that user and courseware.
		mDatabase.update("playeffectivetime", values, "_id" + "=?", new String[] { id });
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
		mDatabase.close();

	}

	
	/**
	 * 
	 * @param  mContext
	 * @param  userId
	 * @param courseWareId
	 * @return  String
	 * @description   根据条件查询当前的id
	 */
	public String getId(Context mContext, String userId, String courseWareId) {
		String id = "";
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
		SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
		String sql = "select * from " + "playeffectivetime"
				+ " where userId=? and courseWareId=?";
		Cursor cursor = mDatabase.rawQuery(sql, new String[] { userId, courseWareId });
		// moveToLast takes the last row the query returns, so with several sessions for one user
		// and courseware only that one id comes back; with no rows the empty default is kept.
		if (cursor.moveToLast()) {
			id = cursor.getString(cursor.getColumnIndex("_id"));
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		mDatabase.close();
		return id;
	}

	
	/**
	 * 
	 * @param  mContext
	 * @param  userId
	 * @param courseWareId
	 * @return  List<PlayEffectiveTime>  
	 * @description   //查所有数据
	 */
	public List<PlayEffectiveTime> getAllDatas(Context mContext, String userId, String courseWareId) {//查所有数据
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
		SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
		List<PlayEffectiveTime> list = new ArrayList<PlayEffectiveTime>();
		String sql = "select * from " + "playeffectivetime"
				+ " where userId=? and courseWareId=?";
		Cursor cursor = mDatabase.rawQuery(sql, new String[] { userId, courseWareId });
		// Each row becomes a new PlayEffectiveTime with all six columns read as text; with no
		// matching rows the list comes back empty, not null.
		while (cursor.moveToNext()) {
			PlayEffectiveTime mPlayEffectiveTime = new PlayEffectiveTime();
			mPlayEffectiveTime.set_id(cursor.getString(cursor.getColumnIndex("_id")));
			mPlayEffectiveTime.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			mPlayEffectiveTime.setCourseWareId(cursor.getString(cursor.getColumnIndex("courseWareId")));
			mPlayEffectiveTime.setBeginTime(cursor.getString(cursor.getColumnIndex("beginTime")));
			mPlayEffectiveTime.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
			mPlayEffectiveTime.setAllTime(cursor.getString(cursor.getColumnIndex("allTime")));
			list.add(mPlayEffectiveTime);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		mDatabase.close();
		return list;
	}

	
	/**
	 * 
	 * @param  mContext
	 * @return  void  
	 * @description   清空数据表中所有数据
	 */
	public void clearEffectiveTableData(Context mContext) {// 清空有效时长数据库的所有数据方法
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
		SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
		String delSql = "delete from " + "playeffectivetime" + ";";// 删除所有数据方法
		String resetSql = "update sqlite_sequence set seq=0 where name='" + "playeffectivetime"
				+ "'";// 重置自增id的方法
		// Deletes every row, then sets the table's counter in sqlite_sequence to 0, so the next
		// AUTOINCREMENT id starts again from 1 rather than after the old highest id.
		mDatabase.execSQL(delSql);
		mDatabase.execSQL(resetSql);
		mDatabase.close();
	}

	
	/**
	 * 
	 * @param  mContext
	 * @return  boolean  
	 * @description  数据表中是否有数据，有数据时返回true
	 */
	public boolean isEmptyWithEffectivedatabase(Context mContext) {// 数据表中有数据时返回true
		SQLiteOpenHelper mSQLiteOpenHelper = new DataBaseHelper(mContext);
		SQLiteDatabase mDatabase = mSQLiteOpenHelper.getWritableDatabase();
		Cursor cursor = mDatabase.query("playeffectivetime", null, null, null, null, null, null,
				null);
		// True when the table holds at least one row for any user, false when it is empty; both
		// branches close the cursor and the database before returning.
		if (cursor.getCount() > 0) {
			cursor.close();
			mDatabase.close();
			return true;
		} else {
			cursor.close();
			mDatabase.close();
			return false;
		}
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCourseWareId() {
		return courseWareId;
	}

	public void setCourseWareId(String courseWareId) {
		this.courseWareId = courseWareId;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getAllTime() {
		return allTime;
	}

	public void setAllTime(String allTime) {
		this.allTime = allTime;
	}

}
