/*
 * Sorts HistoryBean entries newest first by parsing each getTime string as a long.
 */
package cn.com.telrinex.takeout.zcomparator;

import cn.com.telrinex.takeout.zbean.HistoryBean;

import java.util.Comparator;

/**
 * 收藏排序
 */
public class MyCollectComparator implements Comparator<HistoryBean> {
	public int compare(HistoryBean object1,
			HistoryBean object2) {
		// Stays 0, so the two entries count as equal, when either time is null or not a number,
		// because the exception is swallowed.
		int i = 0;
		try {
			long t1 = Long.parseLong(object1.getTime());
			long t2 = Long.parseLong(object2.getTime());
			// The arguments are swapped to give descending order: times 200 and 100 give -1, so
			// 200 sorts first.
			i = Long.compare(t2, t1);
		} catch (Exception e) {
		}
		return i;
	}
}
