/*
 * Turns the helper's cursors into AreaInfo lists and records that carry only id and name, plus the
 * province name for a single lookup. Each instance opens the database through its own helper, so
 * callers must call close when done. The list methods return null, not an empty list, when the
 * query has no rows, and every method closes its cursor before returning.
 */
package com.zaltador.oauth.db.dao;

import android.content.Context;
import android.database.Cursor;

import com.zaltador.oauth.db.CityDbHelper;
import com.zaltador.oauth.vo.AreaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市dao
 */
public class CityDao {


	private CityDbHelper dbHelper = null;
	private Context ctx = null;

	public CityDao(Context ct) {
		ctx = ct;
		dbHelper = new CityDbHelper(ctx);
	}

	/**
	 * 返回所有的省份信息
	 * 
	 * @return 省份信息集合
	 */
	public List<AreaInfo> getAllProvinces() {
		List<AreaInfo> list = null;

		Cursor cursor = dbHelper.getAllProvinces();
		if (cursor.moveToFirst()) {
			// 35 is only the starting capacity; the list grows if there are more provinces.
			list = new ArrayList<AreaInfo>(35);
			AreaInfo cityInfo = null;
			do {
				int columnIndexId = cursor.getColumnIndex("id");
				int id = cursor.getInt(columnIndexId);

				int columnIndexName = cursor.getColumnIndex("name");
				String name = cursor.getString(columnIndexName);

				cityInfo = new AreaInfo();
				cityInfo.setId(id);
				cityInfo.setName(name);

				list.add(cityInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	/**
	 * 根据省id,获取该省下的所有市县
	 * 
	 * @param provinceId
	 *            省id
	 * @return 市县集合
	 */
	public List<AreaInfo> getCitysByProvinceId(String provinceId) {
		List<AreaInfo> list = null;

		Cursor cursor = dbHelper.getCitysByPId(provinceId);
		if (cursor.moveToFirst()) {
			list = new ArrayList<AreaInfo>();
			AreaInfo cityInfo = null;
			do {
				int columnIndexId = cursor.getColumnIndex("id");
				int id = cursor.getInt(columnIndexId);

				int columnIndexName = cursor.getColumnIndex("name");
				String name = cursor.getString(columnIndexName);

				cityInfo = new AreaInfo();
				cityInfo.setId(id);
				cityInfo.setName(name);

				list.add(cityInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	/**
	 * 根据城市名称，返回该城市对象，若没有找到该城市，则返回null
	 * 
	 * @return 城市对象
	 */
	public AreaInfo getCityInfoByName(String cityName) {
		// Only the first prefix match is used, in whatever order the query returns the rows.
		Cursor cursor = dbHelper.getCityID(cityName);

		AreaInfo cityInfo = new AreaInfo();

		String provinceName = null;
		int id = -1;
		String reid = null;
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex("id");
			id = cursor.getInt(columnIndex);
			columnIndex = cursor.getColumnIndex("reid");
			reid = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndex("name");
			// The parameter is overwritten with the stored full name, so the result carries the
			// database name rather than the prefix passed in.
			cityName = cursor.getString(columnIndex);

			// reid '0' marks a province row, which is its own province. Otherwise the province
			// name is fetched by the reid id, and it is null if no row has that id.
			if (!reid.equals("0")) {
				provinceName = getProvinceByReid(reid);
			} else {
				provinceName = cityName;
			}

			cityInfo.setId(id);
			cityInfo.setName(cityName);
			cityInfo.setProvinceName(provinceName);

			cursor.close();
		} else {
			cityInfo = null;
			cursor.close();
		}

		return cityInfo;
	}

	/**
	 * 根据reid得到省份名称
	 * 
	 * @param reid
	 *            省份编号
	 * @return 省份名称
	 */
	private String getProvinceByReid(String reid) {
		String name = null;

		Cursor cursor = dbHelper.getCityNameById(reid);
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex("name");
			name = cursor.getString(columnIndex);
		}
		cursor.close();

		return name;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		dbHelper.close();
	}
}
