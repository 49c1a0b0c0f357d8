package com.zaltador.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;

import com.zaltador.oauth.components.CityWheellViewChooser;
import com.zaltador.oauth.components.wheelview.WheelView;
import com.zaltador.oauth.db.dao.CityDao;
import com.zaltador.oauth.util.Util;
import com.zaltador.oauth.vo.AreaInfo;
import com.zaltador.oauth.vo.UserRegInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules the account jobs rest on: the register form, the area wheel, the area lookup. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Test
	public void registerFormHoldsTheThreeFieldsAsPairs() {
		UserRegInfo reg = new UserRegInfo();
		reg.setEmail("a@b.cn");
		reg.setPassword("secret1");
		reg.setUsername("小明");
		assertEquals("email=a@b.cn&password=secret1&username=小明", reg.toString());
	}

	@Test
	public void cityWheelFollowsTheProvinceWheel() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		CityWheellViewChooser chooser = new CityWheellViewChooser(act);
		chooser.initChooserView(null);
		chooser.showDialog("广东省", "深圳市");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		WheelView provinces = (WheelView) dialog.findViewById(Util.getIdByReflection(act, "id", "wheelViewProvince"));
		WheelView cities = (WheelView) dialog.findViewById(Util.getIdByReflection(act, "id", "wheelViewCity"));
		assertEquals("深圳市", chooser.getCity().getName());
		assertEquals(502, chooser.getCity().getId());

		provinces.scroll(1, 0);
		assertEquals("江苏省", chooser.getProvince().getName());
		assertEquals(0, cities.getCurrentItem());
		assertEquals(601, chooser.getCity().getId());
		cities.scroll(5, 0);
		assertEquals("无锡市", chooser.getCity().getName());
	}

	@Test
	public void areaIsLookedUpByTheStartOfItsName() {
		CityDao dao = new CityDao(Robolectric.buildActivity(Activity.class).get());
		AreaInfo city = dao.getCityInfoById("广州");
		assertEquals(501, city.getId());
		assertEquals("广州市", city.getName());
		assertEquals("广东省", city.getProvinceName());
		AreaInfo province = dao.getCityInfoById("广东");
		assertEquals(5, province.getId());
		assertEquals("广东省", province.getProvinceName());
		assertNull(dao.getCityInfoById("拉萨"));
		dao.close();
	}
}
