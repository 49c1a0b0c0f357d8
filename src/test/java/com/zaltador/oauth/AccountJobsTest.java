/*
 * Drives the account module's screens end to end under Robolectric: signing in, registering and
 * completing the profile, refused requests, picking a face from presets, the gallery or the
 * camera, third-party sign-in through a web page, viewing the profile and logging out, and
 * renewing the session. Each test builds an activity, finds views by resource name, fills the
 * EditTexts and clicks buttons. It then polls with waitFor until the asynchronous work shows up as
 * a finish, a toast or an image. Results are read from the shadow's result code and intent and
 * from SharePrefHelper, where the screens keep the session, user id and nick. Activities a screen
 * starts are taken from its shadow's queue and built by hand, and their results are fed back with
 * receiveResult from the innermost screen outward.
 */
package com.zaltador.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.Host;
import cn.com.telrinex.takeout.main.MainActivity;
import cn.com.telrinex.takeout.main.R;

import com.zaltador.oauth.activity.OAuthActivity;
import com.zaltador.oauth.activity.SignInActivity;
import com.zaltador.oauth.activity.ThirdPartyAuthActivity;
import com.zaltador.oauth.activity.editUserinfo.UserFaceActivity;
import com.zaltador.oauth.activity.userinfo.LogoutClickListener;
import com.zaltador.oauth.activity.userinfo.UserDetailInfo;
import com.zaltador.oauth.activity.userinfo.UserInfoActivity;
import com.zaltador.oauth.components.wheelview.WheelView;
import com.zaltador.oauth.util.SDCardFileUtil;
import com.zaltador.oauth.util.SharePrefHelper;
import com.zaltador.oauth.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, each through the module's own screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** What AccountManager.startBindAccount starts (with request code 1). */
	private static OAuthActivity startBindAccount() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OAuthActivity.class);
		intent.putExtra("extra", "Auth_Bus_Api");
		intent.putExtra("extra_area", "广州");
		// setup() runs create, start and resume, so the form's views exist before the test types
		// into them.
		return Robolectric.buildActivity(OAuthActivity.class, intent).setup().get();
	}

	/**
	 * Resolves the id from the resource name through Util.getIdByReflection, so the module's views
	 * are reached without its R class.
	 */
	private static View view(Activity act, String id) {
		return act.findViewById(Util.getIdByReflection(act, "id", id));
	}

	private static void type(Activity act, String id, String text) {
		((EditText) view(act, id)).setText(text);
	}

	/**
	 * Polls every 20 ms for up to 20 seconds. Each round advances the main looper by 20 ms so
	 * posted callbacks and toasts run, then sleeps so other threads can progress. On timeout the
	 * failure message carries the latest toast, which shows a refusal if one was toasted.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/**
	 * Returns once OAuthActivity finishes. A refused sign-in keeps the screen open (see the first
	 * test), so waitFor then times out.
	 */
	private static OAuthActivity signIn(String email, String pwd) throws InterruptedException {
		OAuthActivity act = startBindAccount();
		type(act, "et_account", email);
		type(act, "et_pwd", pwd);
		view(act, "btn_login").performClick();
		waitFor(() -> act.isFinishing());
		return act;
	}

	/**
	 * Defaults to null, so a key never written reads as null; the tests read sessionId, userId,
	 * accountType and nickName this way.
	 */
	private static String pref(String key) {
		return SharePrefHelper.getInstance(RuntimeEnvironment.getApplication()).readData(key, null);
	}

	/**
	 * Gives null when the view holds no drawable or one that is not a BitmapDrawable, so waits can
	 * poll until an image arrives.
	 */
	private static Bitmap shown(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void signInReturnsTheSessionAndNick() throws Exception {
		OAuthActivity refused = startBindAccount();
		type(refused, "et_account", "demo@takeout.example");
		type(refused, "et_pwd", "wrong-password");
		view(refused, "btn_login").performClick();
		// A wrong password is detected through its toast, because the refused screen never
		// finishes.
		waitFor(() -> "密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refused.isFinishing());

		OAuthActivity act = signIn("demo@takeout.example", "demo123");
		ShadowActivity shadow = shadowOf(act);
		// Code 2 is the success result; it carries the stored sessionId as "extra" and the nick as
		// "extra_nick".
		assertEquals(2, shadow.getResultCode());
		assertEquals(pref("sessionId"), shadow.getResultIntent().getStringExtra("extra"));
		assertNotNull(pref("sessionId"));
		assertEquals("小明", shadow.getResultIntent().getStringExtra("extra_nick"));
		// isBang reports the account as bound once signed in; the logout tests check that it turns
		// false.
		assertTrue(PublishService.isBang(act));
	}

	@Test
	public void registerSignsInAndCompletesTheProfile() throws Exception {
		OAuthActivity oauth = startBindAccount();
		view(oauth, "btn_sign").performClick();
		Intent signInIntent = shadowOf(oauth).getNextStartedActivity();
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, signInIntent).setup().get();
		// The nanoTime suffix keeps the email and nick new on each run, since an existing
		// account's email is refused (see the refused-registration test).
		long n = System.nanoTime() % 100000;
		type(signIn, "et_account", "new" + n + "@takeout.example");
		type(signIn, "et_pwd", "s&cr=t+1%"); // characters the form encodes
		type(signIn, "et_nick_name", "新人" + n);
		view(signIn, "agreement_check").performClick();
		view(signIn, "btn_next").performClick();
		// Peeking leaves the started intent queued, so getNextStartedActivity can still take it on
		// the next line.
		waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
		Intent faceIntent = shadowOf(signIn).getNextStartedActivity();
		// userId is read right after sign-up stored it, for the profile lookup at the end.
		String userId = pref("userId");

		UserFaceActivity face = Robolectric.buildActivity(UserFaceActivity.class, faceIntent).setup().get();
		// The location opens as 广东省-广州市, the province and city that the name 广州 resolves to
		// (compare the CityDao test).
		assertEquals("广东省-广州市", ((TextView) view(face, "location_edit")).getText().toString());
		// area: the wheel opens at the first province; turn it to 江苏省, then to its second city
		view(face, "location_setting").performClick();
		// The wheels live in the dialog, not in the activity's layout, so they are found through
		// the dialog with the ids resolved by name.
		AlertDialog areaDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((WheelView) areaDialog.findViewById(Util.getIdByReflection(face, "id", "wheelViewProvince"))).scroll(5, 0);
		((WheelView) areaDialog.findViewById(Util.getIdByReflection(face, "id", "wheelViewCity"))).scroll(1, 0);
		areaDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the dialog's click handling, so the location text is updated before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("江苏省-苏州市", ((TextView) view(face, "location_edit")).getText().toString());
		// Choosing female is what makes getGender return "0" below.
		view(face, "femaleText").performClick();
		// face: a photo from the gallery
		view(face, "face_setting").performClick();
		// In the face menu, item 0 is the camera, item 1 the gallery and item 2 the presets, as
		// the other tests use them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(face).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A 400 by 300 PNG in the cache dir is returned as the gallery's pick through a file URI.
		File photo = new File(face.getCacheDir(), "photo.png");
		try (OutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(face).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ImageView faceView = (ImageView) view(face, "img_user_face");
		// The longer side is scaled to 166, here the width of 400 by 300. Waiting on that size,
		// not on any bitmap, ensures the processed photo is the one shown.
		waitFor(() -> shown(faceView) != null && shown(faceView).getWidth() == 166);
		view(face, "btn_finish").performClick();
		waitFor(() -> face.isFinishing());
		// Code 10 means the profile was saved; it is passed up through SignInActivity to
		// OAuthActivity below.
		assertEquals(10, shadowOf(face).getResultCode());

		// The server's copy of the profile shows gender "0" from femaleText and area 602 for
		// 江苏省-苏州市, matching the pattern in which 广州市 of 广东省 (5) is 501. The face URL begins with
		// "u" and the user id.
		UserDetailInfo info = PublishService.getUserInfo(face, userId);
		assertEquals("0", info.getGender());
		assertEquals("602", info.getAreaid());
		assertTrue(info.getFaceUrl().startsWith("u" + userId));

		// Replayed by hand: SignInActivity passes the face screen's 10 on, and OAuthActivity turns
		// 10 into its success code 2 with the new nick.
		shadowOf(signIn).receiveResult(faceIntent, 10, null);
		assertEquals(10, shadowOf(signIn).getResultCode());
		shadowOf(oauth).receiveResult(signInIntent, 10, null);
		assertEquals(2, shadowOf(oauth).getResultCode());
		assertEquals("新人" + n, shadowOf(oauth).getResultIntent().getStringExtra("extra_nick"));

		// the my tab shows the new user's city
		MainActivity main = Host.startIn("北京", 1);
		main.findViewById(R.id.button3).performClick();
		// The tab's content is a child activity, reached through the LocalActivityManager.
		Activity my = main.getLocalActivityManager().getCurrentActivity();
		TextView name = (TextView) my.findViewById(R.id.takeout_my_main_layout_user_name);
		Host.waitFor(() -> ("新人" + n).contentEquals(name.getText()));
		assertEquals("苏州市", ((TextView) my.findViewById(R.id.takeout_my_main_layout_city)).getText().toString());
	}

	@Test
	public void refusedRegistrationAndProfileSaveAreToldAndTheScreensStay() throws Exception {
		// This email belongs to the account that signs in in the first test, so registration is
		// refused with code 12 and no next screen starts.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class).putExtra("extra", "Auth_Bus_Api");
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
		type(signIn, "et_account", "demo@takeout.example");
		type(signIn, "et_pwd", "secret1");
		type(signIn, "et_nick_name", "重名者");
		view(signIn, "agreement_check").performClick();
		view(signIn, "btn_next").performClick();
		waitFor(() -> App.getErrMsgByCode(12).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(signIn).getNextStartedActivity());
		assertFalse(signIn.isFinishing());

		// no session: the server refuses the profile
		UserFaceActivity face = Robolectric.buildActivity(UserFaceActivity.class).setup().get();
		view(face, "btn_finish").performClick();
		// App.getErrMsgByCode gives the text that is toasted, so the check follows the message
		// table rather than fixed wording.
		waitFor(() -> App.getErrMsgByCode(6).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(face.isFinishing());
	}

	@Test
	public void presetFaceIsDownloadedAndShown() throws Exception {
		startBindAccount();
		UserFaceActivity face = Robolectric.buildActivity(UserFaceActivity.class).setup().get();
		view(face, "face_setting").performClick();
		// The first preset is downloaded to UserFace/Big/face1.png under the app's SD card path;
		// waiting for a non-empty file ensures the grid can use it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		File saved = new File(SDCardFileUtil.getAppSdCardPath() + "UserFace/Big/face1.png");
		waitFor(() -> saved.exists() && saved.length() > 0);
		android.widget.GridView grid = (android.widget.GridView) ShadowDialog.getLatestDialog()
				.findViewById(Util.getIdByReflection(face, "id", "gridView"));
		grid.performItemClick(null, 0, 0);
		// A preset is shown at its own width of 48, not scaled to 166 like picked photos.
		assertEquals(48, shown((ImageView) view(face, "img_user_face")).getWidth());
	}

	/** The media store, which turns the camera's file URI into its own (here: the same file). */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Wraps arg as a file URI under EXTRA_STREAM, so the path the camera was told to write
			// comes back unchanged.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void cameraPhotoBecomesTheFace() throws Exception {
		// Registering under MediaStore.AUTHORITY routes the screen's media store calls to
		// MediaStoreStandIn.
		Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
		UserFaceActivity face = Robolectric.buildActivity(UserFaceActivity.class).setup().get();
		view(face, "face_setting").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(face).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written to the path the capture intent asked for, then RESULT_OK comes back
		// with no data, as happens when EXTRA_OUTPUT is given.
		try (OutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(face).receiveResult(camera, Activity.RESULT_OK, null);
		ImageView faceView = (ImageView) view(face, "img_user_face");
		// A 300 by 500 photo has its longer side, the height, scaled to 166.
		waitFor(() -> shown(faceView) != null && shown(faceView).getHeight() == 166);
		// a photo of the face's size is shown as it is
		Bitmap first = shown(faceView);
		try (OutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(166, 166, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(face).receiveResult(camera, Activity.RESULT_OK, null);
		// Passes once a bitmap other than the first is shown and it has not been recycled.
		waitFor(() -> shown(faceView) != first && !shown(faceView).isRecycled());
	}

	@Test
	public void thirdPartySignInTakesTheSessionFromTheCallback() throws Exception {
		OAuthActivity oauth = startBindAccount();
		view(oauth, "btn_bang_qq").performClick();
		Intent intent = shadowOf(oauth).getNextStartedActivity();
		ThirdPartyAuthActivity act = Robolectric.buildActivity(ThirdPartyAuthActivity.class, intent).setup().get();
		// The WebView is reached by position, the first child of layout_content's first child, so
		// it depends on that nesting.
		ViewGroup root = (ViewGroup) ((ViewGroup) view(act, "layout_content")).getChildAt(0);
		WebView web = (WebView) root.getChildAt(0);
		String page = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://passport.example/login.php?from=qq", page);
		// the user signs in on the page, which sends the browser to the callback URL
		HttpURLConnection conn = (HttpURLConnection) new URL(page).openConnection();
		conn.setInstanceFollowRedirects(false);
		conn.setDoOutput(true);
		conn.getOutputStream().write("email=test@takeout.example&password=test123".getBytes("UTF-8"));
		// a token that holds the letters of the session key
		String callback = conn.getHeaderField("Location").replace("access_token=", "access_token=sid");
		// True means the client took over the callback URL instead of letting the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		waitFor(() -> act.isFinishing());
		// Code 4 marks a third-party sign-in; accountType is stored as qq, and OAuthActivity turns
		// 4 into code 2 with that account's nick.
		assertEquals(4, shadowOf(act).getResultCode());
		assertEquals("qq", pref("accountType"));

		shadowOf(oauth).receiveResult(intent, 4, null);
		assertEquals(2, shadowOf(oauth).getResultCode());
		assertEquals("小红", shadowOf(oauth).getResultIntent().getStringExtra("extra_nick"));
	}

	@Test
	public void userInfoShowsTheProfileAndLogsOut() throws Exception {
		// Storing a user id and token directly makes the screen load a profile without going
		// through the form.
		PublishService.saveUserId(RuntimeEnvironment.getApplication(), "10001");
		PublishService.saveAccessToken(RuntimeEnvironment.getApplication(), "token");
		UserInfoActivity act = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		waitFor(() -> "小明".contentEquals(((TextView) view(act, "tv_user_name")).getText()));
		assertEquals("北京-北京", ((TextView) view(act, "tv_city")).getText().toString());
		assertEquals("爱吃外卖", ((TextView) view(act, "tv_sign_text")).getText().toString());
		ImageView faceView = (ImageView) view(act, "iv_user_face");
		// The profile's face is downloaded as demo.jpg into UserFace/Big and shown at width 48.
		waitFor(() -> shown(faceView) != null && shown(faceView).getWidth() == 48);
		assertTrue(new File(SDCardFileUtil.getAppSdCardPath() + "UserFace/Big/demo.jpg").exists());

		// A one-element array lets the anonymous listener record the call, since captured locals
		// must be effectively final.
		final boolean[] told = new boolean[1];
		act.logoutClickListener = new LogoutClickListener() {
			@Override
			public void logoutButtonClick() {
				told[0] = true;
			}
		};
		view(act, "cancellation").performClick();
		// Confirming the dialog and idling the looper runs the logout, the listener and the
		// finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(told[0]);
		assertTrue(act.isFinishing());
		// signed out, the nick name kept for the next sign-in
		waitFor(() -> !PublishService.isBang(act) && "小明".equals(pref("nickName")));
	}

	@Test
	public void sessionIdIsRenewedUntilLogout() throws Exception {
		// Signs in, then renews the session: the new id must differ from the first and replace the
		// stored sessionId.
		Activity act = signIn("test@takeout.example", "test123");
		String first = pref("sessionId");
		String sid = PublishService.getNewSessionId(act, "Auth_Bus_Api");
		assertNotNull(sid);
		assertNotEquals(first, sid);
		assertEquals(sid, pref("sessionId"));

		// After doLogout the account is no longer bound and getNewSessionId gives null.
		PublishService.doLogout(act);
		assertFalse(PublishService.isBang(act));
		assertNull(PublishService.getNewSessionId(act, "Auth_Bus_Api"));
	}
}
