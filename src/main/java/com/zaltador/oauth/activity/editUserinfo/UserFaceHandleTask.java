/*
 * Writes a chosen bitmap to temp.png under PackageParam.UploadImgPath on a background thread while
 * a busy dialog shows. Afterwards it puts the bitmap on the given ImageView, but only if the write
 * worked. Result 1 means saved and 2 means no bitmap or a failed write.
 */
package com.zaltador.oauth.activity.editUserinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.zaltador.oauth.BaseAsyncTask;
import com.zaltador.oauth.util.ImageUtil;

public class UserFaceHandleTask extends BaseAsyncTask<Bitmap, String, Integer> {
	private Bitmap bitmap;
	private ImageView img;
	public UserFaceHandleTask(Context ctx, Handler handler,ImageView img) {
		super(ctx, handler);
		this.img = img;
	}

	@Override
	protected void onPreExecute() {
		showBusyDialog("正在处理中");
	}

	@Override
	protected Integer doInBackground(Bitmap... params) {
		// Without a bitmap or a good write the view is left unchanged.
		if(params.length == 0) {
			return 2;
		}else {
			boolean isOk = ImageUtil.createImageCache("temp.png",PackageParam.UploadImgPath,params[0]);
			if(!isOk) {
				return 2;
			}
			bitmap = params[0];
		}
		return 1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(result == 1) {
			img.setImageBitmap(bitmap);
			img.invalidate();
		}
		// Closes the busy dialog on both outcomes.
		dimissDialog();
	}
}
