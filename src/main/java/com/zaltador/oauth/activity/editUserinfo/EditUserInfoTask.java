/*
 * A BaseAsyncTask shows a busy dialog, runs the post on a worker thread and then dismisses the
 * dialog whatever the outcome. doInBackground reads the session id from SharePrefHelper, sends the
 * form "sid=<id>&" plus UserEditInfo.toString() through NetService, and parses the reply into a
 * ResponseState. The handler message is the real result; the returned 1, 2 or 3 is not used by
 * onPostExecute.
 */
package com.zaltador.oauth.activity.editUserinfo;

import android.content.Context;
import android.os.Handler;

import com.zaltador.oauth.App;
import com.zaltador.oauth.BaseAsyncTask;
import com.zaltador.oauth.service.NetService;
import com.zaltador.oauth.util.JsonUtil;
import com.zaltador.oauth.util.SharePrefHelper;
import com.zaltador.oauth.vo.ResponseState;
import com.zaltador.oauth.vo.UserEditInfo;

import java.io.File;

/**
 * Posts the profile with the session id, and the picked photo (temp.png) when the face is "".
 * The handler gets 37 on success, 38 with the error text on a refusal, 4 on no reply and 5 on an
 * unreadable reply.
 */
public class EditUserInfoTask extends BaseAsyncTask<UserEditInfo, String, Integer> {

	public EditUserInfoTask(Context ct, Handler h) {
		super(ct, h);
	}

	@Override
	protected void onPreExecute() {
		showBusyDialog("后台通信中，请稍候");
	}

	@Override
	protected Integer doInBackground(UserEditInfo... params) {
		UserEditInfo info = params[0];
		// With no stored session, an empty sid is sent.
		String sid = SharePrefHelper.getInstance(ctx).readData("sessionId", "");
		File face = null;
		// An empty face marks a picture picked on the device; otherwise face stays null.
		if ("".equals(info.getFace())) {
			face = new File(PackageParam.UploadImgPath + App.TempFile);
		}
		String result = NetService.getInstance(ctx).doHttpPost(App.Editable_URL, "sid=" + sid + "&" + info.toString(),
				App.UploadFileParamField, face);
		// A null reply is treated as a network failure.
		if (result == null) {
			sendMsg(App.NetException, null);
			return 3;
		}
		ResponseState state = (ResponseState) JsonUtil.jsonToBean(result, ResponseState.class);
		// Unparseable JSON, which JsonUtil turns into null, and a reply without errCode are both
		// reported as a server error.
		if (state == null || state.getErrCode() == null) {
			sendMsg(App.ServerException, null);
			return 3;
		}
		if (state.getErrCode().equals(App.ServerRespSucc)) {
			sendMsg(App.EditUserInfoSucc, null);
			return 1;
		}
		// The numeric error code is turned into display text by App.getErrMsgByCode.
		sendMsg(App.EditUserInfoFail, App.getErrMsgByCode(Integer.parseInt(state.getErrCode())));
		return 2;
	}

	@Override
	protected void onPostExecute(Integer result) {
		dimissDialog();
	}
}
