/*
 * Keeps a key/value cache in a SQLite table named cache, with columns key, context and time, using
 * either a database passed in or the one from DatabaseManager.getCacheDB(). Text values are
 * GZIP-compressed into ISO-8859-1 strings before they are stored and are decompressed on read.
 * Objects are stored as Java-serialized blobs and bitmaps as PNG blobs. Every save first tries an
 * insert, falls back to an update when the insert throws, and then hands the database to
 * closeDatabase. Callers pass a row's stored time and one of the UPDATE_TIME constants to
 * checkCacheOutTime to decide whether the row is stale; order history and branch data use their
 * own databases.
 */
package cn.com.telrinex.takeout.zutil.getdata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.zbeans.CacheBean;
import cn.com.telrinex.takeout.zbeans.HisMenuBean;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.FileOperationUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CacheUtil {
	/**
	 * Lifetimes are in milliseconds: 24*60*60*1000 = 86,400,000 is one day, so the constants below
	 * are one, five, five and three days.
	 */
	public static final long UPDATE_TIME_MENU = 24 * 60 * 60 * 1000L;//菜单缓存更新时间
	public static final long UPDATE_TIME_CITY = 5* 24 * 60 * 60 * 1000L;//城市缓存更新时间
	public static final long UPDATE_TIME_FENDIAN = 5* 24 * 60 * 60 * 1000L;//分店缓存更新时间
	public static final long UPDATE_TIME_BRAND = 3 * 24 * 60 * 60 * 1000L;//品牌缓存更新时间
	
	/**
	 * 保存缓存
	 * @param context 结果bean
	 * @param db  为空就使用内置数据库操作
	 */
	public synchronized static void saveCacheData(CacheBean context,SQLiteDatabase db)
	{
		SQLiteDatabase mDatabase = null;
		String ins_sql = "insert into cache values(?,?,?)"; 
		String update_sql = "update cache set context=?,time=? where key=?";
	 
		// The obj array follows the insert's column order (key, context, time), while obj2
		// reorders the same values to match the update's placeholders (context, time, key).
		String values  = compress(context.getContext());
		Object[] obj = {context.getKey(),values,context.getTime()};
		Object[] obj2 = {values,context.getTime(),context.getKey()};
		try{
			if(db == null)
			{
				mDatabase =  DatabaseManager.getCacheDB();
			}else {
				mDatabase = db;
			}
			// If no database was obtained, this throws, the update in the catch throws as well,
			// and only the failure message is logged.
			mDatabase.execSQL(ins_sql,obj);
			ActivityUtil.printLog("保存缓存");
		}catch(Exception e)
		{
			try{
				mDatabase.execSQL(update_sql,obj2);
				ActivityUtil.printLog("更新缓存");
			}catch(Exception ex)
			{
				ActivityUtil.printLog("缓存操作失败");
			}
		}
		// This runs whether or not either statement succeeded, and it runs on a caller-supplied
		// database too.
		DatabaseManager.closeDatabase(null, mDatabase);
	}
	
	
	/**
	 * 保存缓存，使用内置数据库操作
	 * @param context 结果bean
	 */
	public synchronized static void saveCacheData(CacheBean context)
	{
		saveCacheData(context, null);
	}
	
	/**
	 * 保存缓存Serializable对象
	 * @param key  缓存的key值
	 * @param values  要序列化保存的对象
	 */
	public synchronized static void saveSerializableCacheData(String key,Object values)
	{
		byte[] objs= serializeObject(values);
		saveSerializableCacheData(key,objs,null);
	}
	
	/**
	 * 保存缓存Serializable图片
	 * @param key  缓存的key值
	 * @param values  要保存的图片
	 */
	public synchronized static void saveSerializableBitmap(String key,Bitmap values)
	{
		byte[] objs= serializeBitmap(values);
		saveSerializableCacheData(key,objs,null);
	}
	
	/**
	 * Unlike the CacheBean variant, this stamps the row with the current time in milliseconds
	 * instead of taking a time from the caller.
	 */
	private synchronized static void saveSerializableCacheData(String key,byte[] objs,SQLiteDatabase db)
	{
		SQLiteDatabase mDatabase = null;
		String ins_sql = "insert into cache values(?,?,?)"; 
		String update_sql = "update cache set context=?,time=? where key=?";

		try{
			if(db == null)
			{
				mDatabase =  DatabaseManager.getCacheDB();
			}else {
				mDatabase = db;
			}
			mDatabase.execSQL(ins_sql,new Object[]{key,objs,(new Date()).getTime()});
			ActivityUtil.printLog("保存缓存");
		}catch(Exception e)
		{
			try{
				mDatabase.execSQL(update_sql,new Object[]{objs,(new Date()).getTime(),key});
				ActivityUtil.printLog("更新缓存");
			}catch(Exception ex)
			{
				ActivityUtil.printLog("缓存操作失败");
			}
		}
		DatabaseManager.closeDatabase(null, mDatabase);
	}
	
	/**
	 * 读取缓存
	 * @param key  cachebean的key值
	 * @return  反序列化后的对象
	 */
	public static Object readSerializableCacheData(String key)
	{
		byte[] data = readSerializableCache(key,null);
		// Returns null when there is no row or the read failed; otherwise it returns whatever
		// deserializeObject yields, which is itself null on a bad blob.
		return data!=null?deserializeObject(data):null;
	}
	
	/**
	 * 读取缓存
	 * @param key  cachebean的key值
	 * @return  Bitmap
	 */
	public static Bitmap readSerializableBitmap(String key)
	{
		byte[] data = readSerializableCache(key,null);
		return data!=null?deserializeBitmap(data):null;
	}
	
	/**
	 * 读取缓存
	 * @param key
	 * @param db  为空就使用内置数据库操作
	 * @return  byte[]
	 */
	private static byte[] readSerializableCache(String key,SQLiteDatabase db)
	{
		String select_sql = "select * from cache where key=?";
		SQLiteDatabase mDatabase = null;
		byte[] data = null;
		
		Cursor mCursor = null;
		try{
			if(db == null)
			{
				mDatabase =  DatabaseManager.getCacheDB();	
			}else {
				mDatabase = db;
			}			
			// Only the first matching row is read, and any exception leaves data null.
			mCursor = mDatabase.rawQuery(select_sql, new String[]{key});
			if(mCursor.moveToNext())
			{
               data = mCursor.getBlob(mCursor.getColumnIndex("context"));
            }
		}catch(Exception e)
		{
			
		}
		// The cursor is still null here if the query was never reached.
		DatabaseManager.closeDatabase(mCursor, mDatabase);
		return data;
	}
	
	
	
	/**
	 * 读取缓存
	 * @param key  cachebean的key值
	 * @param db  为空就使用内置数据库操作
	 * @return  cachebean
	 */
	public static CacheBean readCacheData(String key,SQLiteDatabase db)
	{
		String select_sql = "select * from cache where key=?";
		SQLiteDatabase mDatabase = null;
		CacheBean mBean = null;
		Cursor mCursor = null;
		try{
			if(db == null)
			{
				mDatabase =  DatabaseManager.getCacheDB();	
			}else {
				mDatabase = db;
			}			
			mCursor = mDatabase.rawQuery(select_sql, new String[]{key});
			// readCursor yields null both when no row matches and when the stored context
			// decompresses to an empty string.
			mBean = readCursor(mCursor,key);
		}catch(Exception e)
		{
			
		}
		DatabaseManager.closeDatabase(mCursor, mDatabase);
		if(mBean!=null)
		{
			ActivityUtil.printLog("缓存保存时间:"+mBean.getTime());
		}
		
		return mBean;
	}
	
	/**
	 * 读取缓存，使用内置数据库操作
	 * @param key
	 * @return  cachebean
	 */
	public static CacheBean readCacheData(String key)
	{
		return readCacheData(key,null);
	}
	
	private static CacheBean readCursor(Cursor cursor,String key)
	{
		CacheBean mBean = new CacheBean();
		
		if(cursor.moveToNext())
		{
            mBean.setKey(key);
            String context = cursor.getString(cursor.getColumnIndex("context"));
            // If the stored text is not valid GZIP, uncompress returns it unchanged, so an
            // uncompressed row is still read back as-is.
            context = uncompress(context);
            if(context == null || context.length() == 0)
            {
            	mBean = null;
            }else {
            	mBean.setContext(context);
            	mBean.setTime(cursor.getString(cursor.getColumnIndex("time")));
            }
          
		}else {
                mBean = null;
		}
		
		return mBean;
	}
	
	/**
	 * @Name: getCachePhoto
	 * @Description: 获取缓存图片大小
	 * @return: String
	 */
	public static String getCachePhoto(){
		String s = null;
		File f=new File(App.app.comm.getAppDataPath()+"img");
		// The byte total is turned into whole kilobytes with truncation; for example, 3,000,000
		// bytes gives 2929 KB, which is at least 1024, so the result is 2929/1024 = "2MB".
		int k = (int)(FileOperationUtil.getFileSize(f)/1024);
		if(k < 1024)
			s = k + "KB";
		else{
			k /= 1024;
			s = k + "MB";
		}
		return s;
	}
	
	/**
	 * @Name: delCachePhoto
	 * @Description: 清理缓存
	 * @Parameters: null
	 */
	public static void delCachePhoto(){
		File f=new File(App.app.comm.getAppDataPath()+"img");
		FileOperationUtil.delFiles(f);	
	}
	public static byte[] serializeObject(Object object)
	{
			byte[] bs;
			try {
				ByteArrayOutputStream saos = new ByteArrayOutputStream();
				ObjectOutputStream   oos = new ObjectOutputStream  (saos);
				oos.writeObject(object); 
				oos.flush();
				bs = saos.toByteArray();
			} catch (Exception e) {
				ActivityUtil.printLog("序列化出错");
				return null;
			}
			return bs;
	}
	
	public static byte[] serializeBitmap(Bitmap object)
	{
			byte[] bs;
			try {
				ByteArrayOutputStream saos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument 0 has no effect on the output.
				object.compress(Bitmap.CompressFormat.PNG, 0, saos);
				bs = saos.toByteArray();
			} catch (Exception e) {
				ActivityUtil.printLog("序列化出错");
				return null;
			}
			return bs;
	}
	public static Bitmap deserializeBitmap(byte[] buf) 
	{
	        // buf must be non-null; BitmapFactory returns null when the bytes cannot be decoded.
	        return BitmapFactory.decodeByteArray(buf, 0, buf.length);
	}
	
	/**
	 * Any failure while reading or casting the stream is logged and yields null rather than an
	 * exception.
	 */
	public static Object deserializeObject(byte[] buf) 
	{
		    ByteArrayInputStream sais;
		    Object object;
			try {
				sais = new ByteArrayInputStream(buf);
				ObjectInputStream  ois = new ObjectInputStream (sais);
		        object = ois.readObject();
		        try{
		        	ois.close();
		        	sais.close();
		        }catch(Exception e)
		        {
		        	
		        }
			} catch (Exception e) {
				ActivityUtil.printLog("反序列化出错");
				return null;
			} 
	        return object; 
	}
	
	/***
	 * 字符串压缩
	 */
	public static String compress(String str) {
		// 判断字符串是否为空，或长度为0.
		if (str == null || str.length() == 0) {
			// ISO-8859-1 maps each byte value 0–255 to exactly one char, which lets the compressed
			// bytes survive the trip through a String; uncompress reverses this with the same
			// charset.
			return str;
		}
		// 1.创建字节输出流对象（内存）
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// 2.创建压缩的输出流对象  参数：字节输出流
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			// 3.写入数据
			gzip.write(str.getBytes());
			// 4.关闭
			gzip.close();
			// 5.返回压缩后的数据   ISO-8859-1
			return out.toString("ISO-8859-1");
		} catch (Exception e) {
		// On failure the input is returned uncompressed, and uncompress likewise returns its input
		// when it is not GZIP data.
		return str;
		}
		
	}

	/***
	 * 字符串解压缩
	 */
	public static String uncompress(String str) {
		// 判断字符串是否为空，或长度为0.
		if (str == null || str.length() == 0) {
			return str;
		}
		// 创建字节输出流对象
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// 创建字节输入流对象
			ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
			// 创建解压GZIPInputStream对象
			GZIPInputStream gunzip = new GZIPInputStream(in);
			// 设置缓冲区
			byte[] buffer = new byte[256];
			int n;
			// 循环读取数据
			while ((n = gunzip.read(buffer)) >= 0) {
				// 写入到字节输出流中
				out.write(buffer, 0, n);
			}

			// The bytes are decoded with the platform default charset, which matches the
			// str.getBytes() used by compress.
			return out.toString();
		} catch (Exception e) {
			return str;
		}
	
	}

	/**
	 * @return  if(isout) return true else return false..
	 */
	public static boolean checkCacheOutTime(String lasttime,Long chacheTime)
	{
		// Starts as true, so an unparseable or null lasttime, or a null chacheTime, which throws
		// on unboxing, counts as expired.
		boolean isout = true;
		try{
			// Example: a row saved at 1,000,000 with a one-day lifetime of 86,400,000 expires once
			// the current time passes 87,400,000.
			if(Long.parseLong(lasttime)+chacheTime < (new Date()).getTime())
			{
				isout = true;
			}else {
				isout = false;
			}
		}catch(Exception e)
		{
			
		}
		ActivityUtil.printLog("检查缓存是否过期："+isout+"___"+lasttime+"_"+chacheTime);
		return isout;
	}
	
	public static ArrayList<HisMenuBean> getMyDingDan()
	{
		ArrayList<HisMenuBean> mList = null;
		// The order list is stored under the fixed key "my_dingdan" in the order database rather
		// than in the cache database.
		byte[] data = readSerializableCache("my_dingdan", DatabaseManager.getDingDanDB());
		if(data == null)
		{

		}else{
			mList = (ArrayList<HisMenuBean>)deserializeObject(data);
		}
		
		return mList;
	}
	
	public static void saveMyDingDan(ArrayList<HisMenuBean> menuBeans)
	{
		byte[] objs= serializeObject(menuBeans);
		saveSerializableCacheData("my_dingdan",objs, DatabaseManager.getDingDanDB());
	}
	
	public static CacheBean getFenBeanCache(int fid)
	{
		// Branch rows are keyed by the id in decimal, e.g. 12 becomes "12".
		return readCacheData(""+fid, DatabaseManager.getFenDianDB());
	}
	
	public static void saveFenBeanCache(int fid,String res)
	{
		// The time is stored as a millisecond string, the form that checkCacheOutTime parses.
		CacheBean bean = new CacheBean(""+fid, res, ""+(new Date().getTime()));
		saveCacheData( bean, DatabaseManager.getFenDianDB());
	}
}
