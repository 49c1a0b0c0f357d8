/*
 * Keeps one process-wide manager that authorizes a Weibo account through TAuthActivity, posts a
 * status with an optional image, follows a user and looks up nicknames. Credentials live in the
 * "sns_sina" preferences file. authComplete writes access_token, uid and expires_in there, and
 * isAuth rebuilds the shared Weibo token from them when it has none and clears the file when the
 * session is invalid. A share made before sign-in is held in mStatus, mSharePic and mIsFollow, and
 * authComplete replays it. Posting and following run through AsyncWeiboRunner with listener
 * classes; isFollow and getBindedAccount block the calling thread.
 */
package cn.zaltador.api.sina;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.zaltador.api.exp.CBSnsException;
import cn.zaltador.api.qzone.TAuthActivity;
import cn.zaltador.api.sina.net.AccessToken;
import cn.zaltador.api.sina.net.AsyncWeiboRunner;
import cn.zaltador.api.sina.net.Weibo;
import cn.zaltador.api.sina.net.WeiboException;
import cn.zaltador.api.sina.net.WeiboParameters;
import cn.zaltador.api.sns.CBSnsService;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaManager {
	private static final String TAG = SinaManager.class.getSimpleName();
	private final static boolean DEBUG = false;
	private final static String DEFAULT_NICK = "获取失败";
	private static SinaManager sInstance;
	/**
	 * Set by authAndShare and returned by getSigningIn; clearInstance leaves it unchanged.
	 */
	private static SinaManager sSigningIn;
	private Weibo mWeibo;
	private Context mContext;
	private boolean mIsPublishStatus;
	private boolean mIsFollow;
	private String mStatus;
	private Bitmap mSharePic;
	private SharedPreferences mSharedPreferences;
	private CBSnsService.DataSendCallbackListener mDataSendCallbackListener;
	private String mSinaConsumerKey;

	private String mSinaConsumerSecret;
	
	/**
	 * Each call replaces the listener, so only the latest caller's listener gets instance
	 * callbacks, while the context from the first call stays in use.
	 */
	public synchronized static SinaManager getInstance(Context context, CBSnsService.DataSendCallbackListener dataSendCallbackListener) {
		if (sInstance == null)
			sInstance = new SinaManager(context, dataSendCallbackListener);
		sInstance.mDataSendCallbackListener = dataSendCallbackListener;
		return sInstance;
	}

	/** The manager that started the sign-in page last: TAuthActivity hands it the result. */
	public static SinaManager getSigningIn() {
		return sSigningIn;
	}

	private SinaManager(Context context,
			CBSnsService.DataSendCallbackListener dataSendCallbackListener) {
		this.mContext = context;
		this.mDataSendCallbackListener = dataSendCallbackListener;
		mWeibo = Weibo.getInstance();
		mSharedPreferences = mContext.getSharedPreferences("sns_sina", Context.MODE_PRIVATE);
		mWeibo.setupConsumerConfig(mSinaConsumerKey + "", mSinaConsumerSecret);
	}

	public void authAndShare(boolean IS_PUBLISH_STATUS) {
		this.mIsPublishStatus = IS_PUBLISH_STATUS;
		// Recorded before the sign-in page starts so the page can find this manager through
		// getSigningIn.
		sSigningIn = this;
		Intent intent = new Intent(mContext, TAuthActivity.class);
		mContext.startActivity(intent);
	}

	public void followUser() {
		// Follows the uid read from the manifest. It needs mWeibo to hold a token already, from
		// isAuth or authComplete, because getAccessToken() is dereferenced.
		String url = Weibo.SERVER + "friendships/create.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("access_token", mWeibo.getAccessToken().getToken());
		bundle.add("uid", getUidFromManifest());
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(mWeibo);
		weiboRunner.request(mContext, url, bundle, "POST",
				new AsynRequestFollowListener());
	}

	public void followUser(String uid) {
		String url = Weibo.SERVER + "friendships/create.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("access_token", mWeibo.getAccessToken().getToken());
		bundle.add("uid", uid);
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(mWeibo);
		weiboRunner.request(mContext, url, bundle, "POST",
				new AsynRequestFollowListener());
	}

	/**
	 * @param uid
	 *            要查看的关系用户的Id
	 * @return true or false
	 */
	public boolean isFollow(String uid) {
		// Blocks the calling thread, with a second request when the nickname is not cached. Any
		// failure returns false, so false does not mean "not following". isAuth loads the stored
		// token when mWeibo has none yet.
		if (!isAuth())
			return false;
		String url = Weibo.SERVER + "friendships/show.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("access_token", mWeibo.getAccessToken().getToken());
		String userName;
		if (isAcquiredName())
			userName = getNickFromLocal();
		else
			userName = getBindedAccount();
		// 获取失败，不进行下面的get动作
		if (DEFAULT_NICK.equals(userName))
			return false;
		bundle.add("source_screen_name", userName);
		bundle.add("target_id", uid);
		try {
			String result = mWeibo.request(mContext, url, bundle, "GET",
					mWeibo.getAccessToken());
			JSONObject obj = new JSONObject(result);
			// Reads source.following from the response; a missing key throws JSONException and
			// ends in false.
			return obj.getJSONObject("source").getBoolean("following");
		} catch (WeiboException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 从 <meta-data android:name="sina_official_uid"/> 中取 uid。
	 * 
	 * @return 取不到包信息时返回 0
	 */
	private String getUidFromManifest() {
		String uid = "0";
		try {
			ApplicationInfo ai = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// The meta-data value is cast to Integer, so it must be declared as a number; a lookup
			// failure keeps "0".
			uid = String.valueOf((Integer) ai.metaData.get("sina_official_uid"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return uid;
	}

	public void update(String content, Bitmap bitmap) {
		// isAuth loads the stored token when mWeibo has none yet (after a restart).
		isAuth();
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("access_token", mWeibo.getAccessToken().getToken());
		bundle.add("status", content);
		String url;
		// A null bitmap posts text only through update.json; otherwise upload.json is used and the
		// bitmap goes to the runner.
		if (bitmap == null) {
			url = Weibo.SERVER + "statuses/update.json";
		} else {
			url = Weibo.SERVER + "statuses/upload.json";
		}
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(mWeibo);
		weiboRunner.request(mContext, url, bundle, bitmap, "POST",
				new AsynRequestUpdateListener());
	}

	/**
	 * 是否已经验证通过。
	 */
	public boolean isAuth() {
		boolean isAuth = false;
		String uid = mSharedPreferences.getString("uid", null);
		// Null, empty or blank uid means not bound, and false is returned before any token is
		// loaded.
		boolean bindFlag = uid == null || "".equals(uid.trim()) ? false : true;
		if (!bindFlag) {
			return false;
		}
		if (mWeibo.getAccessToken() == null) {
			AccessToken accessToken = new AccessToken(
					mSharedPreferences.getString("access_token", null),
					mSinaConsumerSecret);
			// A missing expires_in defaults to "0".
			accessToken.setExpiresIn(mSharedPreferences.getString("expires_in",
					"0"));
			mWeibo.setAccessToken(accessToken);
		}
		if (!mWeibo.isSessionValid()) {
			// An invalid session wipes the whole "sns_sina" file, including the cached nickname,
			// and isAuth returns false.
			clearCertificate();
		} else {
			isAuth = true;
		}
		return isAuth;
	}

	public boolean isAcquiredName() {
		String userName = mSharedPreferences.getString("nick", null);
		return userName == null || "".equals(userName.trim()) ? false : true;
	}

	public String getNickFromLocal() {
		return mSharedPreferences.getString("nick", DEFAULT_NICK);
	}

	public String getBindedAccount() {
		String userName;
		if (isAuth()) {
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("access_token", mWeibo.getAccessToken().getToken());
			// Looks up the stored uid; the screen_name of the reply is cached under "nick" only
			// when the request and parsing succeed.
			bundle.add("uid", mSharedPreferences.getString("uid", ""));
			String url = Weibo.SERVER + "users/show.json";
			try {
				String result = mWeibo.request(mContext, url, bundle, "GET",
						mWeibo.getAccessToken());
				JSONObject jsonObject;
				jsonObject = new JSONObject(result);
				userName = jsonObject.get("screen_name").toString();
				// 缓存昵称
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString("nick", userName);
				editor.commit();
			} catch (WeiboException e) {
				userName = "获取失败";
				e.printStackTrace();
			} catch (JSONException e) {
				userName = "获取失败";
				e.printStackTrace();
			}
		} else {
			userName = "尚未绑定";
		}
		return userName;
	}

	/**
	 * 根据指定内容分享以及是否关注。
	 * 
	 * @param content
	 *            要分享的内容
	 * @param bitmap
	 *            位图
	 * @param isFollow
	 *            是否关注
	 */
	public void share2WeiboAndFollow(String content, Bitmap bitmap, boolean isFollow) {
		this.mStatus = content;
		this.mSharePic = bitmap;
		this.mIsFollow = isFollow;
		// Without authorization, the stored fields are replayed by authComplete after sign-in.
		// With it, both requests start at once, and their completion order is not fixed.
		if (!isAuth()) {
			authAndShare(true);
		} else {
			update(content, bitmap);
			if (isFollow) {
				followUser();
			}
		}
	}

	/**
	 * Only the preferences are cleared; the token already set on mWeibo stays, but the next isAuth
	 * returns false because uid is gone.
	 */
	public void clearCertificate() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	public void authComplete(Bundle values) {
		String access_token = values.getString("access_token");
		String uid = values.getString("uid");
		String expires_in = values.getString("expires_in");
		values.getString("refresh_token");
		AccessToken accessToken = new AccessToken(access_token,
				mSinaConsumerSecret);
		accessToken.setExpiresIn(expires_in);
		mWeibo.setAccessToken(accessToken);

		// Persisted before the replay below so that later isAuth calls find the uid and token.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("access_token", access_token);
		editor.putString("uid", uid);
		editor.putString("expires_in", expires_in);
		editor.commit();

		if (mIsPublishStatus) {
			update(mStatus, mSharePic);
		}
		// The follow replay depends only on mIsFollow, not on mIsPublishStatus.
		if (mIsFollow) {
			followUser();
		}
		if (CBSnsService.shareListener != null) {
			CBSnsService.shareListener.onDataSendFinished(CBSnsService.ACTION_TYPE.AUTH, CBSnsService.SHARE_TO.SINA);
		}
		if (mDataSendCallbackListener != null) {
			mDataSendCallbackListener.onDataSendFinished(CBSnsService.ACTION_TYPE.AUTH, CBSnsService.SHARE_TO.SINA);
		}
	}

	class AsynRequestFollowListener implements AsyncWeiboRunner.RequestListener {
		@Override
		public void onComplete(final String result) {
			// Follow results go only to the static shareListener; the instance listener is not
			// called.
			if (CBSnsService.shareListener != null) {
				CBSnsService.shareListener.onDataSendFinished(CBSnsService.ACTION_TYPE.FOLLOW, CBSnsService.SHARE_TO.SINA);
			}
		}

		@Override
		public void onIOException(IOException e) {
			e.printStackTrace();
			returnError(e.getMessage(), CBSnsService.ACTION_TYPE.FOLLOW, CBSnsService.SHARE_TO.SINA);
		}

		@Override
		public void onError(WeiboException e) {
			// A 400 status is reported as a finished follow; any other status is reported as a
			// failure.
			if (400 == e.getStatusCode()) {
				if (CBSnsService.shareListener != null) {
					CBSnsService.shareListener.onDataSendFinished(
							CBSnsService.ACTION_TYPE.FOLLOW, CBSnsService.SHARE_TO.SINA);
				}
			} else {
				returnError(e.getMessage(), CBSnsService.ACTION_TYPE.FOLLOW, CBSnsService.SHARE_TO.SINA);
				e.printStackTrace();
			}
		}
	}

	class AsynRequestUpdateListener implements AsyncWeiboRunner.RequestListener {
		@Override
		public void onComplete(final String result) {
			if (CBSnsService.shareListener != null) {
				CBSnsService.shareListener.onDataSendFinished(CBSnsService.ACTION_TYPE.UPDATE, CBSnsService.SHARE_TO.SINA);
			}
			if (mDataSendCallbackListener != null) {
				mDataSendCallbackListener.onDataSendFinished(CBSnsService.ACTION_TYPE.UPDATE, CBSnsService.SHARE_TO.SINA);
			}
		}

		@Override
		public void onIOException(IOException e) {
			e.printStackTrace();
			returnError(e.getMessage(), CBSnsService.ACTION_TYPE.UPDATE, CBSnsService.SHARE_TO.SINA);
		}

		@Override
		public void onError(WeiboException e) {
			returnError(e.getMessage(), CBSnsService.ACTION_TYPE.UPDATE, CBSnsService.SHARE_TO.SINA);
			e.printStackTrace();
		}
	}

	/**
	 * Reports a failed sign-in to both listeners as an AUTH failure.
	 */
	public void authFail(String errorMsg) {
		returnError(errorMsg, CBSnsService.ACTION_TYPE.AUTH, CBSnsService.SHARE_TO.SINA);
	}

	public void clearInstance() {
		// The next getInstance builds a new manager with the context it is given.
		sInstance = null;
	}

	private void returnError(String errMsg, CBSnsService.ACTION_TYPE actionType, CBSnsService.SHARE_TO to) {
		if (CBSnsService.shareListener != null) {
			CBSnsService.shareListener.onDataSendFailedWithException(new CBSnsException(errMsg), actionType, to);
		}
		if (mDataSendCallbackListener != null) {
			mDataSendCallbackListener.onDataSendFailedWithException(new CBSnsException(errMsg), actionType, to);
		}
	}
}
