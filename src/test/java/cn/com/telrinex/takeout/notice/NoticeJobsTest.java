/*
 * Robolectric tests for what home shows from MobclickAgent online parameters: a text banner with a
 * dialog shown once, the message push service with its two notifications, and the banner ad with
 * its close button. Each test sets its parameters with online(). That writes a temporary
 * properties file, points the umeng.online property at it and reloads the config. After each test,
 * forget() clears that property, reloads again and drops the BannerManager singleton, so no
 * parameters or banner state carry into the next test. Work that finishes in the background is
 * awaited with Host.waitFor polls rather than fixed sleeps.
 */
package cn.com.telrinex.takeout.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.Host;
import cn.com.telrinex.takeout.main.MainActivity;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.notice.banner.BannerManager;
import cn.com.telrinex.takeout.notice.service.MessagePushService;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.NoticeUtil;

import com.mobisage.android.MobiSageAdBanner;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Home's notices and the push service from the online parameters, and the banner ad (needs the stub server). */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

	@Before
	public void city() {
		// Saves 深圳 as the city before every test, so each test starts home with the same saved
		// city.
		ActivityUtil.saveCity("深圳", 4, RuntimeEnvironment.getApplication());
	}

	@After
	public void forget() {
		// Both steps are needed: clearing the property alone changes nothing until
		// updateOnlineConfig reads the config again.
		System.clearProperty("umeng.online");
		MobclickAgent.updateOnlineConfig(RuntimeEnvironment.getApplication());
		// Nulling the singleton keeps the next test's home from seeing this test's BannerManager
		// instance.
		BannerManager.instance = null;
	}

	/** The online parameters as a run gives them: the file -Dumeng.online names, read by updateOnlineConfig. */
	private static void online(String lines) throws Exception {
		// Every call writes a new file and reloads, so a later call inside a test points the
		// config at a new set of lines.
		File file = File.createTempFile("online", ".properties");
		// UTF-8 because the values are Chinese text.
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		out.write(lines);
		out.close();
		System.setProperty("umeng.online", file.getPath());
		// The property only takes effect once updateOnlineConfig reads it again, so this call must
		// come after setProperty.
		MobclickAgent.updateOnlineConfig(RuntimeEnvironment.getApplication());
	}

	private MainActivity startHome(final boolean dialog) throws Exception {
		MainActivity main = Host.start();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Done once the brands are in; with dialog true it also waits for a dialog to
				// appear, with false any dialog is ignored.
				return App.app.mBrandMap.size() > 0 && (ShadowDialog.getLatestDialog() != null || !dialog);
			}
		});
		return main;
	}

	@Test
	public void homeShowsTheTextBannerAndTheDialogOnlyOnceInItsDays() throws Exception {
		// Both the text banner and the dialog are set on, so the first start of home shows the
		// dialog with dialog_text as its message.
		online("adContent=新店开业，满30减5\nadUrl=http://m.app.example/ad\ndialog_text=春节期间照常送餐\ndialog_time=2\n");
		MainActivity main = startHome(true);
		assertEquals("春节期间照常送餐", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		final View label = Host.home().findViewById(R.id.takeout_hot_label_layout);
		final TextView text = (TextView) label.findViewById(R.id.takeout_hot_label_text);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.getText().length() > 0;
			}
		});
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("新店开业，满30减5", text.getText().toString());
		// Clicking the text starts an activity whose data is adUrl and hides the label.
		text.performClick();
		assertEquals("http://m.app.example/ad", shadowOf(main).getNextStartedActivity().getDataString());
		assertEquals(View.GONE, label.getVisibility());

		// Reset so that getLatestDialog reports only dialogs shown from here on; a second call in
		// the same run shows none.
		ShadowDialog.reset();
		NoticeUtil.showDialogPush(Host.home());
		assertNull(ShadowDialog.getLatestDialog());
		// Neither a dialog_time of -1 nor one of 0 brings the dialog back, and adContent=0 keeps
		// the closed label hidden.
		online("adContent=0\nadUrl=http://m.app.example/ad\ndialog_text=春节期间照常送餐\ndialog_time=-1\n");
		NoticeUtil.showDialogPush(Host.home());// shown once already
		assertNull(ShadowDialog.getLatestDialog());
		online("adContent=0\nadUrl=http://m.app.example/ad\ndialog_text=春节期间照常送餐\ndialog_time=0\n");
		NoticeUtil.checkAd(Host.home(), label);
		NoticeUtil.showDialogPush(Host.home());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(View.GONE, label.getVisibility());

		// a banner added after the last one was closed is shown
		online("adContent=周末半价\nadUrl=http://m.app.example/sale\n");
		// A different adContent after the closed one is shown again; this wait passes an explicit
		// limit of 3000.
		NoticeUtil.checkAd(Host.home(), label);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.getText().toString().equals("周末半价");
			}
		}, 3000);
		assertEquals("周末半价", text.getText().toString());
		text.performClick();
	}

	/**
	 * Waits until exactly two notifications are posted, the reminder and the ad, then returns the
	 * one with the given id; both calls wait on that same count.
	 */
	private static Notification posted(MainActivity main, int id) throws Exception {
		final NotificationManager nm = main.getSystemService(NotificationManager.class);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).size() == 2;
			}
		});
		return shadowOf(nm).getNotification(id);
	}

	@Test
	public void pushServiceStartsOnTheSwitchAndPostsTheReminderAndTheAd() throws Exception {
		online("MessagePushServiceSwitch=1\nPushCycleTime=0\nPushMessage=好久没点外卖了\n"
				+ "AdPushMessage=周末半价\nAdPushUrl=http://m.app.example/sale\n");
		MainActivity main = Host.start();
		// With MessagePushServiceSwitch=1, starting home only records a service start; Robolectric
		// does not run it, so the next line builds and creates the service from that intent.
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(MessagePushService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(MessagePushService.class, started).create();
		// Id 1009 carries PushMessage as its ticker. Id 1008 carries AdPushMessage, and its
		// content intent holds AdPushUrl as data.
		assertEquals("好久没点外卖了", posted(main, 1009).tickerText);
		Notification ad = posted(main, 1008);
		assertEquals("周末半价", ad.tickerText);
		assertEquals("http://m.app.example/sale", shadowOf(ad.contentIntent).getSavedIntent().getDataString());

		// With the notiy_open setting off, startMsgPushService starts nothing; with it on but the
		// switch at 0, it starts nothing and stops the service instead.
		ActivityUtil.saveSetting(main, "notiy_open", "off");
		NoticeUtil.startMsgPushService(main);
		assertNull(shadowOf(main).getNextStartedService());
		ActivityUtil.saveSetting(main, "notiy_open", "on");
		online("MessagePushServiceSwitch=0\n");
		NoticeUtil.startMsgPushService(main);
		assertNull(shadowOf(main).getNextStartedService());
		assertEquals(MessagePushService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void bannerAdShowsItsCloseButtonWhichRemovesIt() throws Exception {
		MainActivity main = startHome(false);
		ViewGroup content = (ViewGroup) main.findViewById(R.id.adContent);
		View close = main.findViewById(R.id.btn_ad_cancle);
		// The banner is the first child of adContent. Clicking button4 shows it and the close
		// button; clicking close removes the banner and hides close itself.
		assertTrue(content.getChildAt(0) instanceof MobiSageAdBanner);
		main.findViewById(R.id.button4).performClick();
		assertEquals(View.VISIBLE, content.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertEquals(0, content.getChildCount());
		assertEquals(View.GONE, close.getVisibility());
	}
}
