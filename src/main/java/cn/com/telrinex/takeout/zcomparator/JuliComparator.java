/*
 * Sorts FenBean entries by getJuli in ascending order, returning 0, 1 or -1 from direct
 * comparisons.
 */
package cn.com.telrinex.takeout.zcomparator;

import cn.com.telrinex.takeout.zbean.FenBean;

import java.util.Comparator;

public class JuliComparator implements Comparator<FenBean> {
	public int compare(FenBean o1, FenBean o2) {
		return o1.getJuli() == o2.getJuli() ? 0
				: o1.getJuli() > o2.getJuli() ? 1 : -1;
	}
}
