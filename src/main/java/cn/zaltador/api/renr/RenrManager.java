/*
 * Wraps a Renren client so a caller can authorize an account, post a feed share or upload a bitmap
 * to an album, and look up the account's nickname. Each share method first stores its arguments in
 * fields. If the session is not valid, it starts authorization with the publish_share and
 * photo_upload permissions, and AuthCallback.onComplete replays the stored request. Network sends
 * run in AsyncTasks whose onPostExecute notifies both the static CBSnsService.shareListener and
 * this instance's callback listener; failures go through returnError. A looked-up nickname is
 * cached under "nick" in the "nick" preferences file.
 */
package cn.zaltador.api.renr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import cn.zaltador.api.exp.CBSnsException;
import cn.zaltador.api.renr.exp.RenrenAuthError;
import cn.zaltador.api.renr.exp.RenrenException;
import cn.zaltador.api.renr.photos.PhotoUploadRequestParam;
import cn.zaltador.api.renr.photos.PhotoUploadResponseBean;
import cn.zaltador.api.renr.share.ShareRequestParam;
import cn.zaltador.api.renr.share.ShareResponseBean;
import cn.zaltador.api.renr.users.UsersGetInfoRequestParam;
import cn.zaltador.api.renr.users.UsersGetInfoResponseBean;
import cn.zaltador.api.renr.view.RenrenAuthListener;
import cn.zaltador.api.sns.CBSnsService;

import java.io.ByteArrayOutputStream;

public class RenrManager {

	private static final String TAG = RenrManager.class.getSimpleName();
	private final static boolean DEBUG = false;
	private Renren mRenRen;
	private Context mContext;
	/**
	 * True when a completed authorization should replay the stored request; set by authAndShare.
	 */
	private boolean mIsPublishStatus;
	private String mType; // 用户分享的类型
	private String mComment; // 用户输入的内容
	private String mUrl; // 分享的网页链接地址
	private Bitmap mSharePic;
	private String mFileName;
	private long mAlbumId;
	/**
	 * Chooses which stored request AuthCallback replays: an album upload when true, a feed share
	 * when false.
	 */
	private boolean mShare2Album;
	private SharedPreferences mSettings;
	private CBSnsService.DataSendCallbackListener mDataSendCallbackListener;

	public RenrManager(Context context,
			CBSnsService.DataSendCallbackListener dataSendCallbackListener) {
		this.mContext = context;
		this.mDataSendCallbackListener = dataSendCallbackListener;
		mRenRen = new Renren(context);
		mSettings = context.getSharedPreferences("nick", Context.MODE_PRIVATE);
	}

	// 授权Renr并且分享到Renr
	public void authAndShare(boolean IS_PUBLISH_STATUS) {
		mIsPublishStatus = IS_PUBLISH_STATUS;
		// The context is cast to Activity, so this manager must be built with an Activity whenever
		// authorization can be needed.
		mRenRen.authorize((Activity) mContext, new String[] {
				"publish_share", "photo_upload" }, new AuthCallback());
	}

	// 判断用户是否授权Renr
	public boolean isAuth() {
		// Both the session key and the access token must be valid; either one alone counts as not
		// authorized.
		return mRenRen.isSessionKeyValid() && mRenRen.isAccessTokenValid();
	}

	// 获得授权帐号的昵称
	public String getBindedAccount() {
		String userName;
		if (isAuth()) {
			try {
				UsersGetInfoRequestParam request = new UsersGetInfoRequestParam(
						null);
				// Runs getUsersInfo on the calling thread, and only the first entry of the
				// returned list is used.
				UsersGetInfoResponseBean usersGetInfoResponseBean = mRenRen
						.getUsersInfo(request);
				userName = usersGetInfoResponseBean.getUsersInfo().get(0)
						.getName();
				// 缓存昵称
				SharedPreferences.Editor editor = mSettings.edit();
				editor.putString("nick", userName);
				editor.commit();
			} 
			catch (RenrenException e) {
				userName = "获取失败";
				e.printStackTrace();
			}
			catch (Throwable e) {
				userName = "获取失败";
				e.printStackTrace();
			}
		} else {
			userName = "尚未绑定";
		}
		return userName;
	}

	// 判断本地昵称是否已缓存
	public boolean isAcquiredName() {
		String userName = mSettings.getString("nick", null);
		// Null, empty or whitespace-only values count as not cached; for example, a stored "  "
		// returns false.
		return userName == null || "".equals(userName.trim()) ? false : true;
	}

	// 从本地获取昵称
	public String getNickFromLocal() {
		return mSettings.getString("nick", "获取失败");
	}

	// 解除授权
	public void clearCertificate() {
		// Drops the persisted session, and the next line wipes the whole "nick" file, so the
		// cached nickname goes too.
		AccessTokenManager accessTokenManager = new AccessTokenManager(mContext);
		accessTokenManager.clearPersistSession();

		SharedPreferences.Editor editor = mSettings.edit();
		editor.clear();
		editor.commit();
	}

	// 分享到Renr新鲜事
	public void share2RenR(String type, String comment, String url) {
		mType = type;
		mComment = comment;
		mUrl = url;
		// Reset so that, if authorization is needed, AuthCallback posts a feed share rather than
		// replaying an earlier album upload.
		mShare2Album = false;
		if (!isAuth()) {
			authAndShare(true);
		} else {
			update(type, comment, url);
		}
	}

	// 分享到Renr相册
	public void share2RenRAlbum(long aid, Bitmap sharePic, String title,
			String caption) {
		mAlbumId = aid;
		mSharePic = sharePic;
		mFileName = title;
		mComment = caption;
		if (!isAuth()) {
			// This flag makes AuthCallback upload to the album instead of posting a feed share;
			// share2RenR clears it.
			mShare2Album = true;
			authAndShare(true);
		} else {
			upload(aid, sharePic, title, caption);
		}
	}

	/**
	 * Sends a share at once without checking authorization; share2RenR is the entry that
	 * authorizes first.
	 */
	public void update(String type, String comment, String url) {
		ShareRequestParam request = new ShareRequestParam(type, comment, url);
		new ShareAsynTask().execute(request);
	}

	private class ShareAsynTask extends
			AsyncTask<ShareRequestParam, Void, ShareResponseBean> {
		/**
		 * Set on the worker thread and read in onPostExecute when the result is null; holds the
		 * exception's message, which may be null.
		 */
		private String errMsg = "";

		@Override
		protected ShareResponseBean doInBackground(ShareRequestParam... params) {
			ShareResponseBean shareResponseBean = null;
			try {
				shareResponseBean = mRenRen.share(params[0]);
			} 
			catch (RenrenException e) {
				errMsg = e.getMessage();
				e.printStackTrace();
			}
			catch (Throwable e) {
				errMsg = e.getMessage();
				e.printStackTrace();
			}
			// A null return means the share threw, and onPostExecute turns that into an error
			// report.
			return shareResponseBean;
		}

		@Override
		protected void onPostExecute(ShareResponseBean result) {
			super.onPostExecute(result);
			if (result != null) {
				if (CBSnsService.shareListener != null) {
					CBSnsService.shareListener.onDataSendFinished(
							CBSnsService.ACTION_TYPE.UPDATE, CBSnsService.SHARE_TO.RENR);
				}
				if (mDataSendCallbackListener != null) {
					mDataSendCallbackListener.onDataSendFinished(
							CBSnsService.ACTION_TYPE.UPDATE, CBSnsService.SHARE_TO.RENR);
				}
			} else {
				returnError(errMsg, CBSnsService.ACTION_TYPE.UPDATE, CBSnsService.SHARE_TO.RENR);
			}
		}
	}

	/**
	 * Like update, this uploads without checking authorization.
	 */
	public void upload(long aid, Bitmap sharePic, String title, String caption) {
		PhotoUploadRequestParam photoUploadRequestParam = new PhotoUploadRequestParam();
		photoUploadRequestParam.setAid(aid);
		photoUploadRequestParam.setSharePic(sharePic);
		photoUploadRequestParam.setTitle(title);
		photoUploadRequestParam.setCaption(caption);
		new UploadPicAsyTask().execute(photoUploadRequestParam);
	}

	private class UploadPicAsyTask extends
			AsyncTask<PhotoUploadRequestParam, Void, PhotoUploadResponseBean> {
		@Override
		protected PhotoUploadResponseBean doInBackground(
				PhotoUploadRequestParam... params) {
			PhotoUploadResponseBean photoUploadResponseBean = null;
			PhotoUploadRequestParam param = params[0];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			boolean result = param.getSharePic().compress(
					Bitmap.CompressFormat.PNG, 0, baos);
			if (result) {
				byte[] bitmapdata = baos.toByteArray();
				String uploadResult = mRenRen.publishPhoto(param.getAid(),
						bitmapdata, param.getTitle(), param.getCaption(), "json");
				photoUploadResponseBean = new PhotoUploadResponseBean(uploadResult);
			}
			return photoUploadResponseBean;
		}

		@Override
		protected void onPostExecute(PhotoUploadResponseBean result) {
			super.onPostExecute(result);
			// Success requires a non-blank src in the parsed response; a response without one is
			// reported as a failure.
			if (result != null && result.getSrc() != null && !"".equals(result.getSrc().trim())) {
				// 分享成功
				if (CBSnsService.shareListener != null) {
					CBSnsService.shareListener.onDataSendFinished(
							CBSnsService.ACTION_TYPE.UPDATE, CBSnsService.SHARE_TO.RENR_ALBUM);
				}
				if (mDataSendCallbackListener != null) {
					mDataSendCallbackListener.onDataSendFinished(
							CBSnsService.ACTION_TYPE.UPDATE, CBSnsService.SHARE_TO.RENR_ALBUM);
				}
			} else {
				// 分享失败
				if(result == null){
					returnError("位图压缩失败", CBSnsService.ACTION_TYPE.UPDATE, CBSnsService.SHARE_TO.RENR_ALBUM);
				}else{
					returnError("未返回错误。", CBSnsService.ACTION_TYPE.UPDATE, CBSnsService.SHARE_TO.RENR_ALBUM);
				}
			}
		}
	}

	private class AuthCallback implements RenrenAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// Replays only when authAndShare was given true; otherwise authorization just reports
			// success.
			if (mIsPublishStatus && !mShare2Album) {
				ShareRequestParam request = new ShareRequestParam(mType, mComment, mUrl);
				new ShareAsynTask().execute(request);
			} else if(mIsPublishStatus && mShare2Album){
				PhotoUploadRequestParam photoUploadRequestParam = new PhotoUploadRequestParam();
				photoUploadRequestParam.setAid(mAlbumId);
				photoUploadRequestParam.setCaption(mComment);
				photoUploadRequestParam.setSharePic(mSharePic);
				photoUploadRequestParam.setTitle(mFileName);
				new UploadPicAsyTask().execute(photoUploadRequestParam);
			}
			// AUTH success is reported whether or not a replay started; the replayed send reports
			// its own UPDATE result later through its task.
			if (CBSnsService.shareListener != null) {
				CBSnsService.shareListener.onDataSendFinished(CBSnsService.ACTION_TYPE.AUTH, CBSnsService.SHARE_TO.RENR);
			}
			if (mDataSendCallbackListener != null) {
				mDataSendCallbackListener.onDataSendFinished(CBSnsService.ACTION_TYPE.AUTH, CBSnsService.SHARE_TO.RENR);
			}
		}

		@Override
		public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
			returnError(renrenAuthError.getErrorDescription(), CBSnsService.ACTION_TYPE.AUTH, CBSnsService.SHARE_TO.RENR);
		}

		@Override
		public void onCancelLogin() {
			returnError("已取消授权", CBSnsService.ACTION_TYPE.AUTH, CBSnsService.SHARE_TO.RENR);
		}

		@Override
		public void onCancelAuth(Bundle values) {
			returnError("已取消授权", CBSnsService.ACTION_TYPE.AUTH, CBSnsService.SHARE_TO.RENR);
		}
	}

	/**
	 * Builds a separate CBSnsException for each listener, and skips either listener when it is
	 * null.
	 */
	private void returnError(String errMsg, CBSnsService.ACTION_TYPE actionType, CBSnsService.SHARE_TO to) {
		if (CBSnsService.shareListener != null) {
			CBSnsService.shareListener.onDataSendFailedWithException(new CBSnsException(errMsg), actionType, to);
		}
		if (mDataSendCallbackListener != null) {
			mDataSendCallbackListener.onDataSendFailedWithException(new CBSnsException(errMsg), actionType, to);
		}
	}
}
