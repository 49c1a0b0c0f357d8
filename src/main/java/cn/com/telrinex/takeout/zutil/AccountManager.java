/*
 * Wraps the account service calls the app needs in static helpers. Binding state, user id,
 * profile, nickname, face image and session id are read through PublishService. Binding starts
 * OAuthActivity for a result, and logout wipes local account state. getSessionId and logout are
 * linked: when the session id is null, a full logout runs before null is returned.
 */
package cn.com.telrinex.takeout.zutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.more.SquareJObj;

import com.zaltador.oauth.PublishService;
import com.zaltador.oauth.activity.OAuthActivity;
import com.zaltador.oauth.activity.userinfo.UserDetailInfo;

/**
 * 管理账户类，简化调用
 * 
 */
public class AccountManager {
	
	private static final String UPDATE_PATH = "http://update5.example/gc/index.php?doapi=ask/ask";
	
	public interface ShareToSquareCallback {
		public void onSuccess();

		public void onFail(String msg);
	}

	public static boolean isBindAccount(Context context){
		return PublishService.isBang(context);
	}
	
	public static UserDetailInfo getUserInfo(Context c){
		return PublishService.getUserInfo(c, getUserID(c));
	}
	public static String getUserID(Context ctx){
		return  PublishService.getUserId(ctx);
			
	}
	
	public static void setUserFace(Context mContext, String faceUrl, ImageView mImageView){
		PublishService.setUserFace(mContext, faceUrl, mImageView);
	}
	/**
	 * 绑定用户
	 */
	public static void startBindAccount(Activity activity){
        Intent intent = new Intent();
        intent.setClass(activity, OAuthActivity.class);
        intent.putExtra("extra", "Auth_Bus_Api");
        // The area extra prefers the located city; a null or one-character value falls back to the
        // app's stored city name.
        String city =  App.app.mLocalBean.getLocalCity();
        if( ( city == null) || ( city.length()<2 )){
        	city = App.app.cityNameHz;
        }
        intent.putExtra("extra_area", city);
        // Request code 1 is what the calling activity sees in onActivityResult when binding
        // finishes.
        activity.startActivityForResult(intent, 1);
	}
	
	public static String getNickName(Context ctx){
		return PublishService.getNickName(ctx);
	}
	
	public static String getSessionId(Context context){
		String sid = PublishService.getNewSessionId(context, "Auth_Bus_Api");	
		// A null result therefore also means the account state has already been cleared.
		if(sid == null){
			logout(context);
		}
		return sid;
	}
	
	public static void logout(Context ctx) {
		// The cached history list is emptied and released so none of the logged-out account's data
		// stays in memory.
		if( App.app.mArrayHistoryBean != null ){
			App.app.mArrayHistoryBean.clear();
			App.app.mArrayHistoryBean = null;
		}
		PublishService.doLogout(ctx);
		SquareJObj.saveAccesstoken( ctx , "");
		// createInstance is called first because older platforms need it before CookieManager is
		// used; every stored WebView cookie is then removed.
		CookieSyncManager.createInstance(ctx);
        CookieManager.getInstance().removeAllCookie();
	}
	
}
