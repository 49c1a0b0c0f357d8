/*
 * Exercises CBSnsService and the per-network managers for Sina, QWeibo, QZone and RenR under
 * Robolectric: binding accounts, posting text and pictures, the UpdateStatusActivity compose
 * screen, following a Sina user and unbinding. Every callback is logged into events as
 * "ACTION/TARGET", with " failed" appended on error. Tests then compare that log, or the records
 * SnsStandIn keeps under each list name. Sign-in and compose screens do not run by themselves: a
 * call starts an activity, and signIn or compose builds the next started intent into a live
 * activity.
 */
package cn.zaltador.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.R;
import cn.zaltador.api.activity.UpdateStatusActivity;
import cn.zaltador.api.exp.CBSnsException;
import cn.zaltador.api.qweibo.QWeiboManager;
import cn.zaltador.api.qzone.QZoneManager;
import cn.zaltador.api.qzone.TAuthActivity;
import cn.zaltador.api.renr.RenrManager;
import cn.zaltador.api.sina.SinaManager;
import cn.zaltador.api.sina.net.Weibo;
import cn.zaltador.api.sns.CBSnsService;
import cn.zaltador.api.sns.CBSnsService.ACTION_TYPE;
import cn.zaltador.api.sns.CBSnsService.SHARE_TO;
import cn.zaltador.api.standin.SnsStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SnsServiceTest {

	private final List<String> events = new ArrayList<String>();
	/**
	 * One listener is shared by every call, so a single list gathers callbacks from all networks
	 * in arrival order. Only the auth and follow tests check exact order; the share test checks
	 * membership only.
	 */
	private final CBSnsService.DataSendCallbackListener listener = new CBSnsService.DataSendCallbackListener() {
		public void onDataSendFinished(ACTION_TYPE action, SHARE_TO to) {
			events.add(action + "/" + to);
		}

		public void onDataSendFailedWithException(CBSnsException e, ACTION_TYPE action, SHARE_TO to) {
			events.add(action + "/" + to + " failed");
		}
	};
	private Application app;
	private Activity host;
	private CBSnsService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Clearing the manager singletons and releasing the service before building a fresh host
		// keeps state from an earlier test out of this one.
		SinaManager.getInstance(app, null).clearInstance();
		QWeiboManager.getInstance(app, null).clearInstance();
		QZoneManager.getInstance(app, null).clearInstance();
		CBSnsService.release();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		service = new CBSnsService(host);
	}

	/**
	 * Polls up to 1000 times, running pending main-looper work and sleeping 10 ms each round so
	 * replies get delivered. After about ten seconds without success, the final assert fails the
	 * test.
	 */
	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Runs the sign-in screen a manager has just started. */
	private void signIn() {
		// Fails if the manager started anything other than TAuthActivity; setup then takes the
		// screen through create, start and resume.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(TAuthActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(TAuthActivity.class, next).setup();
	}

	private void bindAll() {
		service.authSina(listener);
		signIn();
		service.authQWeibo(listener);
		signIn();
		service.authQZone(listener);
		signIn();
		// RenR's auth starts no sign-in screen here, so no signIn follows it; each of the other
		// three leaves one started intent to consume.
		service.authRenR(listener);
	}

	private int kept(String list) {
		return SnsStandIn.kept(app, list).length();
	}

	private ActivityController<UpdateStatusActivity> compose() {
		return Robolectric.buildActivity(UpdateStatusActivity.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	private static Bitmap picture() {
		return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void authorisesEachNetwork() {
		bindAll();
		assertEquals(List.of("AUTH/SINA", "AUTH/QWEIBO", "AUTH/QZONE", "AUTH/RENR"), events);
		assertTrue(service.isSinaAuth() && service.isQWeiboAuth() && service.isQZoneAuth() && service.isRenRAuth());
	}

	@Test
	public void signInThatCannotBeReachedReportsAuthFailure() {
		// With no active network, every bind reports failure and none ends up bound; signIn still
		// finds a TAuthActivity started for the three networks that use one.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		bindAll();
		assertEquals(List.of("AUTH/SINA failed", "AUTH/QWEIBO failed", "AUTH/QZONE failed", "AUTH/RENR failed"), events);
		assertFalse(service.isSinaAuth() || service.isQWeiboAuth() || service.isQZoneAuth() || service.isRenRAuth());
	}

	@Test
	public void sharesTextPicturesAndAlbumsToBoundNetworks() throws Exception {
		bindAll();
		// Drops the four AUTH events, so the count of eight below covers only the shares.
		events.clear();
		service.updateToSina("午饭", null, listener);
		service.updateToQWeibo("午饭", listener);
		service.updateToRenR("http://www.takeout.example", "午饭", listener);
		service.updateToQZone("午饭", "http://www.takeout.example", "午饭", "午饭", "http://www.takeout.example/w.png", listener);
		service.updateToSina("午饭", picture(), listener);
		service.updateToQWeibo("午饭", picture(), listener);
		service.updateToRenRAlbum(0L, picture(), "w.png", "午饭", listener);
		service.updateToQZoneAlbum("午饭", "w.png", null, picture(), 0, listener);
		// Sina and QWeibo each post twice, once with a picture, so the eight events hold only six
		// distinct strings; the Sina records mark the picture post with "pic":true.
		until(() -> events.size() == 8);
		assertTrue(events.containsAll(List.of("UPDATE/SINA", "UPDATE/QWEIBO", "UPDATE/RENR", "UPDATE/QZONE",
				"UPDATE/RENR_ALBUM", "UPDATE/QZONE_ALBUM")));
		assertEquals(2, kept("sina.statuses"));
		assertTrue(SnsStandIn.kept(app, "sina.statuses").toString().contains("\"pic\":true"));
		assertEquals(2, kept("qweibo.statuses"));
		assertEquals(1, kept("renr.shares"));
		assertEquals(1, kept("renr.photos"));
		assertEquals(1, kept("qzone.shares"));
		assertEquals(1, kept("qzone.photos"));
		// The final argument 0 given to updateToQZoneAlbum is stored on the record as needfeed 0.
		assertEquals(0, SnsStandIn.kept(app, "qzone.photos").getJSONObject(0).getInt("needfeed"));
	}

	@Test
	public void composeScreenSharesTheEditedTextAndCloses() throws Exception {
		ZaltaDorSnsServiceActivity demo = Robolectric.buildActivity(ZaltaDorSnsServiceActivity.class).setup().get();
		// The demo's auth button binds Sina, and its share button opens the compose screen
		// prefilled with the demo's default text.
		demo.findViewById(R.id.auth_to_sina).performClick();
		signIn();
		demo.findViewById(R.id.share_to_sina).performClick();
		ActivityController<UpdateStatusActivity> controller = compose();
		UpdateStatusActivity screen = controller.get();
		TextView nick = screen.findViewById(R.id.nickName);
		// The nickname loads after the screen opens, so the test waits until it ends with the name
		// SnsStandIn gives Sina.
		until(() -> nick.getText().toString().endsWith(SnsStandIn.nick("sina")));
		EditText edit = screen.findViewById(R.id.edit);
		assertEquals("test~ Demo Sns Service api.~", edit.getText().toString());
		edit.setText("外卖到了");
		screen.findViewById(R.id.btnSend).performClick();
		until(screen::isFinishing);
		assertEquals("外卖到了", SnsStandIn.kept(app, "sina.statuses").getJSONObject(0).getString("text"));
		assertEquals("分享成功~!", ShadowToast.getTextOfLatestToast());
		controller.destroy();
		// Binding again after the compose screen is destroyed must store a different access token
		// in the sns_sina preferences.
		String token = app.getSharedPreferences("sns_sina", 0).getString("access_token", null);
		demo.findViewById(R.id.auth_to_sina).performClick();
		signIn();
		assertNotEquals(token, app.getSharedPreferences("sns_sina", 0).getString("access_token", null));
	}

	@Test
	public void pendingShareIsSentOnceSignedIn() throws Exception {
		String url = "http://www.takeout.example";
		// Each case shares through a static helper while the network is unbound. Pressing send
		// must start sign-in, except for RenR, which posts without a sign-in screen. After that,
		// exactly one record is expected under the paired list name.
		Object[][] cases = {
				{ SHARE_TO.SINA, "sina.statuses" }, { SHARE_TO.QWEIBO, "qweibo.statuses" },
				{ SHARE_TO.QZONE, "qzone.shares" }, { SHARE_TO.QZONE_ALBUM, "qzone.photos" },
				{ SHARE_TO.RENR, "renr.shares" }, { SHARE_TO.RENR_ALBUM, "renr.photos" } };
		for (Object[] c : cases) {
			switch ((SHARE_TO) c[0]) {
				case SINA: CBSnsService.shareToSina(host, "午饭", listener); break;
				case QWEIBO: CBSnsService.shareToQWeibo(host, "午饭", listener); break;
				case QZONE: CBSnsService.shareToQZone(host, "午饭", url, "好吃", "外卖", url, listener); break;
				case QZONE_ALBUM: CBSnsService.shareToQZoneAlbum(host, "午饭", "w.png", null, picture(), 1, listener); break;
				case RENR: CBSnsService.shareToRenR(host, url, "午饭", listener); break;
				default: CBSnsService.shareToRenRAlbum(host, 0L, picture(), "w.png", "午饭", listener);
			}
			ActivityController<UpdateStatusActivity> screen = compose();
			screen.get().findViewById(R.id.btnSend).performClick();
			if (c[0] != SHARE_TO.RENR && c[0] != SHARE_TO.RENR_ALBUM)
				signIn();
			until(screen.get()::isFinishing);
			assertEquals(c[0].toString(), 1, kept((String) c[1]));
			screen.destroy();
			// QZone and RenR each cover a feed case followed by an album case; logging both out
			// after every case makes the next case start unbound.
			service.logoutQZone();
			service.logoutRenR();
		}
	}

	@Test
	public void albumScreensShowAndSendTheEditedDescription() throws Exception {
		bindAll();
		// The compose screen fills its edit box with the album description passed in, but the
		// edited text is what gets sent: photodesc for QZone, caption for RenR.
		CBSnsService.shareToQZoneAlbum(host, "午饭", "w.png", null, picture(), 1, listener);
		UpdateStatusActivity qzone = compose().get();
		EditText edit = qzone.findViewById(R.id.edit);
		assertEquals("午饭", edit.getText().toString());
		edit.setText("晚饭");
		qzone.findViewById(R.id.btnSend).performClick();
		CBSnsService.shareToRenRAlbum(host, 0L, picture(), "w.png", "午饭", listener);
		UpdateStatusActivity renr = compose().get();
		((EditText) renr.findViewById(R.id.edit)).setText("晚饭");
		renr.findViewById(R.id.btnSend).performClick();
		// Both sends finish in the background, so the test waits for one record in each list
		// before reading them.
		until(() -> kept("qzone.photos") == 1 && kept("renr.photos") == 1);
		assertEquals("晚饭", SnsStandIn.kept(app, "qzone.photos").getJSONObject(0).getString("photodesc"));
		assertEquals("晚饭", SnsStandIn.kept(app, "renr.photos").getJSONObject(0).getString("caption"));
	}

	@Test
	public void renrenFeedShareAfterAnAlbumShareIsPostedOnceSignedIn() throws Exception {
		// After an album upload, clearCertificate drops RenR's credentials. The feed share that
		// follows must still be posted, and the album photo must not be sent a second time.
		RenrManager renr = new RenrManager(host, listener);
		renr.share2RenRAlbum(0L, picture(), "w.png", "午饭");
		until(() -> kept("renr.photos") == 1);
		renr.clearCertificate();
		renr.share2RenR("6", "晚饭", "http://www.takeout.example");
		until(() -> kept("renr.shares") == 1);
		assertEquals(1, kept("renr.photos"));
	}

	@Test
	public void composeScreenHoldsEachNetworksWordLimit() {
		// Pairs each target with the limit its compose counter counts down from.
		Object[][] cases = { { SHARE_TO.SINA, 140 }, { SHARE_TO.QZONE, 40 }, { SHARE_TO.QZONE_ALBUM, 200 } };
		for (Object[] c : cases) {
			if (c[0] == SHARE_TO.SINA)
				CBSnsService.shareToSina(host, "", listener);
			else if (c[0] == SHARE_TO.QZONE)
				CBSnsService.shareToQZone(host, "午饭", "", "", "", "", listener);
			else
				CBSnsService.shareToQZoneAlbum(host, "", "", null, picture(), 1, listener);
			UpdateStatusActivity screen = compose().get();
			EditText edit = screen.findViewById(R.id.edit);
			int limit = (Integer) c[1];
			edit.setText("午饭;晚饭");
			// "午饭;晚饭" is five characters, so the counter shows limit minus five, for example 135
			// for Sina.
			assertEquals(String.valueOf(limit - 5), ((TextView) screen.findViewById(R.id.wordCount)).getText().toString());
			// One character over the limit is refused with a toast and starts no activity.
			edit.setText("x".repeat(limit + 1));
			screen.findViewById(R.id.btnSend).performClick();
			assertEquals("输入的内容长度不符合要求。", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(app).getNextStartedActivity());
			// limit - 10 letters plus a 36-character link is limit + 26 characters raw, yet the
			// send goes on to the sign-in screen, so the counter must give the link at most ten
			// characters.
			edit.setText("x".repeat(limit - 10) + "http://www.takeout.example/menu?id=1");
			screen.findViewById(R.id.btnSend).performClick();
			assertEquals(TAuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void followsTheSinaUserOnceAndReadsTheStatus() throws Exception {
		service.authSina(listener);
		signIn();
		// Following twice reports FOLLOW twice. The followed state stays true after the in-memory
		// token is cleared, so it does not depend on that token.
		assertFalse(service.isFollowSina("1000000001"));
		service.followSinaUser("1000000001", listener);
		service.followSinaUser("1000000001", listener);
		until(() -> events.size() == 3);
		assertEquals(List.of("AUTH/SINA", "FOLLOW/SINA", "FOLLOW/SINA"), events);
		assertTrue(service.isFollowSina("1000000001"));
		Weibo.getInstance().setAccessToken(null); // as after a restart
		assertTrue(service.isFollowSina("1000000001"));
	}

	@Test
	public void composeScreensFollowBoxFollowsTheUserTheDemoShows() throws Exception {
		// A ticked follow box on the compose screen follows the user the demo screen shows. The
		// demo's label is re-read through repeated pause and resume until it shows the followed
		// text.
		ActivityController<ZaltaDorSnsServiceActivity> controller = Robolectric.buildActivity(ZaltaDorSnsServiceActivity.class).setup();
		TextView followed = controller.get().findViewById(R.id.tv_sina_follow_status);
		controller.get().findViewById(R.id.auth_to_sina).performClick();
		signIn();
		CBSnsService.shareToSina(host, "午饭", listener);
		UpdateStatusActivity screen = compose().get();
		CheckBox follow = screen.findViewById(R.id.cbFollow);
		follow.setChecked(true);
		screen.findViewById(R.id.btnSend).performClick();
		until(screen::isFinishing);
		until(() -> controller.pause().resume() != null && "已关注".equals(followed.getText().toString()));
	}

	@Test
	public void unbindingClearsTokensAndCachedNames() {
		bindAll();
		// Reading the bound account names and saving QZone's nickname fill each manager's cached
		// name, so the logouts below have something to clear.
		SinaManager.getInstance(host, null).getBindedAccount();
		RenrManager renr = new RenrManager(host, null);
		renr.getBindedAccount();
		QZoneManager.getInstance(host, null).saveNickName(SnsStandIn.nick("qzone"));
		service.logoutSina();
		service.logoutQWeibo();
		service.logoutQZone();
		service.logoutRenR();
		assertFalse(service.isSinaAuth() || service.isQWeiboAuth() || service.isQZoneAuth() || service.isRenRAuth());
		assertFalse(SinaManager.getInstance(host, null).isAcquiredName());
		assertFalse(renr.isAcquiredName());
		assertFalse(QZoneManager.getInstance(host, null).isAcquiredName());
	}

	@Test
	public void demoScreenShowsAuthAndFollowStatus() throws Exception {
		ActivityController<ZaltaDorSnsServiceActivity> controller = Robolectric.buildActivity(ZaltaDorSnsServiceActivity.class).setup();
		ZaltaDorSnsServiceActivity demo = controller.get();
		TextView sina = demo.findViewById(R.id.sina_status);
		TextView follow = demo.findViewById(R.id.tv_sina_follow_status);
		// Labels start as unbound and unfollowed. RenR binds on its click with no sign-in screen,
		// Sina binds after signIn, and the follow-by-id button reports success with a toast.
		assertEquals("未授权", sina.getText().toString());
		assertEquals("未关注", follow.getText().toString());
		demo.findViewById(R.id.auth_to_renr).performClick();
		demo.findViewById(R.id.auth_to_sina).performClick();
		signIn();
		demo.findViewById(R.id.btn_follow_by_id).performClick();
		until(() -> "关注成功~!".equals(ShadowToast.getTextOfLatestToast()));
		// The labels are checked only after a pause and resume; QZone was never bound, so its
		// label keeps the unbound text.
		controller.pause().resume();
		assertEquals("已授权", sina.getText().toString());
		assertEquals("已授权", ((TextView) demo.findViewById(R.id.renr_status)).getText().toString());
		assertEquals("未授权", ((TextView) demo.findViewById(R.id.qzone_status)).getText().toString());
		assertEquals("已关注", follow.getText().toString());
	}
}
