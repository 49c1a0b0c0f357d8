package cn.com.telrinex.takeout.more;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.telrinex.takeout.comm.Common;

import com.zaltador.oauth.PublishService;

/** 保存广场登录相关信息 */
public class SquareJObj {
	
	private static final boolean DEBUG = false;
	private static final String TAG = SquareJObj.class.getSimpleName();

    private Common comm;

	/**
	 * Every setter uses comm.mainForm as the context for PublishService. comm and its mainForm
	 * must be set before any setter is called.
	 */
	public SquareJObj(final Common comm) {
        this.comm = comm;
	}
    /**
     * 登录成功后保存访问凭证
     * @param cookie
     */
	public void setAccesstokenCookie(final String cookie) {
        // The token is stored in two places: the app config and PublishService.
        comm.setConfigParams("cn.zaltador.msquare.cookie", "AccessToken", cookie);
        PublishService.saveAccessToken(comm.mainForm,cookie);
	}

    /**
     * 设置用户昵称
     * @param nick
     */
    public void setNick(String nick) {
        PublishService.saveNickName(comm.mainForm,nick);
    }

    /**
     * 保存缓存时间成功后保存时间参数
     * @param cookie
     */
	public void setLastViewTimeCookie(final String cookie) {
        comm.setConfigParams("cn.zaltador.msquare.cookie", "LastViewTime", cookie);
	}

    /**
	 * <p>Description: 保存AccessToken</p>
	 * @param accessToken accesstoken
	 */
	public static void saveAccesstoken(final Context ctx, final String accessToken) {
		// This writes the same file name and key that setAccesstokenCookie
		// passes to setConfigParams, but it does not call PublishService.
		final SharedPreferences mPreferences = ctx.getSharedPreferences("cn.zaltador.msquare.cookie", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("AccessToken", accessToken);
		// commit() writes synchronously on the calling thread. Its boolean result is ignored.
		editor.commit();
	}

    /**
     * 保存sessionId参数
     * @param sessionId
     */
    public void setSessionId(String sessionId) {
        PublishService.saveSessionId(comm.mainForm,sessionId);
    }

    /**
     * 保存UserId参数
     * @param userId
     */
    public void setUserId(String userId) {
        PublishService.saveUserId(comm.mainForm,userId);
    }
}
