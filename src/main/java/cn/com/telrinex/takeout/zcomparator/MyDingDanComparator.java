/*
 * Sorts HisMenuBean orders newest first by parsing each getTime string as a long.
 */
package cn.com.telrinex.takeout.zcomparator;

import cn.com.telrinex.takeout.zbeans.HisMenuBean;

import java.util.Comparator;

/**
 * 我的订单排序
 */
public class MyDingDanComparator implements Comparator<HisMenuBean> {
	public int compare(HisMenuBean object1, HisMenuBean object2) {
		// Stays 0, so the two orders count as equal, when either time is null or not a number,
		// because the exception is swallowed.
		int i = 0;
		try {
			long t1=Long.parseLong(object1.getTime());
			long t2=Long.parseLong(object2.getTime());
			// The arguments are swapped to give descending order: times 200 and 100 give -1, so
			// 200 sorts first.
			i=Long.compare(t2, t1);
		} catch (Exception e) {
			
		}
		return i;
	}
}
