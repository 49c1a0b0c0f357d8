/*
 * Orders ShengBean city entries by passing their getCitypy strings to BaseUtil.getStringSize and
 * returning its result as the sort order.
 */
package cn.com.telrinex.takeout.zcomparator;

import cn.com.telrinex.takeout.zbean.ShengBean;
import cn.com.telrinex.takeout.zutil.BaseUtil;

import java.util.Comparator;

/**
 * 对城市的排序
 */
public class CityComparator implements Comparator<ShengBean> {
	public int compare(ShengBean object1,
			ShengBean object2) {
		return BaseUtil.getStringSize(object1.getCitypy(), object2.getCitypy());
	}
}
