/*
 * Holds the QQ Zone session in the private preferences file "sns_qzone" under the keys
 * access_token, openid, expires_at and nick. A share call first stores its content in fields.
 * Without a valid session, it records itself as sSigningIn and opens TAuthActivity, which reports
 * back through authComplete or authFail. authComplete saves the token and replays the stored
 * content through update or upload. Every result goes both to the global
 * CBSnsService.shareListener and to this instance's listener, tagged AUTH or UPDATE with QZONE or
 * QZONE_ALBUM.
 */
package cn.zaltador.api.qzone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.zaltador.api.exp.CBSnsException;
import cn.zaltador.api.exp.UnbindException;
import cn.zaltador.api.qzone.http.Callback;
import cn.zaltador.api.qzone.http.OpenApi;
import cn.zaltador.api.sns.CBSnsService;
import cn.zaltador.api.sns.CBSnsService.ACTION_TYPE;
import cn.zaltador.api.sns.CBSnsService.DataSendCallbackListener;
import cn.zaltador.api.sns.CBSnsService.SHARE_TO;

/**
 * QQ空间管理类。与其它平台的管理类一样是单例：登录由 TAuthActivity 完成，未授权时先保存要分享的内容，
 * authComplete 后再发送。
 */
public class QZoneManager {

	private static QZoneManager sInstance;
	/**
	 * Set by authAndShare and read through getSigningIn; it is not cleared here, so it keeps the
	 * last manager that started a sign-in.
	 */
	private static QZoneManager sSigningIn;
	private Context mContext;
	private SharedPreferences mSetting;
	private DataSendCallbackListener mDataSendCallbackListener;
	/**
	 * True makes authComplete send the stored content; false means the sign-in was only for
	 * authorisation.
	 */
	private boolean mIsPublishStatus;
	/**
	 * Chooses in authComplete between the album upload and the plain share.
	 */
	private boolean mShare2Album;
	private String mTitle;
	private String mUrl;
	private String mSummary;
	private String mComment;
	private String mImage;
	private String mAlbumId;
	private Bitmap mSharePic;
	private int mNeedFeed;

	private QZoneManager(Context context, DataSendCallbackListener listener) {
		mContext = context;
		mSetting = context.getSharedPreferences("sns_qzone", Context.MODE_PRIVATE);
		mDataSendCallbackListener = listener;
	}

	/**
	 * Only the first call's Context is kept; later calls only swap the listener, so the latest
	 * caller gets this instance's callbacks.
	 */
	public synchronized static QZoneManager getInstance(Context context, DataSendCallbackListener listener) {
		if (sInstance == null)
			sInstance = new QZoneManager(context, listener);
		sInstance.mDataSendCallbackListener = listener;
		return sInstance;
	}

	/** The manager that started the sign-in page last: TAuthActivity hands it the result. */
	static QZoneManager getSigningIn() {
		return sSigningIn;
	}

	public void clearInstance() {
		// Only the static reference goes; the saved session stays in preferences and a new
		// instance reads it.
		sInstance = null;
	}

	public boolean isAuth() {
		// A missing expires_at reads as 0, so a session with no stored expiry counts as not
		// authorised.
		return mSetting.getString("openid", null) != null
				&& System.currentTimeMillis() < mSetting.getLong("expires_at", 0);
	}

	// 清除认证信息和缓存的昵称
	public void clearCertificate() {
		// This also removes the cached nick, so isAuth and isAcquiredName both turn false.
		mSetting.edit().clear().commit();
	}

	public void authAndShare(boolean isShare) {
		mIsPublishStatus = isShare;
		// Recorded before starting the activity so the sign-in page can find this manager.
		sSigningIn = this;
		mContext.startActivity(new Intent(mContext, TAuthActivity.class));
	}

	public void share2QZone(String title, String url, String summary, String comment, String image) {
		// The content is stored before the session check so authComplete can replay it after
		// sign-in.
		mTitle = title;
		mUrl = url;
		mSummary = summary;
		mComment = comment;
		mImage = image;
		mShare2Album = false;
		if (!isAuth()) {
			authAndShare(true);
		} else {
			update(title, url, summary, comment, image);
		}
	}

	public void share2QZoneAlbum(String photodesc, String title, String albumid, Bitmap image, int needfeed) {
		mComment = photodesc;
		mTitle = title;
		mAlbumId = albumid;
		mSharePic = image;
		mNeedFeed = needfeed;
		mShare2Album = true;
		if (!isAuth()) {
			authAndShare(true);
		} else {
			upload(photodesc, title, albumid, image, needfeed);
		}
	}

	public void update(String title, String url, String summary, String comment, String image) {
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("url", url);
		params.putString("summary", summary);
		params.putString("comment", comment);
		params.putString("images", image);
		// The token and openid are read at call time, so a session saved by authComplete is used
		// at once.
		OpenApi.addShare(mContext, mSetting.getString("access_token", null), mSetting.getString("openid", null),
				params, new SendCallback(SHARE_TO.QZONE));
	}

	public void upload(String photodesc, String title, String albumid, Bitmap image, int needfeed) {
		Bundle params = new Bundle();
		params.putString("photodesc", photodesc);
		params.putString("title", title);
		params.putString("albumid", albumid);
		params.putInt("needfeed", needfeed);
		// The Bitmap goes separately from the text parameters; needfeed is the only int parameter.
		OpenApi.uploadPic(mContext, mSetting.getString("access_token", null), mSetting.getString("openid", null),
				params, image, new SendCallback(SHARE_TO.QZONE_ALBUM));
	}

	/**
	 * 取绑定帐号的信息，结果（UserInfo）交给 callback。
	 */
	public void getBindedAccount(Callback callback) throws UnbindException {
		// Fails before any network call, so the callback never runs for an unbound account.
		if (!isAuth())
			throw new UnbindException();
		OpenApi.getUserInfo(mContext, mSetting.getString("access_token", null), mSetting.getString("openid", null),
				callback);
	}

	public boolean isAcquiredName() {
		String nick = mSetting.getString("nick", null);
		// A nick of only whitespace counts as not acquired.
		return !(nick == null || nick.trim().length() == 0);
	}

	public String getNickFromLocal() {
		// The default is the display text for a nick that could not be fetched.
		return mSetting.getString("nick", "获取失败");
	}

	public void saveNickName(String nick) {
		mSetting.edit().putString("nick", nick).commit();
	}

	public void authComplete(Bundle values) {
		// expires_in is in seconds: "3600" stores now plus 3,600,000 ms. A missing or non-numeric
		// value throws NumberFormatException before anything is saved.
		long expiresIn = Long.parseLong(values.getString("expires_in"));
		Editor editor = mSetting.edit();
		editor.putString("access_token", values.getString("access_token"));
		editor.putString("openid", values.getString("openid"));
		editor.putLong("expires_at", System.currentTimeMillis() + expiresIn * 1000);
		editor.commit();

		// The album case is tested first because both share methods set mIsPublishStatus.
		if (mIsPublishStatus && mShare2Album) {
			upload(mComment, mTitle, mAlbumId, mSharePic, mNeedFeed);
		} else if (mIsPublishStatus) {
			update(mTitle, mUrl, mSummary, mComment, mImage);
		}
		// AUTH success is reported after the stored content has been passed to OpenApi, not after
		// it has been sent.
		if (CBSnsService.shareListener != null) {
			CBSnsService.shareListener.onDataSendFinished(ACTION_TYPE.AUTH, SHARE_TO.QZONE);
		}
		if (mDataSendCallbackListener != null) {
			mDataSendCallbackListener.onDataSendFinished(ACTION_TYPE.AUTH, SHARE_TO.QZONE);
		}
	}

	public void authFail(String msg) {
		returnError(msg, ACTION_TYPE.AUTH, SHARE_TO.QZONE);
	}

	/**
	 * Remembers which target the request was for, so the share and the album upload report
	 * separately.
	 */
	private class SendCallback implements Callback {
		private final SHARE_TO mTo;

		SendCallback(SHARE_TO to) {
			mTo = to;
		}

		@Override
		public void onSuccess(Object obj) {
			if (CBSnsService.shareListener != null) {
				CBSnsService.shareListener.onDataSendFinished(ACTION_TYPE.UPDATE, mTo);
			}
			if (mDataSendCallbackListener != null) {
				mDataSendCallbackListener.onDataSendFinished(ACTION_TYPE.UPDATE, mTo);
			}
		}

		@Override
		public void onFail(int code, String msg) {
			returnError(msg, ACTION_TYPE.UPDATE, mTo);
		}
	}

	/**
	 * Each listener gets its own CBSnsException carrying the same message.
	 */
	private void returnError(String msg, ACTION_TYPE type, SHARE_TO shareTo) {
		if (CBSnsService.shareListener != null) {
			CBSnsService.shareListener.onDataSendFailedWithException(new CBSnsException(msg), type, shareTo);
		}
		if (mDataSendCallbackListener != null) {
			mDataSendCallbackListener.onDataSendFailedWithException(new CBSnsException(msg), type, shareTo);
		}
	}
}
