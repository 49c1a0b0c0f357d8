/*
 * Opens the bundled area database, copying it out of the raw resource named area on first use, and
 * answers the DAO's lookups as raw cursors over tb_area. The constructor opens the file at once,
 * so every query can use db right after construction. onCreate and onUpgrade do nothing because
 * the schema comes with the copied file. Rows with reid '0' are provinces, and other rows point at
 * their province through reid. Callers close each cursor and then call close to release the
 * database.
 */
package com.zaltador.oauth.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltador.oauth.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 数据库帮助类，实现了数据库的导入功能
 * 
 */
public class CityDbHelper extends SQLiteOpenHelper {

    /**
     * 数据库表名
     */
    public static final String TB_NAME = "tb_area";

    /**
     * 数据库版本号
     */
    public static final int DB_VERSION = 1;

    /**
     * 数据库名字
     */
    public static final String DB_NAME = "area.db";

    /**
     * 构造器
     * 
     * @param context
     *            上下文环境
     */
    public CityDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        ctx = context;
        // The field has no initializer, so db is still null during construction and the database
        // is always opened here.
        if (db == null || !db.isOpen()) {
            openDatabase();
        }
    }

    /**
     * 重写onCreate方法，不做任何操作，数据库随raw资源提供，第一次使用时拷贝到指定路径中
     */
    @Override
    public void onCreate(SQLiteDatabase db) {}

    /**
     * 重写onUpgrade方法，如果要升级数据库，在此方法中实现
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * 上下文环境
     */
    private Context ctx;

    /**
     * 定义一个类变量，引用数据库
     */
    private SQLiteDatabase db;

    /**
     * 关闭数据库
     */
    public synchronized void close() {
        super.close();
        // super.close only closes a database the helper opened itself; the one from openDatabase
        // is closed separately.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * 删除数据库文件
     * 
     * @param dbFile
     *            数据库文件
     */
    public void deleteDB(File dbFile) {
        if (dbFile.exists()) {
            dbFile.delete();
        }
    }

    /**
     * 打开数据库
     */
    private void openDatabase() {
        File dbFile = ctx.getDatabasePath(DB_NAME);

        // 判断数据库目录是否存在，不存在则创建
        if (!dbFile.getParentFile().exists()) {
            dbFile.getParentFile().mkdir();
        }

        boolean isDbOk = true;
        // The copy happens only when no file exists; an existing file is opened as it is, and
        // DB_VERSION plays no part in this check.
        if (!dbFile.exists()) {
            // 删除旧的数据库文件
            deleteDB(dbFile);
            // 复制数据库文件到指定的路径
            isDbOk = copyDbFile(dbFile);
        }

        // open db database
        if (isDbOk) {
            // If the copy failed, db stays null.
            db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        }
    }

    /**
     * 从raw资源拷贝数据库文件
     * 
     * @param dbFile
     *            数据库文件
     * @return true 成功，false 失败
     */
    private boolean copyDbFile(File dbFile) {
        boolean isSucc = false;
        InputStream is = null;
        FileOutputStream os = null;
        try {
            dbFile.createNewFile();

            is = ctx.getResources().openRawResource(Util.getIdByReflection(ctx, "raw", "area"));
            os = new FileOutputStream(dbFile);
            byte[] buffer = new byte[1024];
            int count = 0;
            // Copies in 1024-byte chunks until read returns no more bytes.
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
            os.flush();

            isSucc = true;
        } catch (IOException e) {
            isSucc = false;
            e.printStackTrace();
            // A partial copy would be taken as the database at the next start.
            deleteDB(dbFile);
        } finally {
            try {
                os.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isSucc;
    }

    /**
     * 根据城市名字的前缀查询城市
     * 
     * @param name
     *            城市名字
     * @return 游标
     */
    public Cursor getCityID(String name) {
        // This is a prefix match: % is appended, so 'ab' finds both 'ab' and 'abc'. A % or _
        // inside name also acts as a wildcard.
        String sql = "select * from tb_area where name Like ?";
        return db.rawQuery(sql, new String[] { name + "%" });
    }

    /**
     * 根据编号返回城市名字
     * 
     * @param id
     *            省份编号
     * @return 游标
     */
    public Cursor getCityNameById(String id) {
        
    	String sql = "select name from tb_area where id = ?";
        return db.rawQuery(sql, new String[] { id });
    }

    /**
     * 根据省id获取该省的所有城市
     * 
     * @param pId
     *            省id
     * @return 游标
     */
    public Cursor getCitysByPId(String pId) {
        // Returns the children of one province, meaning the rows whose reid equals that province's
        // id, ordered by id.
        String sql = "select * from tb_area where reid=? order by id;";
        return db.rawQuery(sql, new String[] { pId });
    }
    
    /**
     * 返回所有的省
     * 
     * @return 游标
     */
    public Cursor getAllProvinces() {
        String cmd = "select * from tb_area where reid='0' order by id;";
        return db.rawQuery(cmd, null);
    }
}
