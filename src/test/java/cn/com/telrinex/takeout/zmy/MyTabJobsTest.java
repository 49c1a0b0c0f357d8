/*
 * Covers the my tab's jobs in an app started in 北京: signing in and out, the order history kept on
 * the phone, favourites kept on the server per account, photos of a branch uploaded with a name
 * and remark, and menu cards kept on the phone or uploaded. The helpers drive the screens in a
 * fixed pattern. next reads the intent a screen started, open builds the expected screen from it,
 * and receiveResult hands the result back. Sign-in always goes through OAuthActivity with its form
 * filled in, and its result code 2 is what the calling screens accept. Effects on the server are
 * checked by reading state.json in the run folder next to the hosts file.
 */
package cn.com.telrinex.takeout.zmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.MyRatingBar;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.comm.EditTextEx;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.Host;
import cn.com.telrinex.takeout.main.MainActivity;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.pingjia.PingJiaSendActivity;
import cn.com.telrinex.takeout.query.FenDianActivity;
import cn.com.telrinex.takeout.query.FindOrderJobsTest;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zbean.HistoryBean;
import cn.com.telrinex.takeout.zbean.MenuBean;
import cn.com.telrinex.takeout.zbeans.CusBean;
import cn.com.telrinex.takeout.zbeans.HisMenuBean;
import cn.com.telrinex.takeout.zutil.AccountManager;
import cn.com.telrinex.takeout.zutil.getdata.CacheUtil;
import cn.com.telrinex.takeout.zutil.getdata.CusQuery;
import cn.com.telrinex.takeout.zutil.getdata.ShoucangUtil;

import com.google.gson.Gson;
import com.zaltador.oauth.activity.OAuthActivity;
import com.zaltador.oauth.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/** The "my" tab's jobs (T12-T16), each from its screen against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MyTabJobsTest {

	/**
	 * The main screen started before each test. Tabs are opened by clicking its buttons.
	 */
	private MainActivity main;

	@Before
	public void start() throws Exception {
		main = Host.startIn("北京", 1);
	}

	// ---- helpers ----

	private MyActivity myTab() {
		// button3 opens the my tab, and the tab activity is the current one in main's local
		// activity manager.
		main.findViewById(R.id.button3).performClick();
		return (MyActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private static Intent next() {
		// Reads intents from the application, so starts from any screen are seen. Each call
		// consumes one intent.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails early if the intent targets a different screen from the one expected.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The account module's sign-in screen that intent opened, filled in; returns its result. */
	private static Intent signIn(Intent login, String email, String pwd) throws Exception {
		// The form fields are found by name through Util, filled with the account and password,
		// and submitted.
		OAuthActivity act = open(OAuthActivity.class, login);
		((EditText) act.findViewById(Util.getIdByReflection(act, "id", "et_account"))).setText(email);
		((EditText) act.findViewById(Util.getIdByReflection(act, "id", "et_pwd"))).setText(pwd);
		act.findViewById(Util.getIdByReflection(act, "id", "btn_login")).performClick();
		Host.waitFor(() -> act.isFinishing());
		// A finished sign-in ends with result code 2, and the returned intent is what the caller
		// hands back to its screen.
		assertEquals(2, shadowOf(act).getResultCode());
		return shadowOf(act).getResultIntent();
	}

	private static void waitToast(String text) throws Exception {
		// Waits until the newest toast has this text. The assert repeats the check so that a
		// mismatch reports the text actually shown.
		Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static void clickDialog(int button) throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// The condition is already true, so this only gives pending posts a turn after the click.
		Host.waitFor(() -> true);
	}

	private static void right(Activity act) {
		((BaseActivity) act).getmRightButton().performClick();
	}

	/**
	 * EditTextEx wraps an EditText, so the text goes to the inner field. A plain EditText is set
	 * directly.
	 */
	private static void text(Activity act, int id, String text) {
		View v = act.findViewById(id);
		if (v instanceof EditTextEx) {
			((EditTextEx) v).getEdittext().setText(text);
		} else {
			((EditText) v).setText(text);
		}
	}

	/** Lets the background work run for ms, handing its posts to the main looper. */
	private static void settle(long ms) throws Exception {
		// A deadline rather than a condition: waitFor keeps running posts until the time has
		// passed.
		long end = System.currentTimeMillis() + ms;
		Host.waitFor(() -> System.currentTimeMillis() > end);
	}

	private static String shown(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** A photo the camera or the gallery hands back: a JPEG written to file. */
	private static File photo(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		// A 1600×1200 image in one colour, so an upload can later be checked by sampling a single
		// pixel.
		Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Answers the camera intent act started: writes the photo where it asked. */
	private static void takePhoto(Activity act, int color) throws Exception {
		Intent camera = next();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names the file to write in EXTRA_OUTPUT, so the result needs no data
		// once the photo is written there.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(new File(out.getPath()), color);
		shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
		Thread.sleep(1000);// photos are named by the second: a user takes the next one later
	}

	/** Answers the gallery intent act started with a picture from the SD card. */
	private static void pickPhoto(Activity act, int color) throws Exception {
		Intent gallery = next();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The colour is part of the file name, so two picks with different colours do not
		// overwrite each other.
		File picked = photo(new File(App.app.comm.SDPath() + "DCIM/picked" + color + ".jpg"), color);
		shadowOf(act).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Thread.sleep(1000);
	}

	/** What the stub server keeps (its run folder's state). */
	private static JSONObject server() throws Exception {
		// The server's run folder is found beside the hosts file the JVM was pointed at through
		// jdk.net.hosts.file.
		File hosts = new File(System.getProperty("jdk.net.hosts.file"));
		return new JSONObject(new String(Files.readAllBytes(Paths.get(hosts.getParent(), "run", "state.json")),
				StandardCharsets.UTF_8));
	}

	private static FenBean branch(int id) throws Exception {
		// Branch details come from the app's own data loader, looked up by branch id.
		return App.app.mGetData.getFendianInfo(id);
	}

	private static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is Wi-Fi when on and mobile when off. Both report connected, so the
		// app stays online either way.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,// Wi-Fi on, but only connected when on
				ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}


	/** The my tab, signed in as the demo user through the sign-in it opens. */
	private MyActivity signedIn() throws Exception {
		MyActivity my = myTab();
		Intent login = next();
		// The my tab starts the sign-in itself on entry. That intent is answered with code 2 and
		// the sign-in's result.
		shadowOf(my).receiveResult(login, 2, signIn(login, "demo@takeout.example", "demo123"));
		return my;
	}

	/** Taps a my-tab link (one tap a second is taken) and opens the page it starts. */
	private static <T extends Activity> T go(MyActivity my, int link, Class<T> page) throws Exception {
		// Sleeping 1.1 s clears the one-second gap since any earlier tap.
		Thread.sleep(1100);
		my.findViewById(link).performClick();
		return open(page, next());
	}

	private static Object row(ListView list, int position) {
		return list.getAdapter().getItem(position);
	}

	private static void tap(ListView list, int position) {
		// Calls the listener directly, with the position as the id, so no laid-out row is needed.
		list.getOnItemClickListener().onItemClick(list, null, position, position);
	}

	/** The row's view, the list laid out on a 480×800 screen. */
	private static View rowView(ListView list, int position) {
		View root = list.getRootView();
		// Measuring and laying out the root at 480×800 creates the row views. The position is then
		// shifted by the first visible row to index the children.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Presses the row, holds it past the long-press timeout and lets go, as a finger does: no page opens. */
	private static void longTap(ListView list, int position) {
		View row = rowView(list, position);
		float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holds the press past the tap and long-press timeouts, with 100 ms to spare, so the long
		// press fires before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	/** An order as DingDanActivity keeps it: branch, dishes, time. */
	private static HisMenuBean order(FenBean shop, long time, Object... dishes) {
		HisMenuBean order = new HisMenuBean();
		order.setBean(shop);
		// The time is kept as a string of milliseconds.
		order.setTime(time + "");
		ArrayList<MenuBean> list = new ArrayList<MenuBean>();
		// dishes holds triples of name, price and count. For example, 巨无霸套餐, 30, 2 becomes one
		// MenuBean parsed from JSON.
		for (int i = 0; i < dishes.length; i += 3) {// a dish as the menu data gives it, with its count
			list.add(new Gson().fromJson(String.format("{\"menuname\": \"%s\", \"menuprice\": \"%s\", \"count\": %d}",
					dishes[i], dishes[i + 1], dishes[i + 2]), MenuBean.class));
		}
		order.setMenuList(list);
		return order;
	}

	// ---- T12 my page ----

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)// the face's pixels are compared
	public void myPageSignsInShowsTheAccountAndLogsOut() throws Exception {
		MyActivity my = myTab();
		View login = my.findViewById(R.id.takeout_my_main_layout_text_login);
		View info = my.findViewById(R.id.takeout_my_main_layout_info);
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.GONE, info.getVisibility());
		// the page opens the sign-in by itself; coming back without signing in goes home
		Intent auto = next();
		assertEquals(OAuthActivity.class.getName(), auto.getComponent().getClassName());
		shadowOf(my).receiveResult(auto, Activity.RESULT_CANCELED, null);
		assertFalse(main.getLocalActivityManager().getCurrentActivity() instanceof MyActivity);

		my = myTab();
		login.performClick();
		Intent opened = next();
		Intent result = signIn(opened, "demo@takeout.example", "demo123");
		// Code 2 marks the sign-in as done, and onResume then makes the page show the account.
		shadowOf(my).receiveResult(opened, 2, result);
		my.onResume();
		MyActivity page = my;
		// The user name arrives after a fetch, so the test waits for it.
		Host.waitFor(() -> "小明".equals(shown(page, R.id.takeout_my_main_layout_user_name)));
		assertEquals("北京", shown(my, R.id.takeout_my_main_layout_city));
		assertEquals(View.GONE, login.getVisibility());
		assertEquals(View.VISIBLE, info.getVisibility());
		android.widget.ImageView face = (android.widget.ImageView) my.findViewById(R.id.takeout_my_main_layout_user_face);
		Host.waitFor(() -> face.getDrawable() != null);
		assertNotNull(face.getDrawable());
		// kept for offline use once loaded: the face shown, not the loader's placeholder
		Host.waitFor(() -> ((BitmapDrawable) face.getDrawable()).getBitmap().sameAs(CacheUtil.readSerializableBitmap("userFace")));
		assertTrue(((BitmapDrawable) face.getDrawable()).getBitmap().sameAs(CacheUtil.readSerializableBitmap("userFace")));

		// The right title button asks to log out. Confirming unbinds the account, shows the login
		// link again and leaves the tab.
		right(my);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(AccountManager.isBindAccount(my));
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.GONE, info.getVisibility());
		assertFalse(main.getLocalActivityManager().getCurrentActivity() instanceof MyActivity);
	}

	// ---- T13 order history ----

	@Test
	public void orderHistoryListsNewestFirstDeletesCallsAgainAndKeepsTheRating() throws Exception {
		MyActivity my = signedIn();
		// With no orders kept, the history page closes at once and shows a toast.
		MyDingDanActivity none = go(my, R.id.takeout_my_main_layout_text_dd, MyDingDanActivity.class);
		assertTrue(none.isFinishing());
		waitToast("您还未有订单记录");

		long now = System.currentTimeMillis();
		ArrayList<HisMenuBean> saved = new ArrayList<HisMenuBean>();
		// Two orders are saved straight into the cache an hour apart. The newer one, from branch
		// 1002, must be listed first.
		saved.add(order(branch(1001), now - 3600000, "全家桶", "89", 1));
		saved.add(order(branch(1002), now, "巨无霸套餐", "30", 2, "麦乐鸡", "12", 1));
		CacheUtil.saveMyDingDan(saved);
		MyDingDanActivity orders = go(my, R.id.takeout_my_main_layout_text_dd, MyDingDanActivity.class);
		ListView list = orders.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("麦当劳(国贸店)", ((HisMenuBean) row(list, 0)).getBean().getBusname());

		// Long-pressing row 1, the older order, and confirming deletes it from the cache, leaving
		// only the newer one.
		longTap(list, 1);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, CacheUtil.getMyDingDan().size());
		assertEquals("麦当劳(国贸店)", CacheUtil.getMyDingDan().get(0).getBean().getBusname());

		tap(list, 0);
		Intent detailIntent = next();
		ActivityController<MyDingDanPingJiaActivity> detailPage = Robolectric.buildActivity(MyDingDanPingJiaActivity.class, detailIntent).setup();
		MyDingDanPingJiaActivity detail = detailPage.get();
		assertEquals("79.0", shown(detail, R.id.takeout_my_dingdan_pingjia_price));// 30×2 + 12 + fee 7
		detail.findViewById(R.id.takeout_my_dingdan_pingjia_button).performClick();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Tapping the call button dials the phone number of the order's branch.
		assertEquals("tel:010-65050002", call.getDataString());

		detail.findViewById(R.id.takeout_my_dingdan_pingjia_dianpin).performClick();
		Intent rateIntent = next();
		PingJiaSendActivity rate = open(PingJiaSendActivity.class, rateIntent);
		((MyRatingBar) rate.findViewById(R.id.takeout_dianpin_send_myrating_sum)).setRating(4);
		text(rate, R.id.takeout_dianpin_send_edittext, "汉堡很热，送得快");
		right(rate);
		Host.waitFor(() -> rate.isFinishing());
		// The rating screen's result goes to the detail screen, which shows the text after the 点评:
		// prefix.
		shadowOf(detail).receiveResult(rateIntent, shadowOf(rate).getResultCode(), shadowOf(rate).getResultIntent());
		assertEquals("点评: 汉堡很热，送得快", shown(detail, R.id.takeout_my_dingdan_pingjia_dianpin));
		// The detail screen's result then reaches the order list, which writes the text and the 4
		// stars into the kept order.
		shadowOf(orders).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		HisMenuBean rated = CacheUtil.getMyDingDan().get(0);
		assertEquals("汉堡很热，送得快", rated.getDpText());
		assertEquals(4, rated.getDpCount());
		detailPage.pause().stop().destroy();// closed, the page no longer listens to the call state
		// getListenersForFlags is not public, so it is called by reflection. An empty result for
		// LISTEN_CALL_STATE shows the listener was removed when the page was destroyed.
		java.lang.reflect.Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
		listeners.setAccessible(true);
		assertFalse(((Iterable<?>) listeners.invoke(shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)),
				PhoneStateListener.LISTEN_CALL_STATE)).iterator().hasNext());
	}

	// ---- T14 favourites ----

	@Test
	public void favouritesAddedOnTheBranchPageAreListedOpenedAndRemovedPerUser() throws Exception {
		MyActivity my = myTab();
		Intent autoLogin = next();
		// Cancelling the automatic sign-in keeps the user signed out for the star check.
		shadowOf(my).receiveResult(autoLogin, Activity.RESULT_CANCELED, null);
		// signed out: the star asks for the sign-in first, then favours
		ActivityController<FenDianActivity> kfc = Robolectric.buildActivity(FenDianActivity.class,
				new Intent().putExtra("fenbean", branch(1001))).setup();
		kfc.get().findViewById(R.id.takeout_fendian_info_bottom_layout_shoucang).performClick();
		Intent login = next();
		// The sign-in result lets the pending favourite go through, which the toast confirms.
		shadowOf(kfc.get()).receiveResult(login, 2, signIn(login, "demo@takeout.example", "demo123"));
		waitToast("收藏成功");
		kfc.pause().stop().destroy();
		Thread.sleep(1000);
		ActivityController<FenDianActivity> mc = Robolectric.buildActivity(FenDianActivity.class,
				new Intent().putExtra("fenbean", branch(1002))).setup();
		// Gives the new page's startup work a turn before its star is tapped.
		Host.waitFor(() -> true);
		mc.get().findViewById(R.id.takeout_fendian_info_bottom_layout_shoucang).performClick();
		mc.pause().stop().destroy();
		settle(1500);// the adds reach the server

		// kept on the server: the other user has none, the demo user both, newest first
		AccountManager.logout(my);
		// Dropping the app's cached favourites makes the next list load from the server for
		// whoever signs in next.
		App.app.mArrayHistoryBean = null;
		// A sign-in intent built by hand with the Auth_Bus_Api extra, reused for both accounts.
		Intent otherLogin = new Intent(my, OAuthActivity.class).putExtra("extra", "Auth_Bus_Api");
		signIn(otherLogin, "test@takeout.example", "test123");
		// The other account sees none of the demo account's favourites.
		assertEquals(0, ShoucangUtil.getData(AccountManager.getSessionId(my)).size());
		AccountManager.logout(my);
		signIn(otherLogin, "demo@takeout.example", "demo123");
		HistoryBean closed = new HistoryBean();// favoured on another phone; the shop has closed since
		closed.setId(9999);
		closed.setName("老街面馆");
		closed.setTime("20200101120000");
		// Sent straight to the server under the demo session, which makes three favourites
		// together with the two added above.
		ShoucangUtil.sendData(AccountManager.getSessionId(my), closed);
		myTab();// back on the my tab: the page resumes on screen, its face laid out
		CollectActivity favs = go(my, R.id.takeout_my_main_layout_text_sc, CollectActivity.class);
		ListView list = favs.getListView();
		Host.waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		TextView topName = (TextView) rowView(list, 0).findViewById(R.id.takeout_zhoubian_item_name);
		assertEquals("麦当劳(国贸店)", topName.getText().toString());
		list.getAdapter().getView(2, rowView(list, 0), list);// scrolling hands the top row's view to the closed shop
		// When the view is reused for the closed shop, the name is cleared to empty rather than
		// keeping the previous row's name.
		assertEquals("", topName.getText().toString());
		// Row 2, the closed shop, is long-pressed and removed, which leaves two rows.
		longTap(list, 2);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("麦当劳(国贸店)", ((HistoryBean) row(list, 0)).getName());

		// open one: its page shows it favoured; unfavouring there removes it
		tap(list, 1);
		ActivityController<FenDianActivity> again = Robolectric.buildActivity(FenDianActivity.class, next()).setup();
		// Opened from a favourite, the page shows the shoucang_ view and hides the plain star.
		Host.waitFor(() -> again.get().findViewById(R.id.takeout_fendian_info_bottom_layout_shoucang_).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.get().findViewById(R.id.takeout_fendian_info_bottom_layout_shoucang).getVisibility());
		again.get().findViewById(R.id.takeout_fendian_info_bottom_layout_shoucang_).performClick();
		waitToast("取消收藏");
		again.pause().stop().destroy();
		// Resuming the list reloads it, and only one favourite is left.
		favs.onResume();
		assertEquals(1, list.getAdapter().getCount());
		// remove the other from the list
		longTap(list, 0);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Removing the last favourite closes the page.
		assertTrue(favs.isFinishing());
		settle(1500);
		assertEquals(0, ShoucangUtil.getData(AccountManager.getSessionId(my)).size());
	}

	@Test
	public void aFavouritesPageSwitchedToAnotherBranchFavoursThatBranch() throws Exception {
		MyActivity my = signedIn();
		String sid = AccountManager.getSessionId(my);
		// 三里屯店 favoured before 切换分店 keeps its favourite; 中关村店 is favoured only when tapped after it
		for (int round = 0; round < 2; round++) {
			ActivityController<FenDianActivity> kfc = Robolectric.buildActivity(FenDianActivity.class,
					new Intent().putExtra("fenbean", branch(1001))).setup();
			View star = kfc.get().findViewById(R.id.takeout_fendian_info_bottom_layout_shoucang);
			Host.waitFor(() -> star.getVisibility() == View.VISIBLE);
			star.performClick();
			waitToast("收藏成功");
			// After the switch the plain star shows again, because 中关村店 is not favoured yet.
			FindOrderJobsTest.switchBranch(kfc.get(), "肯德基(中关村店)");
			assertEquals(View.VISIBLE, star.getVisibility());
			if (round == 1) {
				star.performClick();
				assertEquals(View.GONE, star.getVisibility());
			}
			kfc.pause().stop().destroy();
			settle(1500);
			ArrayList<String> names = new ArrayList<String>();
			for (HistoryBean fav : ShoucangUtil.getData(sid)) {
				names.add(fav.getName());
				ShoucangUtil.delData(sid, fav.getServerID());// none left for the next round and the other tests
			}
			// Round 0 keeps only 三里屯店. Round 1 also favours the branch switched to, listed first
			// as the newer one.
			assertEquals(round == 0 ? "[肯德基(三里屯店)]" : "[肯德基(中关村店), 肯德基(三里屯店)]", names.toString());
			App.app.mArrayHistoryBean = null;// the next page loads them again from the server
		}
	}

	// ---- T15 snap a shop or dish ----

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)// as the start runs: photo files are decoded natively
	public void snapsFromTheBranchPageUploadWithTypeNameAndRemark() throws Exception {
		signedIn();
		FenDianActivity kfc = Robolectric.buildActivity(FenDianActivity.class,
				new Intent().putExtra("fenbean", branch(1001))).setup().get();
		String[] names = { "三里屯店门面", "香辣鸡腿堡" };
		assertEquals(View.VISIBLE, kfc.findViewById(R.id.takeout_fendian_info_bottom_layout_photo).getVisibility());// 拍照
		for (int i = 0; i < 2; i++) {
			kfc.findViewById(R.id.takeout_fendian_info_bottom_layout_photo).performClick();
			SuiShouActivity snap = open(SuiShouActivity.class, next());
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);// 拍照, then 相册
			if (i == 0) {
				takePhoto(snap, 0xFFCC3300);
				((RadioButton) snap.findViewById(R.id.takeout_photo_suishou_radio_left)).setChecked(true);
			} else {
				pickPhoto(snap, 0xFF3366CC);
			}
			assertNotNull(((android.widget.ImageView) snap.findViewById(R.id.takeout_photo_suishou_image)).getDrawable());
			right(snap);
			// Sending without a name is refused with a toast. Once the name and remark are filled
			// in, the send succeeds.
			waitToast("图片说明不能为空");
			text(snap, R.id.takeout_photo_suishou_edit_name, names[i]);
			text(snap, R.id.takeout_photo_suishou_edit_other, "第" + (i + 1) + "张");
			right(snap);
			waitToast("操作成功");
			assertTrue(snap.isFinishing());
		}
		JSONArray snaps = server().getJSONArray("snaps");
		for (int i = 0; i < 2; i++) {
			// The last two snaps on the server belong to this test, oldest first.
			JSONObject s = snaps.getJSONObject(snaps.length() - 2 + i);
			assertEquals(i == 0 ? "1" : "2", s.getString("type"));
			assertEquals(names[i], s.getString("objectname"));
			assertEquals("第" + (i + 1) + "张", s.getString("objectremark"));
			assertEquals("小明", s.getString("username"));
			assertEquals("1001", s.getString("businessid"));
			File kept = new File(new File(System.getProperty("jdk.net.hosts.file")).getParent(), "run/" + s.getString("photo"));
			int pixel = BitmapFactory.decodeFile(kept.getPath()).getPixel(10, 10);// the photo taken, then the one picked
			int color = i == 0 ? 0xFFCC3300 : 0xFF3366CC;
			// JPEG shifts the colours slightly, so the channels may differ a little, but the
			// summed difference must stay under 16.
			assertTrue(Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
					+ Math.abs(Color.blue(pixel) - Color.blue(color)) < 16);
		}
	}

	// ---- T16 my menu cards ----

	private static void fillCard(Activity card, String name, String phone, String qq) {
		text(card, R.id.takeout_my_takeout_add_editName, name);
		text(card, R.id.takeout_my_takeout_add_editPhone, phone);
		text(card, R.id.takeout_my_takeout_add_editQQ, qq);
	}

	@Test
	public void menuCardsAreAddedShownSharedEditedDeletedAndUploaded() throws Exception {
		// Only mobile data is active, so uploading asks for confirmation first.
		wifi(false);
		MyActivity my = myTab();
		next();// the sign-in the page opens: not needed here
		CustomUpImageActivity cards = go(my, R.id.takeout_my_main_layout_text_wmd, CustomUpImageActivity.class);
		ListView list = cards.getListView();
		// The empty-list image shows while no card exists.
		assertEquals(View.VISIBLE, cards.getImageViewNull().getVisibility());

		// a card with two photos, a rating and a review, uploaded over the mobile network
		right(cards);
		Intent addIntent = next();
		CustomAddImageActivity add = open(CustomAddImageActivity.class, addIntent);
		// Item 0 of the source dialog takes the first photo. The photo layout then adds a second
		// photo picked from the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		takePhoto(add, 0xFFAA5500);
		add.findViewById(R.id.takeout_my_takeout_add_photoLayout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickPhoto(add, 0xFF0055AA);
		fillCard(add, "楼下小馆", "010-88886666", "123");
		text(add, R.id.takeout_my_takeout_add_editAddress, "海淀区成府路1号");
		((MyRatingBar) add.findViewById(R.id.takeout_my_takeout_add_ratingbar)).setRating(4);
		text(add, R.id.takeout_my_takeout_add_edittext, "家常菜，分量足");
		right(add);
		// A three-digit QQ number is refused, and eight digits pass.
		waitToast("QQ号不合法");
		text(add, R.id.takeout_my_takeout_add_editQQ, "12345678");
		right(add);
		clickDialog(DialogInterface.BUTTON_POSITIVE);// upload on the mobile network
		Host.waitFor(() -> add.isFinishing());
		JSONArray uploads = server().getJSONArray("uploads");
		JSONObject up = uploads.getJSONObject(uploads.length() - 1);
		assertEquals("楼下小馆", up.getString("name"));
		assertEquals("海淀区成府路1号", up.getString("busaddress"));
		assertEquals("12345678", up.getString("qq"));
		assertEquals("家常菜，分量足", up.getString("dianping"));
		// The rating reaches the server as a float string.
		assertEquals("4.0", up.getString("pingfen"));
		assertEquals(2, up.getJSONArray("photos").length());
		shadowOf(cards).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

		// a second card kept on the phone only (the QQ number is remembered)
		right(cards);
		addIntent = next();
		ActivityController<CustomAddImageActivity> localPage = Robolectric.buildActivity(CustomAddImageActivity.class, addIntent).setup();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		takePhoto(localPage.get(), 0xFF55AA00);
		localPage.get().findViewById(R.id.takeout_my_takeout_add_photoLayout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// recreate destroys the page and builds it again while the camera is out. The photo result
		// must still land in the new instance.
		CustomAddImageActivity local = localPage.recreate().get();// the system recreates it while the camera is open
		takePhoto(local, 0xFF00AA55);
		text(local, R.id.takeout_my_takeout_add_editName, "拉面馆");
		// The QQ number typed for the first card is filled in again.
		assertEquals("12345678", shown(local, R.id.takeout_my_takeout_add_editQQ));
		right(local);
		// Choosing negative keeps the card on the phone only.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		shadowOf(cards).receiveResult(addIntent, shadowOf(local).getResultCode(), shadowOf(local).getResultIntent());
		assertEquals(2, list.getAdapter().getCount());
		// Newest first: the local card is row 0 and the uploaded card is row 1.
		assertEquals("拉面馆", ((CusBean) row(list, 0)).getName());
		longTap(list, 0);
		// A long press offers a choice of actions, and it is dismissed without choosing.
		assertEquals("选择操作", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// show the first card, share it, edit it, delete it
		tap(list, 1);
		Intent showIntent = next();
		CustomShowImageActivity show = open(CustomShowImageActivity.class, showIntent);
		assertEquals("家常菜，分量足", shown(show, R.id.takeout_my_main_text_dp));
		assertEquals(4f, ((android.widget.RatingBar) show.findViewById(R.id.takeout_my_main_rating)).getRating(), 0);
		show.findViewById(R.id.takeout_my_takeout_info_bottom_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) show.getSystemService(Context.CLIPBOARD_SERVICE);
		// Sharing to the clipboard writes each field as label：value followed by ；.
		assertTrue(clip.getText().toString().contains("店名：楼下小馆；"));
		show.findViewById(R.id.takeout_my_takeout_info_bottom_update).performClick();
		Intent editIntent = next();
		CustomAddImageActivity edit = open(CustomAddImageActivity.class, editIntent);
		assertEquals("楼下小馆", shown(edit, R.id.takeout_my_takeout_add_editName));
		text(edit, R.id.takeout_my_takeout_add_editPhone, "010-88887777");
		right(edit);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);// keep it on the phone
		shadowOf(show).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// The edit's result updates the card shown.
		assertEquals("010-88887777", shown(show, R.id.takeout_my_main_phone));
		show.findViewById(R.id.takeout_my_takeout_info_bottom_update).performClick();
		editIntent = next();
		edit = open(CustomAddImageActivity.class, editIntent);
		text(edit, R.id.takeout_my_takeout_add_edittext, "家常菜，分量足，偏咸");// the review alone
		right(edit);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		shadowOf(show).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("家常菜，分量足，偏咸", shown(show, R.id.takeout_my_main_text_dp));
		show.findViewById(R.id.takeout_my_takeout_info_bottom_del).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		shadowOf(cards).receiveResult(showIntent, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
		assertEquals(1, list.getAdapter().getCount());
		// CusQuery reads the cards kept on the phone, and one is left after the delete.
		assertEquals(1, CusQuery.getData(null, false).size());

		// on Wi-Fi the list offers to send the card not yet sent
		wifi(true);
		Thread.sleep(1100);
		CustomUpImageActivity again = go(my, R.id.takeout_my_main_layout_text_wmd, CustomUpImageActivity.class);
		settle(2500);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		// On Wi-Fi, opening the list offers to upload the card kept only on the phone, and
		// accepting sends it.
		assertEquals("检测到您还有1条外卖单记录没有上传，是否现在上传？", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("上传完成");
		assertFalse(again.getProgressFlag());
		uploads = server().getJSONArray("uploads");
		assertEquals("拉面馆", uploads.getJSONObject(uploads.length() - 1).getString("name"));
		assertEquals(2, uploads.getJSONObject(uploads.length() - 1).getJSONArray("photos").length());// both kept
		// After the upload, the kept card's other4 field reads 1.
		assertEquals("1", CusQuery.getData(null, false).get(0).getOther4());
	}
}
