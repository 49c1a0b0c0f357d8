/*
 * Main-thread message router: codes that BaseHandler recognises as failures become a toast
 * followed by failMsgCallback, and every other message goes to the subclass's handleSelfMsg.
 */
package com.zaltador.oauth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaltador.oauth.util.CommonUtil;

/**
 * 应用程序基础Handler
 * 处理基础网络返回的异常（网络连接，服务器异常等）
 *
 */
public abstract class BaseHandler extends Handler {
	
	protected Context ctx;
	public BaseHandler(Context ctx) {
		// The no-argument Handler constructor binds to the calling thread's Looper, so this must
		// be created on a thread that has one.
		super();
		this.ctx = ctx;
	}

	/**
	 * 处理网络异常信息，重写父类handleSelfMsg 处理自有信息(同步网络通信)
	 */
	public void handleMessage(Message msg) {
		String content = transferErrMsg(msg);
		if (content != null) { 
			CommonUtil.showToast(ctx, content);
			failMsgCallback();
		} else {
			handleSelfMsg(msg);
		}
	}
	
	/**
	 * 集中处理基本网络返回的错误信息，比如网路连接异常，服务器异常等
	 * 具体请自行增减错误Msg
	 * @param msg
	 * @return
	 */
    protected String transferErrMsg(Message msg) {
    	String errMsg = null;
    	int errCode = msg.what;
    	switch (errCode) {
    		case App.ServerException:
    			errMsg = "服务器异常，请与我们的客服联系！";
    			break;
    			
    		case App.NetException:
    			errMsg = "网络异常，请检查您手机的网络设置！";
    			break;
    			
    		case App.FlushViewError:
    		case App.SendNewQuestionFail:
    		case App.GetUserInfoError:
    		case App.GetReplyListErr:
    		case App.RegFail:
    		case App.LoginFail:
    		case App.PostReplyFail:
    		case App.IgnoreAskFail:
    		case App.EditUserInfoFail:
    			// A failure code with a null obj returns null and so is passed to handleSelfMsg,
    			// not toasted.
    			if (msg.obj != null) {
        			errMsg = String.valueOf(msg.obj);
    			}
    			break;
    	}
    	return errMsg;
    }
    
    public abstract void handleSelfMsg(Message msg); 
    public abstract void failMsgCallback(); // 处理Fail 消息之后回调

}
