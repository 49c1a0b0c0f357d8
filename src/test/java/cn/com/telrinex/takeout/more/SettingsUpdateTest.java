/*
 * The @Before walks from the more tab to system settings, so each test begins on that page with a
 * city saved. Helpers act as a user does: bind() runs the sign-in page a network button opens,
 * pressHoldRelease() makes a real long press, and confirm() taps OK. The update tests go through
 * checkUpdate(), which waits for the offer dialog or the end of the progress. They set what the
 * package manager reports for the downloaded archive before download() runs.
 */
package cn.com.telrinex.takeout.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.Host;
import cn.com.telrinex.takeout.main.MainActivity;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.query.CitySelectActivity;
import cn.com.telrinex.takeout.zlistener.DataGetOverListener;
import cn.com.telrinex.takeout.zupdate.Update;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.BootUtil;
import cn.zaltador.api.qzone.TAuthActivity;
import cn.zaltador.api.sns.CBSnsService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings (more tab → 系统设置) and the update it checks for (needs the stub server). */
@RunWith(RobolectricTestRunner.class)
public class SettingsUpdateTest {

	private MainActivity main;
	private Activity settings;

	@Before
	public void openSettings() throws Exception {
		main = Host.startIn("深圳", 4);
		main.findViewById(R.id.button4).performClick();
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.takeout_more_system).performClick();
		// The settings entry lives in a page MainActivity hosts, so its start is recorded on main
		// and built from there.
		settings = Robolectric.buildActivity(SystemSettingActivity.class, next()).setup().get();
	}

	private Intent next() {
		return shadowOf(main).getNextStartedActivity();
	}

	private static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private String text(int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	/** Taps a network's button and signs in on the page it opens. */
	private void bind(int button) {
		settings.findViewById(button).performClick();
		// Building TAuthActivity from the intent the button started completes the sign-in; the
		// idle lets the settings page show it.
		Robolectric.buildActivity(TAuthActivity.class, next()).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the view, holds it past the long-press timeout and lets go, as a finger does. */
	private static void pressHoldRelease(View view) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Moves the looper clock past the tap and long-press timeouts plus 100 ms, so the long
		// click fires before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		// The up event keeps the gesture's down time, as a real one does.
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bindUnbindNotifyClearCacheAndSwitchCity() throws Exception {
		bind(R.id.takeout_setting_sina_btn);
		bind(R.id.takeout_setting_tengxun_btn);
		assertEquals("已绑定", text(R.id.takeout_setting_sina_text));
		assertEquals("已绑定", text(R.id.takeout_setting_tengxun_text));
		assertEquals("true", ActivityUtil.readSetting(settings, "腾讯微博"));
		// Counted before the long press so that one new dialog can be told apart from two.
		int shown = ShadowDialog.getShownDialogs().size();
		pressHoldRelease(settings.findViewById(R.id.takeout_setting_sina_btn));
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());// the unbind dialog alone
		assertEquals("是否确认解除\"新浪微博\"的授权?",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		confirm();
		assertEquals("未绑定", text(R.id.takeout_setting_sina_text));
		// Unbinding stores the text "null" under the network's name, and CBSnsService no longer
		// sees a sign-in.
		assertEquals("null", ActivityUtil.readSetting(settings, "新浪微博"));
		assertFalse(new CBSnsService(settings).isSinaAuth());
		// With the network flag off, the third button starts nothing and shows a toast; the flag
		// is set back for the steps after.
		App.app.netState = false;
		settings.findViewById(R.id.takeout_setting_renren_btn).performClick();
		assertNull(next());
		assertEquals("无法连接网络", toast());
		App.app.netState = true;

		// Two taps: the first turns notices on, the second stores "off".
		settings.findViewById(R.id.takeout_setting_notify_check).performClick();
		assertTrue(BootUtil.readNotice());
		settings.findViewById(R.id.takeout_setting_notify_check).performClick();
		assertEquals("off", ActivityUtil.readSetting(settings, "notiy_open"));

		File img = new File(App.app.comm.getAppDataPath() + "img");
		// Home's loading left files in the image folder; clearing must empty it and the size label
		// must read 0KB.
		assertTrue(img.list().length > 0);
		settings.findViewById(R.id.takeout_setting_photo).performClick();
		// The clearing ends with this toast, so the test waits for it.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "清理完成".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, img.list().length);
		assertEquals("0KB", text(R.id.takeout_setting_photo_text));

		settings.findViewById(R.id.takeout_setting_swapcity).performClick();
		assertEquals(CitySelectActivity.class.getName(), next().getComponent().getClassName());
		// Switching city opens the city choice and closes the settings page.
		assertTrue(settings.isFinishing());
	}

	private AlertDialog checkUpdate() throws Exception {
		settings.findViewById(R.id.takeout_setting_update).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A dialog means there is a version to offer; the progress flag dropping without
				// one means there is none.
				return ShadowDialog.getLatestDialog() != null || !((SystemSettingActivity) settings).getProgressFlag();
			}
		});
		// Null when no dialog was shown, as for an app that is already current.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Tells the package manager what the downloaded archive is, signed with sign. */
	private void archiveSignedWith(String sign) {
		PackageInfo installed = shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName());
		// The installed app gets one signature and the archive the one passed in, so the same
		// value makes them match and any other value makes them differ.
		installed.signatures = new Signature[] { new Signature("0a0b") };
		PackageInfo archive = new PackageInfo();
		archive.packageName = main.getPackageName();
		archive.signatures = new Signature[] { new Signature(sign) };
		// Keyed by apptemp.apk in the app data folder, the path the update downloads to.
		shadowOf(main.getPackageManager()).setPackageArchiveInfo(
				new File(App.app.comm.getAppDataPath() + "apptemp.apk").getAbsolutePath(), archive);
	}

	/** Waits for the download's end with the clock still: its notification goes 1 s after. */
	private void download(AlertDialog offer) throws Exception {
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		long end = System.currentTimeMillis() + 30000;
		// Only idle() runs, never idleFor, so the looper clock stays still; the loop ends at the
		// first toast beginning with 下载, which both the success and failure toasts do.
		while (!ShadowToast.getTextOfLatestToast().startsWith("下载") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void updateShowsBothVersionsThenDownloadsWithItsNotificationAndInstalls() throws Exception {
		AlertDialog offer = checkUpdate();
		List<String> shown = Host.texts(offer.getWindow().getDecorView());
		// Each line is its own text view, so texts() returns them separately.
		assertTrue(shown.containsAll(Arrays.asList("当前版本:1.0", "最新版本:1.1", "文件大小:0KB",
				"更新内容:\n附近的餐厅按距离排序\n修正若干问题\n")));
		archiveSignedWith("0a0b");
		download(offer);
		assertEquals("下载成功", toast());
		Intent install = next();
		// The install intent points at the downloaded archive.
		assertEquals(new File(App.app.comm.getAppDataPath() + "apptemp.apk").getAbsolutePath(), install.getData().getPath());
		assertEquals(1, shadowOf(main.getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void noUpdateWhenCurrentAndNoInstallerForAnotherSignature() throws Exception {
		checkUpdate().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();// 跳过此版本
		// Skipping the version shows a toast on how to check again.
		assertEquals("如需更新，请检测更新", toast());
		ShadowDialog.reset();
		new Update(App.app.comm, settings).checkUpdate(App.app.comm, settings, false);// a quiet check skips it
		// Waiting the whole 3 s with no dialog shows the skip held.
		Host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 3000);
		assertNull(ShadowDialog.getLatestDialog());
		// A signature other than the installed one: the download must fail, its file must be
		// deleted and no installer may start.
		archiveSignedWith("0c0d");
		download(checkUpdate());// the check the user asks for offers it
		assertEquals("下载失败", toast());
		assertFalse(new File(App.app.comm.getAppDataPath() + "apptemp.apk").exists());
		assertNull(next());

		ShadowDialog.reset();
		// With the installed version raised to 1.1, the newest the server offers, there is nothing
		// to offer.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.1";
		assertNull(checkUpdate());
		assertEquals("您当前使用的已经是最新版本", toast());
	}

	@Test
	public void aFailedDownloadAnswersOnTheMainThreadAndKeepsTheOldFile() throws Exception {
		// An empty file already sits at the target path; the failed download must not remove it.
		File old = new File(App.app.comm.getAppDataPath() + "update/b.apk");
		old.getParentFile().mkdirs();
		new FileOutputStream(old).close();
		final Thread[] answered = new Thread[1];
		App.app.comm.Download("http://update5.takeout.example/gone/b", old, false, "", new DataGetOverListener() {// not found
			public void runOver() {
			}

			public void runError() {
				// Records the thread that delivered the error, to compare with the main looper's
				// thread.
				answered[0] = Thread.currentThread();
			}
		});
		// waitFor runs the main looper, which lets a callback posted there be delivered.
		Host.waitFor(() -> answered[0] != null);
		assertEquals(Looper.getMainLooper().getThread(), answered[0]);
		assertTrue(old.exists());
	}
}
