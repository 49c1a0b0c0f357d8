/*
 * Tests the map screen, opened from the nearby list and from a branch page. The nearby map shows
 * branches twenty to a page with one marker each. Tapping a marker shows the branch's info, the
 * info opens the branch's page, and that page's address opens a map of that branch alone. Markers
 * are found as the CustomItemizedOverlay among the map view's overlays. Taps are placed by
 * projecting a branch's coordinates to screen pixels around a known centre and zoom.
 */
package cn.com.telrinex.takeout.zmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.Host;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.query.FenDianActivity;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zhoubian.NearbyTest;
import cn.com.telrinex.takeout.zhoubian.ZhouBianActivity;
import cn.com.telrinex.takeout.zutil.BaseUtil;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** T18 the map: the nearby branches twenty a page, a marker's branch, and one branch from its page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

	@Before
	public void freshLocator() {
		// Cleared as in NearbyTest, so the locator is built against this test's application.
		ReflectionHelpers.setStaticField(BaseUtil.class, "mLocationCity", null);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The branch markers on the map. */
	static CustomItemizedOverlay markers(Activity map) {
		// Returns the first overlay of the marker type, or null if the map has none.
		for (Overlay o : ((MapView) map.findViewById(R.id.baidu)).getOverlays()) {
			if (o instanceof CustomItemizedOverlay) {
				return (CustomItemizedOverlay) o;
			}
		}
		return null;
	}

	/** Taps the map just above a branch's point (its marker stands on it), at zoom z around the centre. */
	static void tapBranch(Activity map, FenBean b, double centreLat, double centreLng, int zoom) {
		MapView view = (MapView) map.findViewById(R.id.baidu);
		// Pixels per degree, for a world 256 pixels wide at zoom 0. At zoom 16 that is 256 × 65536
		// / 360 ≈ 46603.4.
		double ppd = 256 * Math.pow(2, zoom) / 360.0;
		// x grows with longitude east of the centre. y shrinks with latitude north of it, hence
		// the minus, and the extra 5 pixels up aim at the marker standing on the point.
		float x = (float) (view.getWidth() / 2.0 + (b.getBlngs() - centreLng) * ppd);
		float y = (float) (view.getHeight() / 2.0 - (b.getBlats() - centreLat) * ppd) - 5;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void nearbyMapPagesTwentyAndAMarkerLeadsToItsBranch() throws Exception {
		NearbyTest.locateAtTianhe();
		ZhouBianActivity page = NearbyTest.openNearby("广州", 3);
		NearbyTest.waitForRows(page, 25);
		page.findViewById(R.id.basetitlebtnRight).performClick();
		Intent open = shadowOf(page).getNextStartedActivity();
		Activity map = Robolectric.buildActivity(MyMapActivity.class, open).setup().get();
		// 25 branches at twenty a page: page one shows 1-20 with the left button off, and page two
		// shows 21-25 with 5 markers and the right button off.
		assertEquals("第1-20家", text(map, R.id.takeout_map_main_centertext));
		assertEquals(20, markers(map).size());
		assertFalse(map.findViewById(R.id.takeout_map_main_leftbtn).isEnabled());
		map.findViewById(R.id.takeout_map_main_rightbtn).performClick();
		assertEquals("第21-25家", text(map, R.id.takeout_map_main_centertext));
		assertEquals(5, markers(map).size());
		assertFalse(map.findViewById(R.id.takeout_map_main_rightbtn).isEnabled());
		map.findViewById(R.id.takeout_map_main_leftbtn).performClick();
		assertEquals(20, markers(map).size());

		// the nearest branch's marker: its info, then its page
		Host.screenshot(map, new File("target/map.png"));
		// The first branch of the list the nearby page loaded, tapped with the device's location
		// as the map centre at zoom 16.
		FenBean nearest = App.app.mZhouBianList.get(0);
		tapBranch(map, nearest, 23.1370, 113.3300, 16);
		assertEquals(View.VISIBLE, map.findViewById(R.id.takeout_map_main_centerlayout).getVisibility());
		assertEquals("肯德基(正佳广场店)", text(map, R.id.takeout_map_main_text_name));
		assertEquals("距离: 332米", text(map, R.id.takeout_map_main_text_juli));
		assertEquals("地址:天河区天河路228号", text(map, R.id.takeout_map_main_text_address));
		Host.screenshot(map, new File("target/map-info.png"));
		map.findViewById(R.id.takeout_map_main_centerlayout).performClick();
		Intent branch = shadowOf(map).getNextStartedActivity();
		assertEquals(FenDianActivity.class.getName(), branch.getComponent().getClassName());
		// The info panel opens the branch page for the same id.
		assertEquals(nearest.getId(), ((FenBean) branch.getSerializableExtra("fenbean")).getId());

		// one branch from its page: its address opens the map on it alone
		Activity fenDian = Robolectric.buildActivity(FenDianActivity.class, branch).setup().get();
		fenDian.findViewById(R.id.takeout_fendian_layout_center_buttonText_address).performClick();
		Activity single = Robolectric.buildActivity(MyMapActivity.class,
				shadowOf(fenDian).getNextStartedActivity()).setup().get();
		// Opened for one branch, the map hides the page buttons and shows one marker, and tapping
		// the info closes the map instead of opening a page.
		assertEquals(View.GONE, single.findViewById(R.id.takeout_map_main_buttonLayout).getVisibility());
		assertEquals(1, markers(single).size());
		assertEquals("肯德基(正佳广场店)", text(single, R.id.takeout_map_main_text_name));
		Host.screenshot(single, new File("target/map-single.png"));
		single.findViewById(R.id.takeout_map_main_centerlayout).performClick();
		assertTrue(single.isFinishing());
	}
}
