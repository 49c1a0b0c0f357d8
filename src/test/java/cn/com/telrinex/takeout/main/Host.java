/*
 * Drives the app inside Robolectric the way a user would. start() first waits out requests an
 * earlier test left running, then sets device state and builds MainActivity from the intent the
 * splash fires. The waitFor loops sleep on the test thread so the app's background threads can
 * work, then run the main looper so what they posted takes effect. The other helpers read results
 * back: the home grid, the city-choice intent, visible texts and a screenshot.
 */
package cn.com.telrinex.takeout.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.telrinex.takeout.query.AreaActivity;
import cn.com.telrinex.takeout.query.CitySelectActivity;
import cn.com.telrinex.takeout.zbean.BrandBean;
import cn.com.telrinex.takeout.zutil.ActivityUtil;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app the way a user does: launcher, pages, waits for the background work. */
public final class Host {

	/** Starts SplashActivity and, after its pause, the MainActivity it opens. */
	public static MainActivity start() throws Exception {
		// Must come first: a late reply from the previous test would otherwise post into this
		// test's looper.
		settle();
		// Robolectric's SDK 35 ActivityThread has no system context for the sdk-sandbox check that
		// a child activity start (ActivityGroup) makes; that check is off here.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// The flags are read through this static field, so replacing it makes every later read see
		// the fake.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);// the device has its SD card in
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		mem.availMem = 512L * 1024 * 1024;// and free memory, above the app's 32 MB line: the photo entries show
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(mem);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Two seconds of looper time let the splash's delay run out; the MainActivity start it
		// makes is then taken from the shadow and built, as the system would.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** Starts the app in a city already chosen and waits for home's brands. */
	public static MainActivity startIn(String city, int cityId) throws Exception {
		ActivityUtil.saveCity(city, cityId, RuntimeEnvironment.getApplication());
		MainActivity main = start();
		// The brand map fills only once the saved city's data has arrived.
		waitFor(() -> App.app.mBrandMap.size() > 0);
		return main;
	}

	/**
	 * One process runs all the tests: requests an earlier test's pages left waiting on the network
	 * end first, and what they posted for those pages is dropped, not run on this test's app.
	 */
	private static void settle() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (requesting() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// Clearing the queue drops the callbacks those requests posted; after 30 s it is cleared
		// even if one is still running.
		shadowOf(Looper.getMainLooper().getQueue()).reset();
	}

	private static boolean requesting() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			String frames = Arrays.toString(stack);
			// Only a thread with both a java.net frame and a frame from the app's packages counts,
			// so other threads doing network work are ignored.
			if (frames.contains("java.net.") && (frames.contains("cn.com.telrinex.") || frames.contains("com.zaltador."))) {
				return true;
			}
		}
		return false;
	}

	public static AreaActivity home() {
		return App.app.mAreaActivity;
	}

	/** The brand names the home grid shows. */
	public static List<String> homeBrands() {
		GridView grid = (GridView) home().findViewById(R.id.takeout_main_gridview);
		List<String> names = new ArrayList<String>();
		// Reads the adapter, not the drawn cells, so names scrolled off screen are included.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((BrandBean) grid.getAdapter().getItem(i)).getBusname());
		}
		return names;
	}

	/** The city choice the app opened, or null. */
	public static Intent cityChoice(MainActivity main, boolean take) {
		// take consumes the intent, so the next call sees the one after it; peek leaves it for
		// pickCity to take.
		Intent i = take ? shadowOf(main).getNextStartedActivity()
				: shadowOf(main).peekNextStartedActivity();
		return i != null && i.getComponent().getClassName().equals(CitySelectActivity.class.getName()) ? i : null;
	}

	/** On the city choice: searches for text and picks the first city found; waits for home's brands. */
	public static void pickCity(MainActivity main, String text) throws Exception {
		Activity cities = Robolectric.buildActivity(CitySelectActivity.class, cityChoice(main, true)).setup().get();
		((EditText) cities.findViewById(R.id.takeout_cityselect_layout_edittext)).setText(text);
		((Button) cities.findViewById(R.id.takeout_cityselect_layout_find)).performClick();
		// The search shows its matches as a list dialog; item 0 is the first city.
		AlertDialog found = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(found).clickOnItem(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return App.app.mBrandMap.size() > 0;
			}
		});
	}

	/** Runs the main looper until the condition holds (the background threads post to it). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		waitFor(done, 30000);
	}

	public static void waitFor(Callable<Boolean> done, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The body runs at least once, and a condition still false after millis returns quietly,
		// leaving the next assertion to fail.
		do {
			Thread.sleep(20);
			// The sleep gives other threads time; idleFor also moves the looper clock 50 ms so
			// delayed posts come due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));// frames and timers run too
		} while (!done.call() && System.currentTimeMillis() < end);
	}

	/** The texts shown in view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// EditTexts and Buttons are TextViews too; the walk is depth first, a parent's text before
		// its children's.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** Draws the activity's window, as laid out on the screen, into a PNG. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Uses the laid-out size, so the activity must already be set up; a zero size makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
