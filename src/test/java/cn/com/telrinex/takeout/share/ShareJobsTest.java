/*
 * Exercises sharing: ShareImageUitl.share shows a choice dialog whose entries copy to the
 * clipboard, start an SMS or open ShareMainActivity, and that screen posts to every network the
 * user has bound. SnsStandIn.kept reads back what each network received, so the tests check those
 * lists after a send. Before each test the three network managers and CBSnsService are cleared, so
 * no binding carries over from another test. The app then starts in a saved city, and the test
 * waits until it reports a network. Binding taps a network button and, when the tap starts a
 * sign-in page, builds that page so the binding completes.
 */
package cn.com.telrinex.takeout.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.Host;
import cn.com.telrinex.takeout.main.MainActivity;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.ShareImageUitl;
import cn.zaltador.api.qweibo.QWeiboManager;
import cn.zaltador.api.qzone.QZoneManager;
import cn.zaltador.api.qzone.TAuthActivity;
import cn.zaltador.api.sina.SinaManager;
import cn.zaltador.api.sina.net.Weibo;
import cn.zaltador.api.sns.CBSnsService;
import cn.zaltador.api.standin.SnsStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing: the choice dialog, and ShareMainActivity sending to the bound networks (needs the stub server). */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

	/**
	 * The main screen from Host.start. The intents started by the dialog entries and the bind taps
	 * are read from it.
	 */
	private MainActivity main;

	@Before
	public void start() throws Exception {
		// getInstance returns the shared manager, and clearing it drops any binding an earlier
		// test made.
		SinaManager.getInstance(RuntimeEnvironment.getApplication(), null).clearInstance();
		QWeiboManager.getInstance(RuntimeEnvironment.getApplication(), null).clearInstance();
		QZoneManager.getInstance(RuntimeEnvironment.getApplication(), null).clearInstance();
		CBSnsService.release();
		// The city is saved first, so it is already in place when the app starts.
		ActivityUtil.saveCity("深圳", 4, RuntimeEnvironment.getApplication());
		main = Host.start();
		// Waits until the app reports a network before any share is tried.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return App.app.netState;
			}
		});
	}

	/** Picks an entry of the share dialog ShareImageUitl showed. */
	private Intent choose(int item) {
		// Clicks an entry of the newest dialog. Idling the looper runs the click's work, so the
		// intent it started can be read.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	private ShareMainActivity open(Intent intent) {
		// setup runs create, start and resume with the dialog's intent, so the screen fills its
		// text from the extras.
		return Robolectric.buildActivity(ShareMainActivity.class, intent).setup().get();
	}

	/** Taps a network's button; the sign-in page, where the network has one, is gone through. */
	private void bind(ShareMainActivity share, int button) {
		share.findViewById(button).performClick();
		// Only some networks start a sign-in page. When one does, building it completes the
		// binding before the looper runs.
		Intent page = shadowOf(main).getNextStartedActivity();
		if (page != null) {
			Robolectric.buildActivity(TAuthActivity.class, page).setup();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(final ShareMainActivity share) throws Exception {
		// Sending runs in the background, and the screen finishing is the sign that the sends are
		// done.
		share.findViewById(R.id.share_takeout_main_button_share).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return share.isFinishing();
			}
		});
	}

	private static JSONArray kept(String list) {
		return SnsStandIn.kept(RuntimeEnvironment.getApplication(), list);
	}

	@Test
	public void moreSharesByClipboardSmsAndTheBoundNetworks() throws Exception {
		// Opens the tab behind button4. Its right title button then brings up the share dialog.
		main.findViewById(R.id.button4).performClick();
		String text = App.app.comm.SHARE_TEXT + App.app.comm.SHARE_TEXT_URL;
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.basetitlebtnRight).performClick();
		choose(0);
		// Entry 0 copies the share text, followed directly by the link, to the clipboard.
		assertEquals(text, main.getSystemService(ClipboardManager.class).getText().toString());
		ShareImageUitl.share(App.app.comm.SHARE_TEXT, null, main);
		// Entry 1 starts an SMS that carries the same joined text in sms_body.
		assertEquals(text, choose(1).getStringExtra("sms_body"));
		ShareImageUitl.share(App.app.comm.SHARE_TEXT, null, main);
		ShareMainActivity share = open(choose(2));
		EditText edit = (EditText) share.findViewById(R.id.edittextex_edittext);
		// Entry 2 opens the share screen with the text, a space, the link and a mention appended.
		assertEquals(App.app.comm.SHARE_TEXT + " " + App.app.comm.SHARE_TEXT_URL + "  @示例店铺", edit.getText().toString());

		// With no network bound yet, sending only shows a toast asking the user to pick a
		// platform.
		share.findViewById(R.id.share_takeout_main_button_share).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请选择需要进行分享的平台", ShadowToast.getTextOfLatestToast());
		bind(share, R.id.share_takeout_main_button_sina);
		bind(share, R.id.share_takeout_main_button_qzone);
		// Binding QQ空间 is remembered as the setting value true.
		assertEquals("true", ActivityUtil.readSetting(share, "QQ空间"));
		edit.setText("这家的外卖很快");
		send(share);
		// Only the bound networks received the edited text: one sina status, one qzone share, and
		// nothing for qweibo, whose button was never tapped.
		assertEquals("这家的外卖很快", kept("sina.statuses").getJSONObject(0).getString("text"));
		assertEquals(1, kept("qzone.shares").length());
		assertEquals(0, kept("qweibo.statuses").length());

		// the networks no longer know the tokens (signed out there): each send fails, and so does the share
		RuntimeEnvironment.getApplication().getSharedPreferences("standin_sns", 0).edit().clear().commit();
		ShareImageUitl.share(App.app.comm.SHARE_TEXT, null, main);
		send(open(choose(2)));
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		// The sina list drops from 1 to 0, which shows that clearing these preferences also
		// emptied what had been kept, and the failed send added nothing.
		assertEquals(0, kept("sina.statuses").length());
	}

	@Test
	public void boundNetworksStillShareAfterARestart() throws Exception {
		ShareImageUitl.share(App.app.comm.SHARE_TEXT, null, main);
		ShareMainActivity share = open(choose(2));
		bind(share, R.id.share_takeout_main_button_sina);
		bind(share, R.id.share_takeout_main_button_tengxun);
		send(share);
		// a new process: the clients hold no token until the stored one is read
		Weibo.getInstance().setAccessToken(null);
		SinaManager.getInstance(RuntimeEnvironment.getApplication(), null).clearInstance();
		QWeiboManager.getInstance(RuntimeEnvironment.getApplication(), null).clearInstance();
		ShareImageUitl.share(App.app.comm.SHARE_TEXT, null, main);
		send(open(choose(2)));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// Each list holds two statuses: one from the first send and one from the send after the
		// restart.
		assertEquals(2, kept("sina.statuses").length());
		assertEquals(2, kept("qweibo.statuses").length());
	}

	@Test
	public void pictureGoesToSinaRenrenAndShortlyToQZoneNeverToTencent() throws Exception {
		// A JPEG is written into the camera folder, because share is given only the file name
		// card.jpg.
		File camer = new File(ActivityUtil.getCamerImagePath());
		camer.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(camer, "card.jpg"));
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ShareImageUitl.share("短评", "card.jpg", main);
		Intent intent = choose(2);
		// Passing a picture makes the share type imgText.
		assertEquals("imgText", intent.getStringExtra("shareType"));
		ShareMainActivity share = open(intent);
		int[] all = { R.id.share_takeout_main_button_sina, R.id.share_takeout_main_button_tengxun,
				R.id.share_takeout_main_button_qzone, R.id.share_takeout_main_button_renren };
		for (int button : all) {
			bind(share, button);
		}
		send(share);
		// With a short text and a picture, sina gets a status flagged pic, renren and qzone get
		// one photo each, and qweibo gets nothing.
		assertTrue(kept("sina.statuses").getJSONObject(0).getBoolean("pic"));
		assertEquals(1, kept("renr.photos").length());
		assertEquals(1, kept("qzone.photos").length());
		assertEquals(0, kept("qweibo.statuses").length());

		// With a long text, sina and renren take the picture again, but qzone's count stays at 1
		// and qweibo still gets nothing.
		ShareImageUitl.share("这家店的招牌菜分量足、味道好、送得快，包装也很用心，推荐给附近上班的朋友们，午餐时间记得提前订", "card.jpg", main);
		send(open(choose(2)));
		assertEquals(2, kept("sina.statuses").length());
		assertEquals(2, kept("renr.photos").length());
		assertEquals(1, kept("qzone.photos").length());
		assertFalse(kept("qweibo.statuses").length() > 0);

		// Tencent alone takes no picture: the screen closes instead of waiting for a reply.
		ShareImageUitl.share("短评", "card.jpg", main);
		share = open(choose(2));
		// Every button except all[1], the tengxun one, is tapped on the new screen.
		for (int button : new int[] { all[0], all[2], all[3] }) {
			share.findViewById(button).performClick();
		}
		send(share);
		assertTrue(share.isFinishing());
	}
}
