/*
 * Two kinds of image helpers. The file helpers decode a local picture at a reduced sample size,
 * optionally rescale it and save it as JPEG, or turn a gallery Uri into a file path. The loading
 * helpers hand a URL to ImageLoader.loadImageFromUrl, either on the calling thread or on a
 * background thread. A background load posts its result to the app's main handler, so the
 * ImageView is only touched on the UI thread.
 */
package cn.com.telrinex.takeout.zutil.image;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import cn.com.telrinex.takeout.comm.Common;
import cn.com.telrinex.takeout.main.App;

import java.io.FileOutputStream;

public class ImageUtil {

	/**
	 * 图片地址在缓存目录 img/ 下的文件名，如 photo/brand/1.jpg 为 photo_brand_1.jpg
	 */
	public static String replayUrl(String url) {
		// Every character outside A-Za-z0-9, dot, underscore and hyphen becomes one underscore, so
		// two URLs that differ only in such characters map to the same file name.
		return url.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/**
	 * 读取本地图片，按约 w*h 缩小采样；失败返回 null
	 */
	public static Bitmap getImage(String path, int w, int h) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode reads only the width and height, so no pixels are allocated before
			// the sample size is known.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int size = 1;
			// The size doubles while both halved sides still reach the request, so neither side
			// drops below w or h. For 4000x3000 and 800x800 the size goes 1 to 2 and stops because
			// 3000/4 is 750, which gives 2000x1500.
			while (opts.outWidth / (size * 2) >= w && opts.outHeight / (size * 2) >= h) {
				size *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = size;
			return BitmapFactory.decodeFile(path, opts);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * 把图片缩到最长边不超过 maxSize，按 quality 压缩成 JPEG 存到 dest
	 */
	public static boolean getImage(String src, String dest, int maxSize, int quality) {
		Bitmap bitmap = getImage(src, maxSize, maxSize);
		if (bitmap == null) {
			return false;
		}
		// Sampling only keeps the sides at or above maxSize, so an exact scale follows. For
		// 2000x1500 and maxSize 800 this gives 800x600, and integer division floors each side.
		int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (max > maxSize) {
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSize / max,
					bitmap.getHeight() * maxSize / max, true);
		}
		try {
			FileOutputStream out = new FileOutputStream(dest);
			// The compress result is returned; a decode failure or a failed write gives false.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			return ok;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 图库 Uri 对应的文件路径
	 */
	public static String getPath(Uri uri, Activity activity) {
		// A file Uri already holds the path; other Uris are looked up through the content
		// resolver.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			// The result is null when the cursor is null or has no row.
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 读取图片，先找 SD 卡缓存，没有再下载；取不到时抛出 RuntimeException
	 */
	public static Drawable getDrawableBySD(String url, Common comm, Context context) {
		try {
			return ImageLoader.loadImageFromUrl(url, comm, 0, false);
		} catch (Exception e) {
			// Checked failures are rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 后台读取图片（先找 SD 卡缓存），完成后显示在 view 上
	 */
	public static void loadImage(final ImageView view, final String url) {
		App.addBackRunThreads(new Runnable() {
			@Override
			public void run() {
				// Any failure is swallowed and the view keeps its current image.
				try {
					final Drawable drawable = ImageLoader.loadImageFromUrl(url, App.app.comm, 0, false);
					App.app.appMainHandler.post(new Runnable() {
						@Override
						public void run() {
							view.setImageDrawable(drawable);
						}
					});
				} catch (Exception e) {
				}
			}
		});
	}
}
