/*
 * Shows user-face images on ImageViews. The "no.jpg" and "no.png" names get the default drawable
 * at once. Any other name is decoded by a BitmapWorkerTask, and while it runs the view shows an
 * AsyncDrawable that pairs the placeholder with that task. The face type picks the "Big/" or
 * "Small/" cache folder under the app's SD card "UserFace/" path, and also the suffix added to
 * download URLs.
 */
package com.zaltador.oauth.activity.editUserinfo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zaltador.oauth.util.SDCardFileUtil;

public class UserFaceLoader extends ImageLoading {

	private final UserFaceType currentType;

	public UserFaceLoader(Context ct, UserFaceType type) {
		super(ct);
		currentType = type;
		enableMemoryCache();
	}

	@Override
	public void setViewImage(final ImageView imageView, String filename, int defaultId) {
		boolean isNoJpg = "no.jpg".equals(filename);
		boolean isNoPng = "no.png".equals(filename);
		Resources res = ctx.getResources();
		// Decodes the placeholder on every call, even when an async load follows.
		Bitmap defaultBitmap = BitmapFactory.decodeResource(res, defaultId);
		if(isNoJpg||isNoPng){
			imageView.setImageBitmap(defaultBitmap);
			return;
		}
		// Starts a new task only when this returns true; otherwise the view keeps its current
		// drawable.
		boolean cancelPotentialWork = BitmapWorkerTask.cancelPotentialWork(filename, imageView);
		if(cancelPotentialWork) {
			BitmapWorkerTask task = new BitmapWorkerTask(imageView, new BitmapWorkerTask.DecodeBitmapListener() {
				@Override
				public Bitmap onLoading(String filename) {
					// Decoding is handed to the inherited smartLoading on the task's thread.
					return smartLoading(filename);
				}
				@Override
				public void onFinish() {
				}
			});
			// The drawable shows the placeholder and keeps the task linked to this view for later
			// cancel checks.
			BitmapWorkerTask.AsyncDrawable asyncDrawable =new BitmapWorkerTask.AsyncDrawable(res, defaultBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(filename);
		}
	}

	@Override
	public String getCachePath() {
		String subPath = "";
		// Big gives ".../UserFace/Big/", Small gives ".../UserFace/Small/", and any other type
		// gives ".../UserFace/".
		switch (currentType) {
		case Big:
			subPath += "Big/";
			break;
		case Small:
			subPath += "Small/";
			break;
		default:
			break;
		}
		return new StringBuilder().append(SDCardFileUtil.getAppSdCardPath()).append("UserFace/").append(subPath).toString();
	}

	@Override
	public String getDownloadUrl(String fileName) {
		String url = "http://avatar.example/" + fileName;
		// Big adds "-4848", Small adds "-2424", and other types add no suffix.
		switch (currentType) {
		case Big:
			url += "-4848";
			break;
		case Small:
			url += "-2424";
			break;
		default:
			break;
		}
		return url;
	}

}
