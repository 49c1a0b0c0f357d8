/*
 * Reads and writes rows of the custab table in DatabaseManager.getCusDB(); each method opens the
 * database, runs its statement, and closes it, and any SQL exception becomes a false result or an
 * empty list. A row's context column holds image file names joined by ';', and the helper methods
 * below split and join that form. When a row is deleted, or an update drops images, the matching
 * files under ActivityUtil.getCamerImagePath() are deleted, but only after the SQL succeeds. The
 * full update sets other4 to "0" and the flag updates set it to '1'; getData(true) returns rows
 * whose other4 is not '1' and whose other1 is not '空'.
 */
package cn.com.telrinex.takeout.zutil.getdata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.telrinex.takeout.comm.Common;
import cn.com.telrinex.takeout.zbeans.CusBean;
import cn.com.telrinex.takeout.zutil.ActivityUtil;

import java.io.File;
import java.util.ArrayList;

public class CusQuery {
	
	
	/**
	 *  添加记录
	 * @param mActivity
	 * @param comm
	 * @param mBean
	 * @return
	 */
	public static boolean addData(Context mActivity,Common comm,CusBean mBean)
	{
		// True only if the insert ran without throwing; closeDatabase is called even when no
		// database was returned.
		boolean b = false;
		SQLiteDatabase mDatabase = DatabaseManager.getCusDB();
		if(mDatabase!=null)
		{
			String sql = "insert into custab(name,address,phone,dx,dy,context,outprice,other1,other2,other3,other4) values(?,?,?,?,?,?,?,?,?,?,?);";
            String[] cs = new String[]{mBean.getName(),mBean.getAddress(),mBean.getPhone(),mBean.getDx(),mBean.getDy(),mBean.getContext(),mBean.getOutprice(),mBean.getOther1(),mBean.getOther2(),mBean.getOther3(),mBean.getOther4()};
			try{
				mDatabase.execSQL(sql,cs);
				b= true;
			}catch(Exception e)
			{
				b = false;
			}
		}
		DatabaseManager.closeDatabase(null, mDatabase);
		return b;
	}
	
	
	public static boolean updateData(CusBean mBean,ArrayList<String> list)
	{
		boolean b = false;
		SQLiteDatabase mDatabase = DatabaseManager.getCusDB();
		if(mDatabase!=null)
		{
			// This must run before setContext below overwrites the old names; for example, old
			// "a.jpg;b.jpg;" with list [a.jpg, c.jpg] gives "b.jpg;", the files to delete.
			String oldImages = getUpdateDelImage(mBean.getContext(),list);
			
			mBean.setContext(getStringByList(list));
			String sql = "update custab set name=?,address=?,phone=?,dx=?,dy=?,context=?,outprice=?,other1=?,other2=?,other3=?,other4=? where id=?";
            String[] cs = new String[]{mBean.getName(),mBean.getAddress(),mBean.getPhone(),mBean.getDx(),mBean.getDy(),
            		mBean.getContext(),mBean.getOutprice(),mBean.getOther1(),mBean.getOther2(),mBean.getOther3(),"0",mBean.getId()+""};
			try{
				mDatabase.execSQL(sql,cs);
				//删除无用的旧图片
				delAllImage(oldImages);
				b= true;
			}catch(Exception e)
			{
				b = false;
			}
		}
		DatabaseManager.closeDatabase(null, mDatabase);
		return b;
	}
	
	public static boolean updateData(int id)
	{
		boolean b = false;
		SQLiteDatabase mDatabase =DatabaseManager.getCusDB();
		if(mDatabase!=null)
		{
			// Setting other4 to '1' takes the row out of the getData(true) results.
			String sql = "update custab set other4='1' where id=?";
            String[] cs = new String[]{id+""};
			try{
				mDatabase.execSQL(sql,cs);
				b= true;
			}catch(Exception e)
			{
				b = false;
			}
		}
		DatabaseManager.closeDatabase(null, mDatabase);
		return b;
	}
	
	public static boolean updateData(String name)
	{
		boolean b = false;
		SQLiteDatabase mDatabase = DatabaseManager.getCusDB();
		if(mDatabase!=null)
		{
			String sql = "update custab set other4='1' where name=?";
            String[] cs = new String[]{name};
			try{
				mDatabase.execSQL(sql,cs);
				b= true;
			}catch(Exception e)
			{
				b = false;
			}
		}
		DatabaseManager.closeDatabase(null, mDatabase);
		return b;
	}

	 public  static boolean delete(CusBean mBean)
	 {
		 
		 boolean b = false;
		 SQLiteDatabase mDatabase = DatabaseManager.getCusDB();
		 if(mDatabase!=null)
		 {
			 // The id is an int, so it is concatenated directly into the SQL; the image files are
			 // deleted only after the row delete succeeds.
			 String sql = "delete from custab where id="+mBean.getId()+";";
			 try{
				 mDatabase.execSQL(sql);
				 delAllImage(mBean.getContext());
				 b = true;
			 }catch(Exception e)
			 {
				 b = false;
			 }
			 
		 }
		 DatabaseManager.closeDatabase(null, mDatabase);
		 return b;
	 }
	
	 public  static void delPastData()
	 {
		 SQLiteDatabase mDatabase = DatabaseManager.getCusDB();
		 Cursor mCursor = null;
		 StringBuffer mBuffer =new StringBuffer();
		 StringBuffer  mBuffer2 = new StringBuffer();
		 if(mDatabase!=null)
		 {
			 // Selects rows whose other1 compares below zero under SQLite's comparison rules.
			 String sql = "select id,context from custab where other1 <0;";
			 try{
				 mCursor = mDatabase.rawQuery(sql, null);
				 while(mCursor.moveToNext())
				 {
					 mBuffer.append(mCursor.getString(mCursor.getColumnIndex("id")));
					 mBuffer.append(",");
					 // Contexts are appended with no separator, so the files are split correctly
					 // only if each stored context ends with ';', as getStringByList produces.
					 mBuffer2.append(mCursor.getString(mCursor.getColumnIndex("context")));
				 }
				 
				 if(mBuffer.length()>0)
				 {
					 // This drops the trailing comma, e.g. "3,7," becomes "3,7" for the IN list.
					 String sql2 = "delete from custab where id in("+mBuffer.substring(0, mBuffer.length()-1)+") ;";
					 mDatabase.execSQL(sql2);
					 
					 delAllImage(mBuffer2.toString());
				 }
			 }catch(Exception e)
			 {
				 
			 }	
		 }
		 DatabaseManager.closeDatabase(mCursor, mDatabase);
	 }
	 
	/**
	 * 
	 * @param list  复用的列表，为空时新建
	 * @param isUp  false查找全部记录
	 * @return
	 */
	public  static ArrayList<CusBean> getData(ArrayList<CusBean> list,boolean isUp)
	{
		if(list == null)
		{
			list = new ArrayList<CusBean>();
		}else {
			list.clear();
		}
		
		SQLiteDatabase mDatabase = DatabaseManager.getCusDB();
		Cursor cursor = null;
		if(mDatabase!=null)
		{
			String sql = null;
			if(isUp)
				 sql = "select * from custab where other4 not in('1') and other1 not in('空');";
			else	
				 sql = "select * from custab order by id desc;";
			
			 try{
				 cursor = mDatabase.rawQuery(sql, null);
				 while(cursor.moveToNext())
				 {
					 CusBean bean = new CusBean();
					 bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
					 bean.setName(cursor.getString(cursor.getColumnIndex("name")));
					 bean.setAddress(cursor.getString(cursor.getColumnIndex("address")));
					 bean.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
					 bean.setDx(cursor.getString(cursor.getColumnIndex("dx")));
					 bean.setDy(cursor.getString(cursor.getColumnIndex("dy")));
					 bean.setContext(cursor.getString(cursor.getColumnIndex("context")));
					 bean.setOutprice(cursor.getString(cursor.getColumnIndex("outprice")));
					 bean.setOther1(cursor.getString(cursor.getColumnIndex("other1")));
					 bean.setOther2(cursor.getString(cursor.getColumnIndex("other2")));
					 bean.setOther3(cursor.getString(cursor.getColumnIndex("other3")));
					 bean.setOther4(cursor.getString(cursor.getColumnIndex("other4")));
				 
				 
					 list.add(bean);
				 } 
			 }catch(Exception e)
			 {
				 
			 }
		}
		DatabaseManager.closeDatabase(cursor,mDatabase);
		
		 return list;
	}
	
	
	public static boolean delImage(String imgName)
	{
		String imgSavePath = ActivityUtil.getCamerImagePath();
        boolean a = false;
        // The name is trimmed, and a file that does not exist counts as already deleted.
        File f = new File(imgSavePath+"/"+imgName.trim());
        if(f.exists())
            a=f.delete();
        else
            return true;
            
        return a;
	}
	
	public static boolean delAllImage(String imgContext)
	{
		// String.split drops trailing empty pieces, so "a;b;" yields [a, b]; a null imgContext
		// throws.
		String[] strs =  imgContext.trim().split("\\;");
		boolean b = true;
		for(int i=0;i<strs.length;i++)
		{
			// With &=, deletion continues past a failure, and the result is true only if every
			// deletion reported success.
			b &= delImage(strs[i]);
		}
		
		
		return b;
	}
	
	public static boolean delAllImage(ArrayList<String> list)
	{
		boolean b= true;
		for(int i=0;i<list.size();i++)
		{
			b &= delImage(list.get(i));
		}
		return b;
	}
	
	/**
	 * Returns the names in list that are absent from imgContext, each followed by ';'; e.g. "a;b;"
	 * with [b, c] gives "c;".
	 */
	public static String getNoSaveImage(String imgContext,ArrayList<String> list)
	{
		String[] sts =  imgContext.trim().split("\\;");
		ArrayList<String> mArrayList = new ArrayList<String>();
		int i;
		for(i=0;i<sts.length;i++)
		{
			mArrayList.add(sts[i]);
		}
		
		StringBuffer mBuffer = new StringBuffer();
		
		for(i=0;i<list.size();i++)
		{
			if(mArrayList.indexOf(list.get(i))<0)
			{
				mBuffer.append(list.get(i));
				mBuffer.append(";");
			}
		}
		
		return mBuffer.toString();
	}
	
	/**
	 * This is the reverse of getNoSaveImage: it returns the names in imgContext that are absent
	 * from list, each followed by ';'.
	 */
	public static String getUpdateDelImage(String imgContext,ArrayList<String> list)
	{
		String[] sts2 =  imgContext.trim().split("\\;");
		StringBuffer mBuffer = new StringBuffer();
		for(int i=0;i<sts2.length;i++)
		{
			if(list.indexOf(sts2[i])<0)
			{
				mBuffer.append(sts2[i]);
				mBuffer.append(";");
			}
		}
		
		return mBuffer.toString();
	}
	
	public static ArrayList<String> getListByString(String imgContext,ArrayList<String> list)
	{
		// The given list is reused and cleared, so earlier contents are lost.
		if(list == null)
		{
			list = new ArrayList<String>();
		}else{
			 list.clear();
		}
		 
		// Unlike the other splitters, this does not trim, so surrounding whitespace stays part of
		// the first or last name.
		String[] strs = imgContext.split("\\;");
		
		
		for(int i=0;i<strs.length;i++)
		{
			list.add(strs[i]);
		}
		 
		
		return list;
	}
	
	/**
	 * Every name is followed by ';', so [a, b] gives "a;b;" and an empty list gives "".
	 */
	public static String getStringByList(ArrayList<String> list)
	{
		StringBuffer mBuffer = new StringBuffer();
		
		for(int i=0;i<list.size();i++)
		{
			mBuffer.append(list.get(i));
			mBuffer.append(";");
		}
		return mBuffer.toString();
	}
}
