package com.zaltador.oauth;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.zaltador.oauth.service.NetService;
import com.zaltador.oauth.service.vo.ResponseState;
import com.zaltador.oauth.service.vo.UserAuthorizeResult;
import com.zaltador.oauth.util.JsonUtil;
import com.zaltador.oauth.util.SharePrefHelper;

/**
 * 授权验证类
 *
 * 当为第三方登陆时，本地Session和Token分离，
 * 故需要进行Session有效性校验，在Session
 * 过期时，先通过第三方登陆获得Token，再
 * 用此Token获取新的Session，当为自有帐号
 * 登陆时，直接获取新的Session后写入本地缓存
 *
 */
public class Authorize {
	
	private Context ctx = null;	
	private Handler handler;
	
	public Authorize(Context ctx, Handler handler) {
		this.ctx = ctx;
		this.handler = handler;
	}

	/**
	 * 获取本地 sessionId 如果已经失效 则获取新的sessionId（需要accesstoken）
	 * 采用新接口，当Session有效时，返回正确的Session，当Session
	 * 无效时，返回新Session
	 * @return session id if success
	 */
	public String getSessionIdIfOutdate() {
		// With no stored accesstoken this posts AuthorizeError and returns null. Otherwise the
		// returned id is written back even when it is the stored value unchanged.
		SharePrefHelper shared = SharePrefHelper.getInstance(ctx);
		String sessionId = shared.readData("sessionId", null);
		String accessToken = shared.readData("accesstoken", null);
		if (accessToken != null) {
			sessionId = getSessionIdIfOutdate(sessionId, accessToken);
			App.debugLog(this.toString(), "SESSION_ID:" + sessionId);
			shared.writeData("sessionId", sessionId);
		} else {
			// HandleCallback
			handler.sendEmptyMessage(App.AuthorizeError);
			sessionId = null;
		}
		return sessionId;
	}
	
	
	/**
	 * 检查 session Id是否有效
	 * @param sessionId 传递的 sessionId
	 * @return sessionId or new sessionId
	 */
	public String getSessionIdIfOutdate(String sessionId, String accessToken) {
		
		String postURL = App.CheckSessionIdURL;
		// Each value is encoded; a null sessionId is sent as the text "null".
		String postData = "accesstoken=" + Uri.encode(accessToken) + "&sid=" + Uri.encode(sessionId);
		String resultPost = doHttpPost(postURL, postData);
		
		UserAuthorizeResult result = analyPostResult(resultPost);
		String returnData = sessionId;
		// The caller's sessionId comes back when there is no response, the code is not "0", or the
		// response has no sid.
		if (result != null) {
			String errCode = result.getErrCode();
			returnData = result.getSessionid();
			if (!errCode.equals(App.ServerRespSucc) || returnData == null) {
				returnData = sessionId;
			}
		}
		return returnData;
	}
	
	
	/**
	 * 检查 session Id是否有效 if true 直接将传递的 sessionId返回
	 * @param sessionId 传递的 sessionId
	 * @param accesstoken 获取新的sessionId所需token
	 * @param checkUrl 检查session服务端URL
	 * @param getNewSessUrl 获取新的SessionID服务端URL
	 * @return sessionId or new sessionId
	 */
	public String getSessionIdIfOutdate(String sessionId, String accesstoken, String checkUrl, String getNewSessUrl) {
		// checkSessionIfOutDate returns true for a valid session, so a new id is fetched only on
		// false.
		if(!checkSessionIfOutDate(sessionId, checkUrl)) { // 过期
			sessionId = getNewSessionId(accesstoken, getNewSessUrl);
		}
		return sessionId;
	}
	
	
	/**
	 * 检查SessionId是否有效
	 * @param sessionId 检查的sessionID
	 * @param checkUrl 检查session服务端URL
	 * @return if state is false 已经失效 
	 */
	public boolean checkSessionIfOutDate(String sessionId, String checkUrl) {
		// Stays false on no response or a non-"0" code, so a network failure counts as expired.
		boolean state = false;
		String postData = "sid=" + Uri.encode(sessionId);
		String resultPost = doHttpPost(checkUrl, postData);
		ResponseState result = analyPostResultToResponseState(resultPost);
		if (result != null) {
			String errCode = result.getErrCode();
			if (errCode.equals(App.ServerRespSucc)) { // success 
				state = true;
			} 
		}
		return state;
	}
	
	/**
	 * getNewSessionId with 第三方授权access Token
	 */
	public String getNewSessionId(String accesstoken, String getNewSessUrl) {
		String sessionId = null; // 登录之后返回的值
		String postData = "accesstoken=" + Uri.encode(accesstoken);
		String resultPost = doHttpPost(getNewSessUrl, postData);
		// Only this branch posts the message on a null response, because analyPostResult is
		// skipped, so the handler receives it once.
		if (resultPost == null) {
			handler.sendEmptyMessage(App.Result_Get_Token_From_third);
		} else {
			UserAuthorizeResult result = analyPostResult(resultPost);
			// 处理登陆返回结果， 保存 sessionId
			sessionId = handleAuthorizeResult(result);		
		}
		return sessionId;
	}
	
	
	/**
	 * 发送 post 请求
	 * @param url 服务器地址
	 * @param param 参数
	 * @return result
	 */
	private String doHttpPost(String url, String param) {
		NetService netServ = NetService.getInstance(ctx);
		return netServ.doHttpPost(url, param);
	}
	
	
	/**
	 * 解析 post 返回结果
	 * @param resultPost json 结果
	 * @return UserAuthorizeResult 类型
	 */
	private UserAuthorizeResult analyPostResult(String resultPost) {
		// On a null response this posts Result_Get_Token_From_third and returns null, so callers
		// must handle null.
		UserAuthorizeResult result = null;
		if (resultPost == null) {
			handler.sendEmptyMessage(App.Result_Get_Token_From_third);
		} else {
			result = (UserAuthorizeResult) JsonUtil.jsonToBean(resultPost,
					UserAuthorizeResult.class);
		}
		return result;
	}
	
	
	/**
	 * 解析 post 返回結果 類型 ResoonseState
	 * @param resultPost 返回的結果
	 * @return ResponseState
	 */
	private ResponseState analyPostResultToResponseState(String resultPost) {
		ResponseState result = null;
		if(resultPost == null) {
			handler.sendEmptyMessage(App.Result_Get_Token_From_third);
		} else {
			result = (ResponseState) JsonUtil.jsonToBean(resultPost, ResponseState.class);
		}
		return result;
	}
	
	/**
	 * 关于登陆之后的工作
	 * @param result
	 * */
	private String handleAuthorizeResult(UserAuthorizeResult result) {
		// Only a "0" code stores the new sid. A null result returns null with no further message.
		String returnStr = null;
		if (result!=null) {
			if (result.getErrCode().equals(App.ServerRespSucc)) { // 便捷登陆
				returnStr  = result.getSessionid();
					SharePrefHelper shared = SharePrefHelper.getInstance(ctx);
					shared.writeData("sessionId", returnStr );
			} else {
				handler.sendEmptyMessage(App.AuthorizeError);
			}
		} 
		return returnStr;
	}
	
}
