/*
 * Every test opens the more tab in openMore(), taps entries and reads where they lead from the
 * intents MainActivity records. next() takes the oldest one and open() builds the activity it
 * names, so each open() must follow the click that started it. Results from background threads are
 * waited for with Host.waitFor, and toasts are read only after the main looper has run.
 * Server-side effects are checked in the server's state file and in PublishService's stored
 * sign-in.
 */
package cn.com.telrinex.takeout.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.com.telrinex.takeout.ad.AdActivity;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.Host;
import cn.com.telrinex.takeout.main.MainActivity;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.webapp.AppInfo;
import cn.com.telrinex.takeout.webapp.ExampleDownloadActivity;
import cn.com.telrinex.takeout.webapp.WebAppActivity;
import cn.com.telrinex.takeout.zutil.AccountManager;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;

import com.zaltador.oauth.PublishService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The more tab and what it opens: about, feedback, recommendations, sister apps, the square page (needs the stub server). */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

	private MainActivity main;
	private Activity more;

	/** Starts the app with a city chosen, waits for home, and opens the more tab. */
	@Before
	public void openMore() throws Exception {
		main = Host.startIn("深圳", 4);
		main.findViewById(R.id.button4).performClick();
		// The page the tab hosts is the current activity of MainActivity's LocalActivityManager.
		more = main.getLocalActivityManager().getCurrentActivity();
	}

	private Intent next() {
		// Removes what it returns, so each call moves on; it gives null when nothing more was
		// started.
		return shadowOf(main).getNextStartedActivity();
	}

	private <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, next()).setup().get();
	}

	/** The latest toast, once the main looper has run what was posted to it. */
	private static String toast() {
		// A toast posted from another thread exists only once the looper has run it.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		Host.waitFor(done);
	}

	@Test
	public void eachEntryOpensWhatItNamesAndExitAsksFirst() throws Exception {
		int[] ids = { R.id.takeout_more_chuxing, R.id.takeout_about_juanzen, R.id.takeout_more_guangchang,
				R.id.takeout_more_system, R.id.takeout_more_about, R.id.takeout_more_jingping };
		String[] opened = { "http://m.app.example", "https://me.alipay.com/example", WebViewActivity.class.getName(),
				SystemSettingActivity.class.getName(), AboutActivity.class.getName(), WebAppActivity.class.getName() };
		for (int i = 0; i < ids.length; i++) {
			more.findViewById(ids[i]).performClick();
			Intent intent = next();
			// Entries that open a link are checked by their data string and pages by class name;
			// whether the intent has a component tells them apart.
			assertEquals(opened[i], intent.getComponent() == null ? intent.getDataString()
					: intent.getComponent().getClassName());
		}
		GridView tools = (GridView) more.findViewById(R.id.takeout_more_gridView);
		String[] apps = { "8684公交", "8684火车", "8684地铁" };
		for (int i = 0; i < apps.length; i++) {
			// Position and id both i pick the i-th tool; the app passes its name in the "type"
			// extra.
			tools.performItemClick(null, i, i);
			assertEquals(apps[i], next().getStringExtra("type"));
		}
		more.findViewById(R.id.takeout_more_exit).performClick();
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getText(R.string.exitconfirm), shadowOf(exit).getMessage());
		// The exit dialog only asks: the app keeps running until it is answered.
		assertFalse(main.isFinishing());

		// With the app's network flag off, the same entry starts nothing and shows a toast
		// instead.
		App.app.netState = false;
		more.findViewById(R.id.takeout_more_guangchang).performClick();
		assertNull(next());
		assertEquals("无法连接网络", toast());
	}

	@Test
	public void aboutLinksAndFeedbackKeptByTheServer() throws Exception {
		more.findViewById(R.id.takeout_more_about).performClick();
		Activity about = open(AboutActivity.class);
		about.findViewById(R.id.takeout_about_website).performClick();
		assertEquals("http://www.company.example", next().getDataString());
		about.findViewById(R.id.takeout_about_mail).performClick();
		// The mail link starts a chooser, so the mail intent itself is the one in EXTRA_INTENT.
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("business@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		about.findViewById(R.id.takeout_about_feedback).performClick();
		final Activity feedback = open(FeedbackActivity.class);

		feedback.findViewById(R.id.uploadButtonEx).performClick();
		assertEquals("请输入您的意见，感谢您对我们的支持", toast());
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.edittextex_edittext)).setText("送餐电话打不通");
		((EditText) feedback.findViewById(R.id.contcat).findViewById(R.id.edittextex_edittext)).setText("13800000000");
		// The contact field reuses the same edit layout, so its edit text is looked up inside its
		// own container; both are filled before this second tap.
		feedback.findViewById(R.id.uploadButtonEx).performClick();
		// The page finishes itself after the post succeeds, which marks the request as done.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return feedback.isFinishing();
			}
		});
		assertEquals("提交成功", toast());
		String state = new String(Files.readAllBytes(Paths.get("target/stub/run/state.json")), StandardCharsets.UTF_8);
		// The server keeps each feedback as fields joined by '|': the text, the contact, then 1.0,
		// the app version.
		assertTrue(state.contains("送餐电话打不通|13800000000|1.0|"));
	}

	@Test
	public void recommendationOpensItsDownloadLink() throws Exception {
		more.findViewById(R.id.takeout_more_jingping).performClick();
		final Activity list = open(WebAppActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.takeout_webapp_layout_listview);
		// The adapter is set only when the list's data has arrived from a background thread.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter() != null;
			}
		});
		assertEquals(3, rows.getAdapter().getCount());
		// Row 1 of 3; its download URL must come back as the data of the intent the download
		// button starts.
		rows.performItemClick(null, 1, 1);
		Activity app = open(ExampleDownloadActivity.class);
		app.findViewById(R.id.download).performClick();
		assertEquals(((AppInfo) rows.getAdapter().getItem(1)).getDownurl(), next().getDataString());
		assertTrue(app.isFinishing());
	}

	@Test
	public void sisterAppIsDownloadedFromMainsUrlWithItsNotification() throws Exception {
		((GridView) more.findViewById(R.id.takeout_more_gridView)).performItemClick(null, 1, 1);
		final Activity ad = open(AdActivity.class);
		ad.findViewById(R.id.buttonDownload).performClick();
		// The install intent is started only once the download has finished.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		Intent install = next();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(App.app.comm.getAppDataPath() + "update/t.apk");
		// Canonical files resolve links and '..', so the same file reached by two paths compares
		// equal.
		assertEquals(apk.getCanonicalFile(), new File(install.getData().getPath()).getCanonicalFile());
		// ISO-8859-1 maps every byte to a char, so the binary file decodes without loss before the
		// search for its name.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.ISO_8859_1).contains("t.apk"));
		assertEquals(1, shadowOf(main.getSystemService(android.app.NotificationManager.class)).size());
	}

	@Test
	public void squarePageCarriesTheTokenAndItsBridgeKeepsTheSignIn() throws Exception {
		// Gets a token the server issued for the demo account, so the page's URL can be checked
		// against it.
		String reply = HttpPostGetUitl.sendPost("https://api.example/v1/index.php?doapi=authorize/getaccesstoken",
				new String[] { "username", "password" }, new String[] { "demo@takeout.example", "demo123" }, 0);
		String token = new JSONObject(reply).getString("accesstoken");
		more.findViewById(R.id.takeout_more_guangchang).performClick();
		Activity page = open(WebViewActivity.class);
		// The page registers a SquareJObj under this name; the test calls its setters as the
		// page's script would.
		SquareJObj square = (SquareJObj) shadowOf((WebView) page.findViewById(R.id.takeout_webview))
				.getJavascriptInterface("ZaltaDorSquare");
		square.setAccesstokenCookie(token);
		square.setNick("小明");
		square.setUserId("10001");
		square.setSessionId("sid-from-page");
		square.setLastViewTimeCookie("1355900000");
		// The bridge's setters store the sign-in where PublishService reads it back.
		assertEquals("小明", PublishService.getNickName(main));
		assertEquals("10001", PublishService.getUserId(main));
		assertEquals(token, PublishService.getAccessToken(main));

		more.findViewById(R.id.takeout_more_guangchang).performClick();
		page = open(WebViewActivity.class);
		WebView web = (WebView) page.findViewById(R.id.takeout_webview);
		// Opened again, the page carries the stored token and last-view time in its query.
		assertEquals("https://m.square.example/qu?accesstoken=" + token + "&lastviewtime=1355900000",
				shadowOf(web).getLastLoadedUrl());
		// a link to another site loads without the bridge; back on the square page it has it again
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		// The WebViewClient takes the bridge away when a link leaves the square site.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.company.example/");
		shadowOf(web).pushEntryToHistory("http://www.company.example/");
		assertNull(shadowOf(web).getJavascriptInterface("ZaltaDorSquare"));
		// Back steps to the square page in the history, and the bridge is added again.
		page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertNotNull(shadowOf(web).getJavascriptInterface("ZaltaDorSquare"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.square.example/qu/2");
		assertNotNull(shadowOf(web).getJavascriptInterface("ZaltaDorSquare"));
		// The page's session id was kept and the account is now marked as bound.
		assertNotNull(AccountManager.getSessionId(main));
		assertTrue(PublishService.isBang(main));
	}
}
