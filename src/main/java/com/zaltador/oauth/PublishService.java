/*
 * Static helpers that sit on top of the shared preference store and keep the login state under the
 * keys "accesstoken", "sessionId", "userId" and "nickName". The app counts as bound only while an
 * access token is stored, and logging out clears the whole store. The session id methods read a
 * base API address from the manifest meta-data entry named by metaName and add a "doapi=" action
 * to it. They then pass the stored token, and the stored session id where one is used, to
 * Authorize, which makes the network call. Loading the profile and the avatar is passed on to
 * GetUserInfo and UserFaceLoader.
 */
package com.zaltador.oauth;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.widget.ImageView;

import com.zaltador.oauth.activity.editUserinfo.UserFaceLoader;
import com.zaltador.oauth.activity.editUserinfo.UserFaceType;
import com.zaltador.oauth.activity.userinfo.GetUserInfo;
import com.zaltador.oauth.activity.userinfo.UserDetailInfo;
import com.zaltador.oauth.util.SharePrefHelper;
import com.zaltador.oauth.util.Util;

public class PublishService{
	/**
	 * 判断是否绑定方法
	 * @param ctx
	 * @return true or false
	 */
	public static boolean isBang(Context ctx){
		// Any stored token value counts as bound, because only null is checked. The token is
		// written by saveAccessToken or AuthorizeTask and removed by doLogout.
		SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
		String acessToken = pref.readData("accesstoken", null);
		if(acessToken == null){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 获取用户别称
	 * @param ctx
	 * @return String
	 */
	public static String getNickName(Context ctx){
		SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
		// When no nickname has been saved, the fixed failure text is returned instead of null, so
		// callers always get a string they can display.
		String nickName = pref.readData("nickName", "账户获取失败");
		return nickName;
	}
	
	/**
	 * 获取userid
	 * @param ctx
	 * @return
	 */
	public static String getUserId(Context ctx){
		SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
		// Returns an empty string, not null, when no user id is stored.
		String userId = pref.readData("userId", "");
		return userId;
	}
	
	/**
	 * 获取sessionId方法,判断sid为空或失效会自动为用户获取一次sid
	 * @param ctx
	 * @param metaName
	 * @return 
	 */
	public static String getSessionId(Context ctx, String metaName){
		// The InnerHandler created here ignores every message, so this overload reports its result
		// only through the return value.
		return getSessionId(ctx, metaName, new InnerHandler(ctx));
	}
	
	/**
	 * 获取sessionId方法,必须指定apiHost和handler
	 * @param ctx
	 * @param metaName
	 * @return
	 */
	public static String getSessionId(Context ctx, String metaName, BaseHandler handler){
		String checkUrl = getAccessURL(ctx, metaName) + "doapi=authorize/checksid";
		String getUrl = getAccessURL(ctx, metaName) + "doapi=authorize/getsid";
		
		Authorize auth = new Authorize(ctx, handler);
		
		// Either stored value may be null, for example before login or after doLogout. Authorize
		// receives both and decides whether the session id has to be fetched again.
		String sessionId = SharePrefHelper.getInstance(ctx).readData("sessionId", null);
		String accessToken = SharePrefHelper.getInstance(ctx).readData("accesstoken", null);
		
		return auth.getSessionIdIfOutdate(sessionId, accessToken, checkUrl, getUrl);
	}
	
	/**
	 * 获取新sessionId,不用验证，直接获取，必须指定apiHost
	 * @param ctx
	 * @param metaName
	 * @return
	 */
	public static String getNewSessionId(Context ctx, String metaName){
		return getNewSessionId(ctx, metaName, new InnerHandler(ctx));
	}
	
	/**
	 * 获取新sessionId方法,必须指定apiHost和handler
	 * @param ctx
	 * @param metaName
	 * @return
	 */
	public static String getNewSessionId(Context ctx, String metaName, BaseHandler handler){
		// Only the getsid address is built, because this path fetches a new session id without
		// first checking the old one.
		String getUrl = getAccessURL(ctx, metaName) + "doapi=authorize/getsid";
		
		Authorize auth = new Authorize(ctx, handler);
		
		String accessToken = SharePrefHelper.getInstance(ctx).readData("accesstoken", null);
		
		return auth.getNewSessionId(accessToken , getUrl);
	}
	
	/**
	 * 登出，清除所有存储信息
	 * @param ctx
	 */
	public static void doLogout(Context ctx){
		SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
		// Removes every key in the store, including "accountType". After this, OAuthActivity no
		// longer fills in the last account.
		pref.clear();
	}
	
	/**
	 * 获取accessToken
	 * @param ctx
	 * @return
	 */
	public static String getAccessToken(Context ctx){
		SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
		return pref.readData("accesstoken", null);
	}
	
	/**
	 * 保存access_token
	 * @param ctx
	 * @param access_token
	 */
	public static void saveAccessToken(Context ctx, String access_token){
		// The key must stay "accesstoken", because isBang, getAccessToken, the session methods and
		// AuthorizeTask all read or write it under that exact name.
		SharePrefHelper.getInstance(ctx).writeData("accesstoken", access_token);
	}
	
	/**
	 * 保存用户别称
	 * @param ctx
	 * @param nickname
	 */
	public static void saveNickName(Context ctx, String nickname){
		SharePrefHelper.getInstance(ctx).writeData("nickName", nickname);
	}
	
	/**
	 * 保存sessionId
	 * @param ctx
	 * @param sessionId
	 */
	public static void saveSessionId(Context ctx, String sessionId){
		SharePrefHelper.getInstance(ctx).writeData("sessionId", sessionId);
	}
	
	/**
	 * 保存userId
	 * @param ctx
	 * @param userId
	 */
	public static void saveUserId(Context ctx, String userId){
		SharePrefHelper.getInstance(ctx).writeData("userId", userId);
	}
	
	/**
	 * A handler whose callbacks do nothing. It exists only to meet the BaseHandler argument that
	 * Authorize requires.
	 */
	private static class InnerHandler extends BaseHandler {

		public InnerHandler(Context ct) {
			super(ct);
		}

		@Override
		public void handleSelfMsg(Message msg) {
		}

		@Override
		public void failMsgCallback() {
		}
		
	}
	
	/**
	 * Returns null when the package lookup fails. The cast requires the meta-data entry to be
	 * declared as a string value.
	 */
	private static String getAccessURL(Context ctx, String metaName){
		String accessURL = null;
		try {  
			ApplicationInfo appInfo = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),
							PackageManager.GET_META_DATA);
			accessURL = (String) appInfo.metaData.get(metaName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return accessURL;
	}
	
	/**
	 * 获取用户个人信息
	 * @param ctx
	 * @param userId
	 * @return
	 */
	public static UserDetailInfo getUserInfo(Context ctx, String userId){
		GetUserInfo getUserInfo = new GetUserInfo(ctx);
		return getUserInfo.getUserInfo(userId);
	}
	
	/**
	 * 加载用户头像
	 * @param ctx
	 * @param url
	 * @param iv
	 */
	public static void setUserFace(Context ctx, String url, ImageView iv){
		// Uses the large avatar type and turns off the memory cache before loading. The drawable
		// "img_user_face_big" is looked up by name at runtime, and its id is passed as the third
		// argument to setViewImage.
		UserFaceLoader faceLoader = new UserFaceLoader(ctx, UserFaceType.Big);
		faceLoader.notUseMemoryCache();
		faceLoader.setViewImage(iv, url, Util.getIdByReflection(ctx, "drawable", "img_user_face_big"));
	}
}
