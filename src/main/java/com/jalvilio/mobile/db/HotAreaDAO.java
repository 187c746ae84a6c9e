/*
 * Reads and writes the hotArea table through DBOpenHelper. insert adds a row only when findById
 * reports that no row has that id, so repeated ids are skipped. findHotAreas maps every row to a
 * HotArea. cleanHotAreas deletes every row, which the logout receiver relies on. tabbleIsExist
 * looks up a table name in sqlite_master.
 */
package com.jalvilio.mobile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvilio.mobile.entity.HotArea;

import java.util.ArrayList;
import java.util.List;

public class HotAreaDAO {
	DBOpenHelper db;
	Context mContext;
	
	public HotAreaDAO(Context context) {
		mContext = context;
		db = new DBOpenHelper(mContext);
	}
	
	public void insert(HotArea hotArea){
		SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
		String sql = "insert into hotArea(id,areaName,slatitude,slongitude) values (?,?,?,?)";
		// findById returns true when the id is absent. For example, if "5" is not stored, the call
		// returns true and the row is inserted; if "5" is already stored, it returns false and
		// nothing is written.
		if(findById(hotArea.getId())){
			sqLiteDatabase.execSQL(sql, new Object[]{hotArea.getId(),hotArea.getAreaName(),hotArea.getSlatitude(),hotArea.getSlongitude()});
		}
		
		// insert, findHotAreas and cleanHotAreas each close the database when they finish.
		// findById closes only its cursor.
		sqLiteDatabase.close();
	}

	/*
	 * 判断插入的id在数据库是否存在，不存在时返回true
	 */
	public boolean findById(String _id){
		SQLiteDatabase sql = db.getReadableDatabase();
		String str = "select * from hotArea where id=?";
		Cursor cursor = sql.rawQuery(str, new String[]{_id});
		if(cursor.moveToNext()){
			cursor.close();
			return false;
		}else{
			cursor.close();
			return true;
		}
	}
	
	public List<HotArea> findHotAreas(){
		List<HotArea> hotAreas = new ArrayList<HotArea>();
		SQLiteDatabase sql = db.getReadableDatabase();
		String str = "select * from hotArea";
		// The query has no placeholders, so the argument array is empty. Columns are looked up by
		// name, so their order in the table does not matter.
		Cursor cursor = sql.rawQuery(str, new String[]{});
		while(cursor.moveToNext()){
			HotArea hotArea = new HotArea();
			hotArea.setId(cursor.getString(cursor.getColumnIndex("id")));
			hotArea.setAreaName(cursor.getString(cursor.getColumnIndex("areaName")));
			hotArea.setSlatitude(cursor.getDouble(cursor.getColumnIndex("slatitude")));
			hotArea.setSlongitude(cursor.getDouble(cursor.getColumnIndex("slongitude")));
			hotAreas.add(hotArea);
		}
		cursor.close();
		sql.close();
		return hotAreas;
	}
	
	public void cleanHotAreas(){
		SQLiteDatabase sql = db.getWritableDatabase();
		String str = "delete from hotArea";
		sql.execSQL(str);
		sql.close();
	}
	
	/**
	 * 判断某张表是否存在
	 * 
	 * @param tabName
	 *            表名
	 * @return
	 */
	public boolean tabbleIsExist(String tabName) {
		// A null name gives false. Any exception during the query is swallowed and also gives
		// false, so false can mean either absent or failed. The name is trimmed, and SQLite's
		// default comparison is case-sensitive.
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		try {
			SQLiteDatabase sqlLiteDataBase=db.getReadableDatabase();
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =?";
			Cursor cursor = sqlLiteDataBase.rawQuery(sql, new String[]{tabName.trim()});
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return result;
	}
}
