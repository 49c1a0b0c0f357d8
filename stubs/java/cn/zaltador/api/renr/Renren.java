package cn.zaltador.api.renr;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.zaltador.api.renr.exp.RenrenAuthError;
import cn.zaltador.api.renr.exp.RenrenException;
import cn.zaltador.api.renr.share.ShareRequestParam;
import cn.zaltador.api.renr.share.ShareResponseBean;
import cn.zaltador.api.renr.users.UserInfo;
import cn.zaltador.api.renr.users.UsersGetInfoRequestParam;
import cn.zaltador.api.renr.users.UsersGetInfoResponseBean;
import cn.zaltador.api.renr.view.RenrenAuthListener;
import cn.zaltador.api.standin.SnsStandIn;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Renren client (not the vendor's code): signs in through SnsStandIn's sign-in
 * page, keeps the session with AccessTokenManager and answers share, user and photo calls from
 * SnsStandIn, with no network.
 */
public class Renren {

	private final Context mContext;
	private final AccessTokenManager mSession;

	public Renren(Context context) {
		mContext = context;
		mSession = new AccessTokenManager(context);
	}

	public void authorize(Activity activity, String[] permissions, RenrenAuthListener listener) {
		// Permissions are ignored and no cancel callback is ever called, unlike the Renren SDK,
		// whose sign-in dialog reports a cancelled login through onCancelLogin.
		Bundle values = SnsStandIn.signIn(activity, "renr");
		if (values == null) {
			listener.onRenrenAuthError(new RenrenAuthError("网络不可用"));
			return;
		}
		mSession.store(values.getString("access_token"));
		listener.onComplete(values);
	}

	public boolean isSessionKeyValid() {
		return mSession.getToken() != null;
	}

	public boolean isAccessTokenValid() {
		return SnsStandIn.uidOf(mContext, mSession.getToken()) != null;
	}

	private void check() throws RenrenException {
		if (!isAccessTokenValid())
			throw new RenrenException("invalid session");
	}

	public UsersGetInfoResponseBean getUsersInfo(UsersGetInfoRequestParam param) throws RenrenException {
		check();
		return new UsersGetInfoResponseBean(Collections.singletonList(new UserInfo(SnsStandIn.nick("renr"))));
	}

	public ShareResponseBean share(ShareRequestParam param) throws RenrenException {
		check();
		try {
			SnsStandIn.keep(mContext, "renr.shares", new JSONObject().put("type", param.getType())
					.put("comment", param.getComment()).put("url", param.getUrl()));
		} catch (JSONException e) {
			throw new RenrenException(e.getMessage());
		}
		return new ShareResponseBean();
	}

	/** Answers the photo as JSON with its src, or an error_msg without one. */
	public String publishPhoto(long aid, byte[] photo, String fileName, String caption, String format) {
		try {
			if (!isAccessTokenValid())
				return new JSONObject().put("error_code", 450).put("error_msg", "invalid session").toString();
			int pid = SnsStandIn.keep(mContext, "renr.photos", new JSONObject().put("aid", aid)
					.put("name", fileName).put("caption", caption).put("size", photo.length));
			return new JSONObject().put("pid", pid).put("aid", aid).put("src", "photos/" + pid + "/" + fileName).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
