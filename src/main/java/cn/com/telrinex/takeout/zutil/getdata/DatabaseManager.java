/*
 * Opens the app's SQLite files under the app data path, unpacking a bundled raw resource into
 * place the first time each file is needed. The named getters pass a resource id and file name to
 * the private getDB, which opens the file through getDatabase and then waits briefly while it is
 * locked.
 */
package cn.com.telrinex.takeout.zutil.getdata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.FileOperationUtil;

import java.io.File;

public class DatabaseManager {
	
	public static final int CUSDB_RESID=R.raw.cusdb;
	public static final String CUSDB_NAME="cusdb.data";
	
	public static final int DINGDAN_RESID=R.raw.cdb;
	public static final String DINGDANDB_NAME="cdb.data";
	
	/**
	 * The cache and branch databases start from the same raw resource as the order database, each
	 * copied under its own file name.
	 */
	public static final int CACHE_RESID=R.raw.cdb;
	public static final String CACHEDB_NAME="cache.data";
	
	public static final int FENDIAN_RESID=R.raw.cdb;
	public static final String FENDIANDB_NAME="fen.data";
	
	/**
	 * Any unzip failure is swallowed, so callers learn of it only because the file is still
	 * absent.
	 */
	public static void copyCacheDB(int id,String name){
		String path = App.app.comm.getAppDataPath() + name;
		try {
			FileOperationUtil.unzipFile(App.app,id,new File(path));
		} catch (Exception e) {
		}
	}
	public static File getDB(String name){
		return new File(App.app.comm.getAppDataPath()+name);
	}
	/**
	 * Synchronized on the class so two callers cannot both find the file missing and unpack it
	 * together. Returns null when no file exists after the copy attempt.
	 */
	public synchronized static SQLiteDatabase getDatabase(int id,String name){
		SQLiteDatabase mDatabase=null;
		
		File dbFile=getDB(name);
		if(!dbFile.exists()){
			copyCacheDB(id, name);
		}
		dbFile=getDB(name);
		ActivityUtil.printLog("缓存数据库是否存在："+dbFile.exists());
		if(dbFile.exists()){
			mDatabase = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(),null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}else{
			mDatabase=null;
		}
		
		return mDatabase;
	}
	/**
	 * 关闭和回收资源
	 * @param mCursor
	 * @param mDatabase
	 */
	public static void closeDatabase(Cursor mCursor,SQLiteDatabase mDatabase){
		// The cursor is closed before its database; null arguments are skipped and close errors
		// ignored.
		if(mCursor!=null){
			try {
				mCursor.close();
			} catch (Exception e) {
			}
		}
		if(mDatabase!=null){
			try {
				mDatabase.close();
			} catch (Exception e) {
			}

		}
	}
	
	public static SQLiteDatabase getCusDB() {
		return getDB(CUSDB_RESID,CUSDB_NAME);
	}

	public static SQLiteDatabase getDingDanDB() {
		return getDB(DINGDAN_RESID, DINGDANDB_NAME);
	}

	public static SQLiteDatabase getCacheDB() {
		return getDB(CACHE_RESID, CACHEDB_NAME);
	}

	public static SQLiteDatabase getFenDianDB() {
		return getDB(FENDIAN_RESID, FENDIANDB_NAME);
	}

	private static SQLiteDatabase getDB(int id,String name) {
		SQLiteDatabase db = DatabaseManager.getDatabase(id, name);
		if (db != null) {
			// 数据库被锁定时最多等待40次，每次50毫秒
			int i=0;
			// Sleeps 50 ms per check and stops after the 40th sleep, about 2 seconds, returning
			// the database even if it is still locked.
			while (db.isDbLockedByCurrentThread() || db.isDbLockedByOtherThreads()) {
				SystemClock.sleep(50L);
				if(++i>=40){
					break;
				}
			}
		}
		return db;
	}
}
