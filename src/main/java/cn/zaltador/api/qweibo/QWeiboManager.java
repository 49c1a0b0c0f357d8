/*
 * Signs in to a microblog service and posts text or text with a picture. A process-wide instance
 * keeps the app context, an OAuth token object filled from TokenStore, and a preferences file
 * holding the user's nickname. When no token is stored, share2WeiboAndFollow records the pending
 * text and opens TAuthActivity; authComplete or authFail later carry the result back. Posting runs
 * in an AsyncTask that reloads the token and calls T_API, then reports success or failure to both
 * the static shareListener and this instance's listener.
 */
package cn.zaltador.api.qweibo;

import static cn.zaltador.api.sns.CBSnsService.shareListener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;

import cn.zaltador.api.exp.CBSnsException;
import cn.zaltador.api.qweibo.apis.RequestAPI;
import cn.zaltador.api.qweibo.apis.T_API;
import cn.zaltador.api.qweibo.beans.OAuth;
import cn.zaltador.api.qweibo.beans.QParameter;
import cn.zaltador.api.qweibo.utils.Configuration;
import cn.zaltador.api.qweibo.utils.OAuthClient;
import cn.zaltador.api.qweibo.utils.TokenStore;
import cn.zaltador.api.qweibo.utils.Utils;
import cn.zaltador.api.qzone.TAuthActivity;
import cn.zaltador.api.sns.CBSnsService;
import cn.zaltador.api.sns.CBSnsService.ACTION_TYPE;
import cn.zaltador.api.sns.CBSnsService.DataSendCallbackListener;
import cn.zaltador.api.sns.CBSnsService.SHARE_TO;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *@about:腾讯微博管理类
 */
public class QWeiboManager
{
	private static QWeiboManager sInstance;
	/**
	 * Set by authAndShare; clearInstance does not reset it.
	 */
	private static QWeiboManager sSigningIn;
	private final static String TAG = QWeiboManager.class.getSimpleName();
	private final static boolean DEBUG = false;
	private Context mContext;
	private OAuthClient mAuthClient;
	/**
	 * When true, authComplete posts mStatus right after storing the token; every authAndShare call
	 * overwrites it.
	 */
	private boolean mIsPublishStatus;
	/**
	 * This flag and mSharePic are read by the task when it runs, so a second update or upload
	 * before then changes what the first one sends.
	 */
	private boolean mIsSharePic;
	private Bitmap mSharePic;
	private SharedPreferences mSetting;
	private DataSendCallbackListener mDataSendCallbackListener;
	private String mStatus;
	private OAuth mOauth;
	private boolean mIsFollow = false;

	private QWeiboManager(Context context, DataSendCallbackListener listener)
	{
		mContext = context;
		mOauth = new OAuth();
		mAuthClient = new OAuthClient();
		mSetting = context.getSharedPreferences("sns_qweibo", Context.MODE_PRIVATE);
		mDataSendCallbackListener = listener;

		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		// Runs on each construction and overwrites the shared Configuration.wifiIp with the
		// current Wi-Fi address.
		Configuration.wifiIp = Utils.intToIp(ipAddress);
	}

	public synchronized static QWeiboManager getInstance(Context context, DataSendCallbackListener listener)
	{
		if (sInstance == null)
		{
			sInstance = new QWeiboManager(context, listener);
		}
		// Every call replaces the listener, but the context stays the one from the first call
		// until clearInstance.
		sInstance.mDataSendCallbackListener = listener;
		return sInstance;
	}

	/** The manager that started the sign-in page last: TAuthActivity hands it the result. */
	public static QWeiboManager getSigningIn()
	{
		return sSigningIn;
	}

	// 清除认证信息
	public void clearCertificate()
	{
		TokenStore.clear(mContext);
	}

	// 授权以及分享
	public void authAndShare(boolean isShare)
	{
		mIsPublishStatus = isShare;
		// Recorded before launching so the sign-in screen's result can reach this manager.
		sSigningIn = this;
		Intent intent = new Intent(mContext, TAuthActivity.class);
		mContext.startActivity(intent);
	}

	public boolean isAuth()
	{
		boolean isAuth = true;
		// Slots 0 to 3 hold token, secret, verifier and consumer key; only token and secret must
		// be non-null, and on success all four are loaded into mOauth as a side effect.
		String[] oauth_token_array = TokenStore.fetch(mContext);
		String oauth_token = oauth_token_array[0];
		String oauth_token_secret = oauth_token_array[1];
		String oauth_token_ver = oauth_token_array[2];
		String oauth_consumer_key = oauth_token_array[3];
		if (oauth_token != null && oauth_token_secret != null)
		{
			mOauth.setOauth_token(oauth_token);
			mOauth.setOauth_token_secret(oauth_token_secret);
			mOauth.setOauth_verifier(oauth_token_ver);
			mOauth.setOauth_consumer_key(oauth_consumer_key);
		}
		else
		{
			isAuth = false;
		}
		return isAuth;
	}

	/**
	 * @about 关注某用户
	 */
	public void followUser(String uId, String uName)
	{
	}

	/**
	 * @about 分享文字
	 */
	public void update(String text)
	{
		mSharePic = null;
		mIsSharePic = false;
		new UpdateAsynTask().execute(text);
	}

	/**
	 * @about 分享文字+图片
	 */
	public void upload(String text, Bitmap image)
	{
		mSharePic = image;
		mIsSharePic = true;
		new UpdateAsynTask().execute(text);
	}

	public boolean isAcquiredName()
	{
		String nick = mSetting.getString("nick", null);
		// A blank or whitespace-only name counts as not acquired.
		return !(nick == null || nick.trim().length() == 0);
	}

	public String getNickFromLocal()
	{
		// Falls back to the same text getBindedAccount returns when its lookup fails.
		return mSetting.getString("nick", "获取失败");
	}

	public void saveNickName(String nick)
	{
		Editor settingEditor = mSetting.edit();
		settingEditor.putString("nick", nick);
		settingEditor.commit();
	}

	public String getBindedAccount()
	{
		// Runs the request on the calling thread and returns the nick (also cached), a failure
		// text on any exception, or a not-bound text when no token is stored.
		String nickName;
		if (isAuth())
		{
			RequestAPI apiRequest = new RequestAPI();
			String uri = "http://open.t.qq.com/api/user/info";
			try
			{
				List<QParameter> params = new ArrayList<QParameter>();
				params.add(new QParameter("format", "json"));
				String retString = apiRequest.getResource(uri, params, mOauth);
				// The data member is read as text and parsed a second time to reach its nick
				// field.
				nickName = new JSONObject(retString).getString("data");
				nickName = new JSONObject(nickName).getString("nick");
				Editor settingEditor = mSetting.edit();
				settingEditor.putString("nick", nickName);
				settingEditor.commit();

			}
			catch (Exception e)
			{
				e.printStackTrace();
				nickName = "获取失败";
			}
		}
		else
		{
			nickName = "尚未绑定";
		}
		return nickName;
	}

	public void share2WeiboAndFollow(String status, boolean isFollow)
	{
		mStatus = status;
		mIsFollow = isFollow;
		// Without a token, sign-in is started with share set, so authComplete posts mStatus
		// afterwards; otherwise the text is posted at once.
		if (!isAuth())
		{
			authAndShare(true);
		}
		else
		{
			update(status);
			if (mIsFollow)
			{
				followUser("", "");
			}
		}
	}

	private boolean getTokenAndStore(OAuth oauth)
	{
		try
		{
			// If the exchange throws, the passed-in object is checked unchanged.
			oauth = mAuthClient.accessToken(oauth);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// A status of 2 is treated as failure; any other status stores the token.
		if (oauth.getStatus() == 2)
		{
			System.out.println("Get Access Token failed!");
			return false;
		}
		else
		{
			TokenStore.store(mContext, oauth);
			return true;
		}
	}

	private class UpdateAsynTask extends AsyncTask<String, Void, String>
	{
		private int errorCode = 0;
		private String msg = "";

		@Override
		protected String doInBackground(String... params)
		{
			// isAuth loads the stored token into mOauth, which is empty after a restart.
			isAuth();
			T_API tapi = new T_API();
			String result = null;
			try
			{
				if (!mIsSharePic)
				{
					// On an exception result stays null and msg keeps the exception's message for
					// onPostExecute to report.
					result = tapi.add(mContext, mOauth, params[0]);
				}
				else
				{
					result = tapi.addWithPic(mContext, mOauth, params[0], mSharePic);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				msg = e.getMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Only a reply equal to "OK" in any letter case counts as success; any other reply is
			// reported with an empty message unless an exception set one.
			if (result != null && "OK".equalsIgnoreCase(result))
			{
				if (shareListener != null)
				{
					shareListener.onDataSendFinished(CBSnsService.ACTION_TYPE.UPDATE,
							CBSnsService.SHARE_TO.QWEIBO);
				}

				if (mDataSendCallbackListener != null)
				{
					mDataSendCallbackListener.onDataSendFinished(CBSnsService.ACTION_TYPE.UPDATE,
							CBSnsService.SHARE_TO.QWEIBO);
				}
			}
			else
			{
				returnError(msg, CBSnsService.ACTION_TYPE.UPDATE,
						CBSnsService.SHARE_TO.QWEIBO);
			}
		}
	}

	public void authComplete(Bundle values)
	{
		String oauth_token = values.getString("oauth_token");
		String oauth_verifier = values.getString("oauth_verifier");
		String oauth_token_secret = values.getString("oauth_token_secrete");
		String oauth_consumer_key = values.getString("oauth_consumer_key");
		String nick = values.getString("nickname");
		// The nickname arrives URL-encoded and is decoded before saving.
		saveNickName(URLDecoder.decode(nick));
		mOauth.setOauth_token(oauth_token);
		mOauth.setOauth_verifier(oauth_verifier);
		mOauth.setOauth_token_secret(oauth_token_secret);
		mOauth.setOauth_consumer_key(oauth_consumer_key);
		// Stored before the pending post, whose task reloads mOauth from TokenStore.
		TokenStore.store(mContext, mOauth);

		if (mIsPublishStatus)
		{
			update(mStatus);
		}
		if (mIsFollow)
		{
			followUser("", "");
		}

		// Both listeners hear AUTH success whether or not a post was queued.
		if (shareListener != null)
		{
			shareListener.onDataSendFinished(CBSnsService.ACTION_TYPE.AUTH,
					CBSnsService.SHARE_TO.QWEIBO);
		}

		if (mDataSendCallbackListener != null)
		{
			mDataSendCallbackListener.onDataSendFinished(CBSnsService.ACTION_TYPE.AUTH,
					CBSnsService.SHARE_TO.QWEIBO);
		}
	}

	public void authFail(String msg)
	{
		returnError(msg, CBSnsService.ACTION_TYPE.AUTH,
				CBSnsService.SHARE_TO.QWEIBO);
	}

	public void clearInstance()
	{
		// The next getInstance builds a fresh manager with the new context and an empty mOauth
		// until isAuth reloads it.
		sInstance = null;
	}

	private void returnError(String msg, ACTION_TYPE type, SHARE_TO shareTo)
	{
		// Each listener gets its own exception object; the static listener is notified first.
		if (shareListener != null)
		{
			shareListener.onDataSendFailedWithException(new CBSnsException(msg), type,
					shareTo);
		}

		if (mDataSendCallbackListener != null)
		{
			mDataSendCallbackListener.onDataSendFailedWithException(
					new CBSnsException(msg), type, shareTo);
		}
	}
}
