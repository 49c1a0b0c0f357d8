/*
 * Tests the nearby tab. With the device placed at a set location and a geocoder answer, the tab
 * lists the branches around it nearest first, filters them by distance, reloads on a pull, opens a
 * branch, and copes with being offline, having no location, or being in another city. The static
 * helpers are public, so MapTest can reuse the same location, tab and list. Before each test the
 * locator held in a static field of BaseUtil is set to null, so the new test builds one against
 * its own application.
 */
package cn.com.telrinex.takeout.zhoubian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.Host;
import cn.com.telrinex.takeout.main.MainActivity;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.query.FenDianActivity;
import cn.com.telrinex.takeout.zbean.BrandBean;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.BaseUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** T17 nearby shops, through the nearby tab (needs the stub server; its seed has 25 branches near 天河). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NearbyTest {

	@Before
	public void freshLocator() {
		// the locator is a static of the app; a new test's app gets a new one
		ReflectionHelpers.setStaticField(BaseUtil.class, "mLocationCity", null);
	}

	/** Puts the device at 天河 (the platform's fix and the address the geocoder gives). */
	public static void locateAtTianhe() {
		// A GPS location at fixed coordinates, stamped with the current time.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.1370);
		fix.setLongitude(113.3300);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The map manager owns the geocoder used below, and it is created only if the app has not
		// made it yet.
		if (App.app.mBMapMan == null) {
			App.app.initMap();
		}
		// The shadow geocoder answers lookups with this address: province, city and district.
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("广东省");
		address.setLocality("广州市");
		address.setSubLocality("天河区");
		shadowOf(App.app.mBMapMan.getGeocoder()).setFromLocation(Arrays.asList(address));
	}

	/** Starts the app in city cityHz and opens the nearby tab. */
	public static ZhouBianActivity openNearby(String cityHz, int cityId) throws Exception {
		// button2 opens the nearby tab, whose activity is read from the main screen's local
		// activity manager.
		MainActivity main = Host.startIn(cityHz, cityId);
		main.findViewById(R.id.button2).performClick();
		return (ZhouBianActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	static ListView list(ZhouBianActivity page) {
		return (ListView) page.findViewById(R.id.takeout_zhoubian_listview);
	}

	/** The rows shown, as "name distance". */
	static List<String> rows(ZhouBianActivity page) {
		ListView list = list(page);
		List<String> out = new ArrayList<String>();
		// Starts after the header rows so only branch rows are read. Each row view is built fresh
		// through getView.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.takeout_zhoubian_item_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.takeout_zhoubian_item_juli)).getText());
		}
		return out;
	}

	public static void waitForRows(final ZhouBianActivity page, final int n) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter does not exist before the first load, so it is checked first.
				// Headers are subtracted so only branches are counted.
				return list(page).getAdapter() != null
						&& list(page).getAdapter().getCount() - list(page).getHeaderViewsCount() == n;
			}
		});
		assertEquals(n, rows(page).size());
	}

	static void pullDown(ListView list) {
		// Press at y 10, drag to 300 and release at 400: a long downward drag from the top of the
		// list.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	static void goOffline() {
		// Removing the active network and sending the connectivity broadcast tells the app's
		// receivers that the network is gone. Idling delivers the broadcast.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void nearbyListsTheBranchesAroundTheFixNearestFirstAndFiltersByDistance() throws Exception {
		locateAtTianhe();
		ZhouBianActivity page = openNearby("广州", 3);
		waitForRows(page, 25);
		List<String> rows = rows(page);
		// Nearest first: the first of the 25 rows is 332 m away and the last is 4.9 km away.
		assertEquals("肯德基(正佳广场店) 距离: 332米", rows.get(0));
		assertEquals("麦当劳(车陂店) 距离: 4.9公里", rows.get(24));
		Host.screenshot(App.app.comm.mainForm, new File("target/nearby.png"));

		// the distance filter
		page.findViewById(R.id.basetitlebtnLeft).performClick();
		// Item 1 of the distance dialog is 1000 m. Seven of the 25 branches fall within it, and
		// the title button shows the choice.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals(7, rows(page).size());
		assertEquals("1000m", ((TextView) page.findViewById(R.id.basetitlebtnLeft)).getText());
		// pull to refresh reloads and keeps the filter
		final ListView list = list(page);
		// The current adapter is kept, so the new one set by the reload can be told apart from it.
		final Object shown = list.getAdapter();
		pullDown(list);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != shown;
			}
		});
		assertNotSame(shown, list.getAdapter());
		// Still 7 rows after the reload, so the distance filter was applied to the fresh list too.
		assertEquals(7, rows(page).size());

		// a row opens its branch page
		list.performItemClick(null, 1, 0);
		// The tab runs inside mainForm, so the start is recorded on that screen.
		Intent branch = shadowOf(App.app.comm.mainForm).getNextStartedActivity();
		assertEquals(FenDianActivity.class.getName(), branch.getComponent().getClassName());
		assertEquals("肯德基(正佳广场店)", ((FenBean) branch.getSerializableExtra("fenbean")).getBusname());

		// offline: a pull is refused, and the page shows the cached list when it comes back
		goOffline();
		pullDown(list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("无法连接网络", ShadowToast.getTextOfLatestToast());
		// Resetting the toasts means the next check sees only the toast from the map button.
		ShadowToast.reset();
		page.findViewById(R.id.basetitlebtnRight).performClick();// the map
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("无法连接网络", ShadowToast.getTextOfLatestToast());
		// No map page is started while offline.
		assertNull(shadowOf(page).getNextStartedActivity());
		MainActivity main = (MainActivity) App.app.comm.mainForm;
		// Switching to home and back shows the nearby tab again. It keeps the filtered list it
		// already had and shows the no-network banner.
		main.findViewById(R.id.button1).performClick();
		main.findViewById(R.id.button2).performClick();
		assertEquals(7, rows(page).size());
		assertEquals(View.VISIBLE, page.findViewById(R.id.takeout_no_network_layout).getVisibility());
	}

	@Test
	public void withoutAFixThePageOffersToTryAgain() throws Exception {
		ZhouBianActivity page = openNearby("广州", 3);
		// With no location set, idling 30 seconds lets any timeout in the lookup run out. Then the
		// retry dialog and the empty layout appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("获取周边信息失败，是否重新获取", shadowOf(retry).getMessage());
		assertEquals(View.VISIBLE, page.findViewById(R.id.takeout_zhoubian_null_layout).getVisibility());
		// The location is set before retry is tapped, so the second lookup succeeds.
		locateAtTianhe();
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForRows(page, 25);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)// no logo sizes here that would lay the grid out again
	public void locatedInAnotherCityThePageOffersToSwitch() throws Exception {
		locateAtTianhe();
		// Opening in 深圳 while the location is in 广州 brings up a dialog offering to switch city.
		ZhouBianActivity page = openNearby("深圳", 4);
		AlertDialog swap = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您当前所在城市:广州 是否切换", shadowOf(swap).getMessage());
		swap.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the switch stores 广州 as the current city.
		assertEquals("广州", ActivityUtil.readCityHz(page));
		// home, out of sight while the city changed, draws the new city's brands and opens the one tapped
		Host.waitFor(() -> Host.homeBrands().contains("吉野家"));
		App.app.comm.mainForm.findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		GridView grid = (GridView) Host.home().findViewById(R.id.takeout_main_gridview);
		List<String> cells = new ArrayList<String>();
		// Reads each cell's label in child order, to compare with the brand list.
		for (int i = 0; i < grid.getChildCount(); i++) {
			cells.add(((TextView) grid.getChildAt(i).findViewById(R.id.takeout_hot_item_text)).getText().toString());
		}
		assertEquals(Host.homeBrands(), cells);
		// The fifth cell opens a brand page that carries the brand with the same label.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		Intent brand = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cells.get(4), ((BrandBean) brand.getSerializableExtra("brand")).getBusname());
	}
}
