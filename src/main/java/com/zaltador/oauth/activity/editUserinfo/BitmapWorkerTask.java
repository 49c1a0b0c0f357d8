/*
 * Decodes through a caller-supplied DecodeBitmapListener: onLoading runs on the background thread
 * and onFinish on the UI thread. The ImageView and the task point to each other only through weak
 * references, so neither keeps the other, or the view's activity, alive. cancelPotentialWork and
 * getBitmapWorkerTask find the task behind a view through the AsyncDrawable it shows.
 */
package com.zaltador.oauth.activity.editUserinfo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads one image for an ImageView off the UI thread. The view shows an AsyncDrawable holding the
 * task meanwhile, so a later load for the same view can find and cancel it.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

	public interface DecodeBitmapListener {
		Bitmap onLoading(String filename);

		void onFinish();
	}

	/**
	 * Weak, so a pending load does not keep the view or its activity from being freed.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private final DecodeBitmapListener listener;
	private String data;

	public BitmapWorkerTask(ImageView imageView, DecodeBitmapListener listener) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.listener = listener;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Stored so cancelPotentialWork can compare it; until the task runs it is null, so a
		// queued task never matches and is always cancelled.
		data = params[0];
		return listener.onLoading(data);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		ImageView imageView = imageViewReference.get();
		// The identity check stops a task whose view has since been given another load from
		// overwriting it.
		if (!isCancelled() && bitmap != null && imageView != null && getBitmapWorkerTask(imageView) == this) {
			imageView.setImageBitmap(bitmap);
		}
		// Runs even when the bitmap is dropped; a cancelled AsyncTask gets onCancelled instead, so
		// onFinish is skipped then.
		listener.onFinish();
	}

	/**
	 * @return false when the view is already loading this data; otherwise cancels the view's other
	 *         load, if any, and returns true
	 */
	static boolean cancelPotentialWork(String data, ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			if (data != null && data.equals(task.data)) {
				return false;
			}
			// cancel(true) also interrupts the worker thread if it is already running.
			task.cancel(true);
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof AsyncDrawable) {
			return ((AsyncDrawable) drawable).getBitmapWorkerTask();
		}
		return null;
	}

	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> taskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
			super(res, bitmap);
			// Weak, so the drawable does not keep a finished task alive.
			taskReference = new WeakReference<BitmapWorkerTask>(task);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return taskReference.get();
		}
	}
}
