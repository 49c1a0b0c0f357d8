package cn.zaltador.api.sina.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Stand-in (not the vendor's code): runs a Weibo request on its own thread and answers the
 * listener on the main thread.
 */
public class AsyncWeiboRunner {

	private final Weibo mWeibo;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AsyncWeiboRunner(Weibo weibo) {
		mWeibo = weibo;
	}

	public void request(Context context, String url, WeiboParameters params, String httpMethod,
			RequestListener listener) {
		request(context, url, params, null, httpMethod, listener);
	}

	public void request(final Context context, final String url, final WeiboParameters params,
			final Bitmap bitmap, final String httpMethod, final RequestListener listener) {
		new Thread(() -> {
			try {
				String result = mWeibo.request(context, url, params, bitmap, httpMethod);
				// Posted to the main thread, unlike the Sina SDK's runner, which calls the
				// listener straight from its worker thread.
				mHandler.post(() -> listener.onComplete(result));
			} catch (WeiboException e) {
				mHandler.post(() -> listener.onError(e));
			}
		}).start();
	}

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}
}
