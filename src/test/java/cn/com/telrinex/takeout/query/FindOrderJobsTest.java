/*
 * Robolectric tests that walk the ordering flow in 广州: home grid, brand page, branch page or
 * branch list, menu, order screen and report forms. The helpers chain screens the same way each
 * time. A click records a start, next() takes that intent from the application, and open() checks
 * its target class and builds the activity with setup(). idle() then polls until the page's
 * progress flag clears. Screens that return a result, such as sign-in and the branch picker, are
 * driven to finish, and their result code and intent are handed back to the caller with
 * receiveResult. Each test starts fresh in 广州 through Host.startIn.
 */
package cn.com.telrinex.takeout.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.Host;
import cn.com.telrinex.takeout.main.MainActivity;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zbean.MenuBean;
import cn.com.telrinex.takeout.zbean.MenuTypeBean;
import cn.com.telrinex.takeout.zbeans.HisMenuBean;
import cn.com.telrinex.takeout.zmap.MyMapActivity;
import cn.com.telrinex.takeout.zutil.getdata.CacheUtil;
import cn.com.telrinex.takeout.zutil.getdata.GetDataUtil;
import cn.com.telrinex.takeout.zutil.image.ImageUtil;

import com.zaltador.oauth.activity.OAuthActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Find a shop and order: brand page, branch list, branch page, menu, order and reports (needs the stub server). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindOrderJobsTest {

	private MainActivity main;

	@Before
	public void startInGuangzhou() throws Exception {
		main = Host.startIn("广州", 3);
	}

	/**
	 * Each call consumes one recorded start, so calls must match the clicks one for one and in
	 * order; an extra call gets null.
	 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> type) {
		return open(type, next());
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails at once if the click started a different screen than the test expects; setup()
		// takes the activity through create, start and resume.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void idle(final Activity a) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The cast means idle() only works for screens that extend BaseActivity; it
				// returns once getProgressFlag() is false.
				return !((cn.com.telrinex.takeout.comm.BaseActivity) a).getProgressFlag();
			}
		});
	}

	/** Signs in on the sign-in screen the caller opened and hands its answer back to the caller. */
	static void signIn(Activity caller) throws Exception {
		// Fills the account and password fields, taps login and waits until OAuthActivity
		// finishes. Its result is delivered to the caller under the same intent the caller started
		// it with, so the caller sees its own request answered.
		Intent intent = next();
		final OAuthActivity oauth = open(OAuthActivity.class, intent);
		((EditText) oauth.findViewById(id(oauth, "et_account"))).setText("demo@takeout.example");
		((EditText) oauth.findViewById(id(oauth, "et_pwd"))).setText("demo123");
		oauth.findViewById(id(oauth, "btn_login")).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return oauth.isFinishing();
			}
		});
		shadowOf(caller).receiveResult(intent, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
	}

	private static int id(Activity a, String name) {
		// The sign-in screen's view ids are resolved by name in the app package at run time, not
		// through R.
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		// Runs pending main-looper work first, so a toast posted through a handler is shown before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Lays the whole window out at 480 by 800 so the list has child views. The child index is the
	 * position minus the first visible one; a row not laid out would be passed as null.
	 */
	static void tapRow(ListView list, int pos) {
		View root = list.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
	}

	static void chooseItem(int which) {
		// Clicks an item of the most recent dialog; which is zero-based.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
	}

	/** Home: taps the brand and opens the brand page it starts, once its branches are in. */
	static BrandInfoActivity brand(String name) throws Exception {
		GridView grid = (GridView) Host.home().findViewById(R.id.takeout_main_gridview);
		// The brand's index in Host.homeBrands is taken as its grid position, and the view is
		// built fresh from the adapter, since the grid may not be laid out yet.
		int pos = Host.homeBrands().indexOf(name);
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		BrandInfoActivity page = open(BrandInfoActivity.class);
		idle(page);
		return page;
	}

	/** The brand page's second branch, as its button opens it. */
	static FenDianActivity branch(String brand) throws Exception {
		// The second branch button, labelled 肯德基(正佳广场店) in
		// brandPageShowsTwoBranchesAndOpensTheRest.
		return branch(brand, R.id.takeout_brand_layout_center_buttonText_fd2);
	}

	static FenDianActivity branch(String brand, int button) throws Exception {
		brand(brand).findViewById(button).performClick();
		FenDianActivity page = open(FenDianActivity.class);
		idle(page);
		return page;
	}

	@Test
	public void brandPageShowsTwoBranchesAndOpensTheRest() throws Exception {
		BrandInfoActivity page = brand("肯德基");
		Host.screenshot(page, new File("target/brand.png"));
		assertEquals("肯德基", text(page, R.id.takeout_brand_layout_text_name));
		assertNotNull(page.getImageLayout().getDrawable());
		assertEquals("肯德基(天河城店)", text(page, R.id.takeout_brand_layout_center_buttonText_fd1));
		assertEquals("肯德基(正佳广场店)", text(page, R.id.takeout_brand_layout_center_buttonText_fd2));
		page.findViewById(R.id.takeout_brand_layout_center_buttonText_fd2).performClick();
		// The second button carries branch 3006, while the 订餐 title button orders from the first
		// branch, 3001.
		assertEquals(3006, ((FenBean) next().getSerializableExtra("fenbean")).getId());
		page.findViewById(R.id.takeout_brand_info_title_button).performClick();// 订餐
		Intent order = next();
		assertEquals(DingCanActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(3001, ((FenBean) order.getSerializableExtra("fenbean")).getId());
		page.findViewById(R.id.takeout_brand_info_bottom_layout_share).performClick();
		assertEquals("分享给好友", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		page.findViewById(R.id.takeout_brand_info_bottom_layout_error).performClick();
		// The report button first asks for sign-in. After it, item 0 of the report types opens
		// ErrorActivity with flag 5 and brand id 8, the same pair
		// reportFormsLoadAndCloseAfterTheirSubmit maps to its brand form.
		signIn(page);// a report needs an account: signing in goes on to the report types
		chooseItem(0);
		Intent report = next();
		assertEquals(ErrorActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(5, report.getIntExtra("flag", 0));
		assertEquals(8, report.getIntExtra("id", 0));
		// The more button opens the branch list for brand 8 with flag jump.
		page.findViewById(R.id.takeout_brand_layout_center_buttonText_fdmore).performClick();
		Intent more = next();
		assertEquals(8, more.getIntExtra("brandid", 0));
		assertEquals("jump", more.getStringExtra("flag"));
	}

	@Test
	public void nearestBranchesComeFirstOnceLocated() throws Exception {
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The location is set for GPS and enabled, and the geocoder answers 广东省 / 广州市, so the
		// nearby search on button2 can complete and fill mZhouBianList.
		Location fix = new Location(LocationManager.GPS_PROVIDER);// by 肯德基(花城汇店)
		fix.setLatitude(23.1230);
		fix.setLongitude(113.3260);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address here = new Address(Locale.CHINA);
		here.setAdminArea("广东省");
		here.setLocality("广州市");
		shadowOf(App.app.mBMapMan.getGeocoder()).setFromLocation(Arrays.asList(here));
		main.findViewById(R.id.button2).performClick();// nearby
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return App.app.mZhouBianList != null;
			}
		});
		// Back on home, the brand page now lists the nearest branch first, which moves 肯德基(天河城店)
		// from first place to second.
		main.goMain();
		BrandInfoActivity page = brand("肯德基");
		assertEquals("肯德基(花城汇店)", text(page, R.id.takeout_brand_layout_center_buttonText_fd1));
		assertEquals("肯德基(天河城店)", text(page, R.id.takeout_brand_layout_center_buttonText_fd2));
	}

	private static List<String> names(ListView list) {
		// Reads busname from the adapter's items rather than from views, so rows that are off
		// screen count too.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((FenBean) list.getAdapter().getItem(i)).getBusname());
		}
		return out;
	}

	@Test
	public void branchListFiltersByDistrict() throws Exception {
		brand("肯德基").findViewById(R.id.takeout_brand_layout_center_buttonText_fdmore).performClick();
		FDListActivity list = open(FDListActivity.class);
		idle(list);
		Host.screenshot(list, new File("target/fdlist.png"));
		ListView rows = (ListView) list.findViewById(R.id.takeout_fdselect_main_layout_listview);
		// Unfiltered, brand 8 has six branches; item 2 of the district dialog is 越秀区, and choosing
		// it leaves the two shown below.
		assertEquals(6, rows.getAdapter().getCount());
		list.getmRightButton().performClick();
		AlertDialog areas = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("越秀区", areas.getListView().getAdapter().getItem(2));
		chooseItem(2);
		assertEquals("越秀区", list.getmRightButton().getText().toString());
		assertEquals(Arrays.asList("肯德基(杨箕店)", "肯德基(区庄店)"), names(rows));
		// Row 1 of the filtered list is 肯德基(区庄店), branch 3027. Opened with flag jump, the list
		// starts its branch page and finishes itself.
		tapRow(rows, 1);
		Intent shop = next();
		assertEquals(FenDianActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(3027, ((FenBean) shop.getSerializableExtra("fenbean")).getId());
		assertTrue(list.isFinishing());
		// started with no flag, a pick opens the branch page too
		Intent plain = new Intent(main, FDListActivity.class);
		plain.putExtra("brandid", 8);
		FDListActivity noFlag = open(FDListActivity.class, plain);
		idle(noFlag);
		tapRow((ListView) noFlag.findViewById(R.id.takeout_fdselect_main_layout_listview), 0);
		assertEquals(FenDianActivity.class.getName(), next().getComponent().getClassName());
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first search that returns the first view of the given type in pre-order, the view
		// itself included, or null if none matches.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void branchPageShowsReviewsAndDishesAndSwitchesBranch() throws Exception {
		final FenDianActivity page = branch("肯德基");
		// The wait passes once the logo matches, since the image loads after the page is idle.
		Host.waitFor(() -> shows(page, "photo/brand/1335333601.jpg"));// its own logo is missing: the brand's
		Host.screenshot(page, new File("target/fendian.png"));
		assertEquals("肯德基(正佳广场店)", text(page, R.id.takeout_brand_layout_text_name));
		assertTrue(shows(page, "photo/brand/1335333601.jpg"));
		assertEquals("会再点的。", text(page, R.id.takeout_fendian_layout_center_pj_text1));
		assertEquals("价格比店里贵一点。", text(page, R.id.takeout_fendian_layout_center_pj_text2));
		assertEquals("香辣鸡腿堡套餐,全家桶,薯条,鸡米花,可乐", text(page, R.id.takeout_fendian_layout_center_buttonText_menu));
		// The recommended-dish grid is nested inside this layout, so find() digs it out; it holds
		// five dishes.
		assertEquals(5, find(page.findViewById(R.id.takeout_fendian_layout_center_grid), GridView.class).getAdapter().getCount());
		page.findViewById(R.id.takeout_fendian_layout_center_buttonText_phone).performClick();
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone button only opens the dialler with the branch number, while the order flow in
		// orderAddsTheFeeCallsWithTheDishListAndIsKept places a direct call.
		assertEquals("tel:020-87003006", dial.getDataString());
		page.findViewById(R.id.takeout_fendian_layout_center_buttonText_address).performClick();
		assertEquals(3006, ((FenBean) open(MyMapActivity.class).getIntent().getSerializableExtra("fenbean")).getId());
		// "closed" in one tap, after signing in
		page.findViewById(R.id.takeout_fendian_info_bottom_layout_error).performClick();
		// The report dialog needs sign-in first; item 0 then submits at once, with no form, and a
		// toast confirms it.
		signIn(page);
		chooseItem(0);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "提交成功。".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("提交成功。", ShadowToast.getTextOfLatestToast());
		// switch branch: the list as a picker hands the choice back, and the page loads it
		switchBranch(page, "肯德基(天河城店)");
		assertEquals("肯德基(天河城店)", text(page, R.id.takeout_brand_layout_text_name));
		assertEquals("020-85590001", text(page, R.id.takeout_fendian_layout_center_buttonText_phone));
		Host.waitFor(() -> shows(page, "photo/shop/3001.jpg"));
		assertTrue(shows(page, "photo/shop/3001.jpg"));// its own logo
		assertEquals("天河这家送得挺快。", text(page, R.id.takeout_fendian_layout_center_pj_text1));
		// With only one customer comment, the second comment layout stays hidden.
		assertEquals(View.GONE, page.findViewById(R.id.takeout_fendian_layout_center_pj_layout2).getVisibility());// its one review only
		switchBranch(page, "肯德基(花城汇店)");// no reviews: the add-review button instead
		assertEquals(View.GONE, page.findViewById(R.id.takeout_fendian_layout_center_pj_layout1).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.takeout_fendian_layout_center_buttonText_nullPj).getVisibility());
		// Once signed in, loading a branch also fills mArrayHistoryBean.
		Host.waitFor(() -> App.app.mArrayHistoryBean != null);// signed in, the page also loads the favourites
		Host.waitFor(() -> false, 300);
	}

	/** On the branch page, 切换分店: the branch list opens as a picker, the branch named is chosen and loads. */
	public static void switchBranch(FenDianActivity page, String name) throws Exception {
		// Taps every row whose busname equals name; with no match no row is tapped, and the page
		// receives whatever result the list holds. The list's result is then passed back to the
		// page with the pick intent, and the page loads the chosen branch.
		page.findViewById(R.id.takeout_fendian_layout_center_buttonText_fd).performClick();
		Intent pick = next();
		FDListActivity list = open(FDListActivity.class, pick);
		idle(list);
		ListView rows = (ListView) list.findViewById(R.id.takeout_fdselect_main_layout_listview);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((FenBean) rows.getAdapter().getItem(i)).getBusname().equals(name)) {
				tapRow(rows, i);
			}
		}
		shadowOf(page).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		idle(page);
	}

	/** Whether the page's logo is the picture the image host gives for logo. */
	private static boolean shows(FenDianActivity page, String logo) {
		// True only when the page shows a BitmapDrawable whose pixels equal those of the image
		// ImageUtil.getDrawableBySD gives for that path; a placeholder that is not a bitmap gives
		// false.
		android.graphics.drawable.Drawable shown = page.getImageLayout().getDrawable();
		return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap()
				.sameAs(((BitmapDrawable) ImageUtil.getDrawableBySD(logo, App.app.comm, page)).getBitmap());
	}

	private static List<String> dishes(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((MenuBean) list.getAdapter().getItem(i)).getMenuname());
		}
		return out;
	}

	private static void longPress(ListView list, int pos) {
		// Calls the long-click listener directly with child pos, which holds only while the list's
		// first visible position is 0.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos), pos, pos);
	}

	@Test
	public void menuOpensOnTheDishCountsAndKeepsTheMinimum() throws Exception {
		// Tapping recommended dish 3 passes menu 404 to the menu screen, which opens on that
		// dish's category: the second type is checked and its dishes are 原盅蒸鸡汤 and 排骨汤.
		FenDianActivity shop = branch("真功夫");// 林和西店: 起送 20
		GridView recommended = find(shop.findViewById(R.id.takeout_fendian_layout_center_grid), GridView.class);
		tapRow2(recommended, 3);// 排骨汤
		Intent menuIntent = next();
		assertEquals(404, ((MenuBean) menuIntent.getSerializableExtra("menubean")).getId());
		org.robolectric.android.controller.ActivityController<DingCanActivity> screen = Robolectric
				.buildActivity(DingCanActivity.class, menuIntent).setup();
		DingCanActivity menu = screen.get();
		idle(menu);
		ListView types = (ListView) menu.findViewById(R.id.takeout_menu_layout_listview_left);
		ListView right = (ListView) menu.findViewById(R.id.takeout_menu_layout_listview_right);
		layout(menu);
		assertEquals(Arrays.asList("原盅蒸鸡汤", "排骨汤"), dishes(right));
		assertTrue(((android.widget.RadioButton) types.getChildAt(1)).isChecked());
		// One 排骨汤 gives a count of 1 and a total of 8.0, below this branch's minimum of 20, so the
		// 未达起送价 label shows.
		tapRow(right, 1);
		assertEquals("1", text(menu, R.id.takeout_menu_layout_title_num));
		assertEquals("8.0", text(menu, R.id.takeout_menu_layout_title_pirce));
		// scrolling binds the chosen type onto another row's view: the menu stays, 排骨汤 stays open
		android.widget.BaseAdapter typeRows = (android.widget.BaseAdapter) types.getAdapter();
		View first = types.getChildAt(0), second = types.getChildAt(1);
		// Rebinds each type row onto the other's view, as scrolling would, and then back. The
		// checked type and the expanded 排骨汤 row must survive the swap.
		typeRows.getView(0, second, types);
		typeRows.getView(1, first, types);
		layout(menu);
		assertEquals(View.VISIBLE, right.getChildAt(1).findViewById(R.id.takeout_menu_listview_right_layout).getVisibility());
		typeRows.getView(0, first, types);
		typeRows.getView(1, second, types);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.takeout_menu_layout_title_biaozhun).getVisibility());
		assertEquals("未达起送价", text(menu, R.id.takeout_menu_layout_title_biaozhun));
		menu.getmRightButton().performClick();// 下一步, under the minimum
		assertEquals("未达到起送价格，请再多选一些吧。", toast());
		// Under the minimum, 下一步 only shows a toast and starts no screen.
		assertTrue(shadowOf(menu).peekNextStartedActivity() == null);
		types.getChildAt(0).performClick();// 套餐
		layout(menu);
		assertEquals(Arrays.asList("香汁排骨饭", "冬菇鸡腿肉饭"), dishes(right));
		tapRow(right, 0);
		find(right.getChildAt(0), android.view.MyBuyButton.class).getmButtonAdd().performClick();
		// One tap on 香汁排骨饭 and one press of add make two at 18, so 1 + 2 = 3 items and 8 + 2 × 18
		// = 44.0, at or above 20, which hides the label.
		assertEquals("3", text(menu, R.id.takeout_menu_layout_title_num));
		assertEquals("44.0", text(menu, R.id.takeout_menu_layout_title_pirce));
		Host.screenshot(menu, new File("target/menu.png"));
		assertEquals(View.GONE, menu.findViewById(R.id.takeout_menu_layout_title_biaozhun).getVisibility());
		// dish reports: signed out they are refused; signed in, one tap or a form
		longPress(right, 1);
		// A long press while signed out only shows a toast. Binding an account and signing in lets
		// item 1 open the dish form with flag 2 and id 402, and item 0 submit at once.
		assertEquals("菜单纠错需要先登陆才能操作", toast());
		cn.com.telrinex.takeout.zutil.AccountManager.startBindAccount(menu);
		signIn(menu);
		longPress(right, 1);
		chooseItem(1);
		Intent form = next();
		assertEquals(2, form.getIntExtra("flag", 0));
		assertEquals(402, form.getIntExtra("id", 0));
		// Runs the menu through stop and restart, as on coming back from the form; the count and
		// total must stay.
		screen.pause().stop().restart().start().resume();// back from the form: the totals stay
		assertEquals("3", text(menu, R.id.takeout_menu_layout_title_num));
		assertEquals("44.0", text(menu, R.id.takeout_menu_layout_title_pirce));
		longPress(right, 1);
		chooseItem(0);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "提交成功。".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("提交成功。", ShadowToast.getTextOfLatestToast());
		menu.getmRightButton().performClick();
		Intent order = next();
		assertEquals(DingDanActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(3010, ((FenBean) order.getSerializableExtra("fenbean")).getId());
		// The order carries branch 3010 and two dish lines, the first with a count of 2.
		assertEquals(2, App.app.mMenuList.size());
		assertEquals(2, App.app.mMenuList.get(0).getCount());
	}

	@Test
	public void aMenuCategoryWithoutDishesIsLeftOutAndTheNextOnesKept() throws Exception {
		String menu = "{\"list\":[{\"sortinfo\":{\"id\":1,\"sortname\":\"新品\"},\"menulist\":[]},"
				+ "{\"sortinfo\":{\"id\":2,\"sortname\":\"套餐\"},\"menulist\":[{\"id\":5,\"menuname\":\"香汁排骨饭\"}]}]}";
		// Parses inline JSON, so no server is involved: 新品 has an empty menulist and is dropped,
		// while 套餐 after it is kept.
		ArrayList<MenuTypeBean> types = new GetDataUtil().getMenu(3010, menu);
		assertEquals(1, types.size());
		assertEquals("套餐", types.get(0).getSortname());
	}

	private static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/**
	 * Same as tapRow but takes any AdapterView, so it can tap the recommended GridView.
	 */
	private static void tapRow2(AdapterView<?> list, int pos) {
		View root = list.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
	}

	@Test
	public void orderAddsTheFeeCallsWithTheDishListAndIsKept() throws Exception {
		BrandInfoActivity brand = brand("真功夫");
		brand.findViewById(R.id.takeout_brand_info_title_button).performClick();// 订餐 at 体育西店
		DingCanActivity menu = open(DingCanActivity.class);
		idle(menu);
		ListView right = (ListView) menu.findViewById(R.id.takeout_menu_layout_listview_right);
		// Tap plus add puts two 香汁排骨饭 at 18 in the cart, 36, and the order screen adds the 3.5 fee
		// for 39.5.
		tapRow(right, 0);// 香汁排骨饭 18
		find(right.getChildAt(0), android.view.MyBuyButton.class).getmButtonAdd().performClick();
		menu.getmRightButton().performClick();
		Intent placed = next();
		DingDanActivity order = open(DingDanActivity.class, placed);
		Host.screenshot(order, new File("target/dingdan.png"));
		assertEquals("真功夫(体育西店)", text(order, R.id.takeout_dingdan_layout_name));
		assertEquals("3.5", text(order, R.id.takeout_dingdan_oprice));
		assertEquals("39.5元", text(order, R.id.takeout_dingdan_layout_price));
		ListView items = (ListView) order.findViewById(R.id.takeout_dingdan_layout_listview);
		layout(order);
		find(items.getChildAt(0), android.view.MyBuyButton.class).getmButtonSub().performClick();
		// Subtracting one leaves 18 + 3.5 = 21.5, and placing the order is then refused as below
		// the minimum; back at 39.5 it calls the branch.
		assertEquals("21.5元", text(order, R.id.takeout_dingdan_layout_price));
		order.findViewById(R.id.takeout_dingdan_layout_button).performClick();// under the minimum
		assertEquals("未达到起送价格，请再多选一些吧。", toast());
		find(items.getChildAt(0), android.view.MyBuyButton.class).getmButtonAdd().performClick();
		order.findViewById(R.id.takeout_dingdan_layout_button).performClick();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:020-38780002", call.getDataString());
		WindowManager wm = (WindowManager) order.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		View floating = null;
		// The call adds a floating window with the dish list to the application's WindowManager;
		// it is found by its window_button.
		for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
			if (v.findViewById(R.id.window_button) != null) {
				floating = v;
			}
		}
		assertNotNull(floating);
		ListView list = (ListView) floating.findViewById(R.id.listview);
		assertEquals("香汁排骨饭", ((MenuBean) list.getAdapter().getItem(0)).getMenuname());
		floating.findViewById(R.id.window_button).performClick();// hang up
		// Hang-up plus an idle call state removes the window, and the order is then cached with
		// branch 3002 and the dish count of 2.
		shadowOf((TelephonyManager) order.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().contains(floating));
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CacheUtil.getMyDingDan() != null;
			}
		});
		HisMenuBean kept = CacheUtil.getMyDingDan().get(0);
		assertEquals(3002, kept.getBean().getId());
		assertEquals(2, kept.getMenuList().get(0).getCount());
		// an order screen closed without a call no longer follows the call state
		Robolectric.buildActivity(DingDanActivity.class, placed).setup().pause().stop().destroy();
		assertEquals(android.telephony.PhoneStateListener.LISTEN_NONE,
				shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).getEventFlags());
	}

	@Test
	public void reportFormsLoadAndCloseAfterTheirSubmit() throws Exception {
		// Each pair is a report flag and an id, and the same index of pages gives the form URL
		// that pair must load.
		int[][] cases = { { 1, 3001 }, { 2, 401 }, { 3, 3001 }, { 4, 401 }, { 5, 8 } };
		String[] pages = { "cant2.php?id=3001", "menu.php?id=401&type=fendian", "other.php?bid=3001",
				"other.php?menuid=401&type=fendian", "cant.php?id=8" };
		for (int i = 0; i < cases.length; i++) {
			Intent intent = new Intent(main, ErrorActivity.class);
			intent.putExtra("flag", cases[i][0]);
			intent.putExtra("id", cases[i][1]);
			ErrorActivity report = open(ErrorActivity.class, intent);
			android.webkit.WebView web = (android.webkit.WebView) report.findViewById(R.id.takeout_error_webview);
			String url = shadowOf(web).getLastLoadedUrl();
			assertEquals("http://waimai.example/waimai_ht/wap/" + pages[i], url);// the case's form
			// The first page-finished event is the form itself and leaves the screen open. The
			// second counts as the page after submit, which finishes it and shows the thanks
			// toast.
			shadowOf(web).getWebViewClient().onPageFinished(web, url);// the form
			assertFalse(report.isFinishing());
			shadowOf(web).getWebViewClient().onPageFinished(web, url);// the page after its submit
			assertTrue(report.isFinishing());
			assertEquals("谢谢，您的修改已提交，请等待工作人员审核！", toast());
		}
		// With no active network the report screen finishes at once and shows a toast instead of
		// loading a form.
		shadowOf((android.net.ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent offline = new Intent(main, ErrorActivity.class);
		offline.putExtra("flag", 1);
		offline.putExtra("id", 3001);
		assertTrue(open(ErrorActivity.class, offline).isFinishing());
		assertEquals("网络不可用", toast());
	}
}
