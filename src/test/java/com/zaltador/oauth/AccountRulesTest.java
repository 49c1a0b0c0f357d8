/*
 * Checks that CityDao finds an area by the start of its name: a city prefix gives that city with
 * its province, a province prefix gives the province, and an unknown name gives null.
 */
package com.zaltador.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.zaltador.oauth.db.dao.CityDao;
import com.zaltador.oauth.vo.AreaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the account jobs rest on: the area lookup. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Test
	public void areaIsLookedUpByTheStartOfItsName() {
		CityDao dao = new CityDao(Robolectric.buildActivity(Activity.class).get());
		AreaInfo city = dao.getCityInfoByName("广州");
		assertEquals(501, city.getId());
		assertEquals("广州市", city.getName());
		assertEquals("广东省", city.getProvinceName());
		// A province's own id is 5, while its city 广州市 has 501.
		AreaInfo province = dao.getCityInfoByName("广东");
		assertEquals(5, province.getId());
		assertEquals("广东省", province.getProvinceName());
		assertNull(dao.getCityInfoByName("拉萨"));
		dao.close();
	}
}
