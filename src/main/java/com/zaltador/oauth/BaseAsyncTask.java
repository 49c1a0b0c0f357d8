package com.zaltador.oauth;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zaltador.oauth.service.NetService;

/**
 * Base AsyncTask 网络操作异步线程
 * @param <Params> Params
 * @param <Progress> Progress
 * @param <Result> Result
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	
	protected Context ctx = null;  // 上下文
	protected Handler handler;   // 发送消息处理类
	/**
	 * These are instance fields, separate from App message codes; their values 1 to 3 also occur
	 * among App codes.
	 */
	public final int SUCC = 1;
	public final int FAIL = 2;
	public final int EXCEP = 3;
	
	private CustomProgressDialog dialog = null;
	
	protected BaseAsyncTask(Context ctx, Handler handler) {
		this.ctx = ctx;
		this.handler = handler;
	}
	
	/**
	 * 显示Progress
	 * @param strMsg progress内容
	 */
	protected void showBusyDialog(String strMsg) {
				   // Each call makes a new dialog and drops the old reference, so dimissDialog
				   // closes only the latest one. Call it on the UI thread, e.g. from onPreExecute.
				   dialog = CustomProgressDialog.createDialog(ctx);
				   dialog.setCancelable(false);
				   dialog.setContentMsg(strMsg);
		           dialog.show(); 
	}
	
	/**
	 * 隐藏Progress
	 */
	protected void dimissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 向主线程发送message
	 * @param what message.what
	 * @param obj message.obj
	 */
	protected void sendMsg(final int what, final Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		// With no handler the message is dropped silently.
		if (handler != null) {
			this.handler.sendMessage(msg);
		}
	}
	
	/**
	 * 发送网络请求
	 * @param url 服务端URL
	 * @param param 参数
	 * @return result
	 */
    protected String doHttpPost(String url, String param) {
		NetService netService = NetService.getInstance(ctx);
		return netService.doHttpPost(url, param);
    }
	
}
