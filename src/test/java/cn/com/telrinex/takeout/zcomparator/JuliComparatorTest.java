package cn.com.telrinex.takeout.zcomparator;

import static org.junit.Assert.assertEquals;

import cn.com.telrinex.takeout.zbean.FenBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class JuliComparatorTest {

	private static FenBean at(double juli) {
		FenBean b = new FenBean();
		b.setJuli(juli);
		return b;
	}

	@Test
	public void nearestBranchSortsFirst() {
		List<FenBean> list = new ArrayList<FenBean>();
		list.add(at(1200.5));
		list.add(at(80));
		list.add(at(450));
		Collections.sort(list, new JuliComparator());
		assertEquals(80, list.get(0).getJuli(), 0);
		assertEquals(450, list.get(1).getJuli(), 0);
		assertEquals(1200.5, list.get(2).getJuli(), 0);
	}
}
