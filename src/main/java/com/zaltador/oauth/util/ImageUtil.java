/*
 * Loads, scales and caches Android bitmaps. Files are decoded either whole or subsampled toward a
 * target size, with setBitmapOption reading only the bounds first to pick the sample size; media
 * Uris resolve to file paths through the content resolver. The zoomImage methods recycle their
 * input whenever a new bitmap is made. createImageCache writes a bitmap as PNG under a cache
 * directory after createBlankCacheFile makes sure the directory and file exist.
 */
package com.zaltador.oauth.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图像处理
 */
public class ImageUtil {

	/**
	 * 缩放图像
	 * 
	 * @param bitmap
	 *            位图对象
	 * @param zoomRadio
	 *            缩放比例，如0.5
	 * @return 缩放后的图像对象
	 */
	public static Bitmap zoomImage(Bitmap bitmap, double zoomRadio) {
		// Recycles the source bitmap, unless it is the one returned (scale 1), so callers must use
		// only the returned one afterwards.
		Matrix matrix = new Matrix();
		matrix.postScale((float) zoomRadio, (float) zoomRadio);
		int oldH = bitmap.getHeight();
		int oldW = bitmap.getWidth();
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, oldW, oldH, matrix, true);
		if (resizedBitmap != bitmap) {
			bitmap.recycle();
		}
		return resizedBitmap;
	}

	/**
	 * 缩放图像
	 * 
	 * @param bitmap
	 *            位图对象
	 * @param newHeight
	 *            缩放后的高度
	 * @param newWidth
	 *            缩放后的宽度
	 * @return 缩放后的图像对象
	 */
	public static Bitmap zoomImage(Bitmap bitmap, int newHeight, int newWidth) {
		int oldH = bitmap.getHeight();
		int oldW = bitmap.getWidth();
	
		// Each axis is scaled on its own, so the aspect ratio is not kept. Example: 200x100 to
		// width 100 and height 100 gives 0.5 horizontally and 1.0 vertically. Note the parameter
		// order is height, then width. The source is recycled unless it is returned.
		float scaleWidth = (float) newWidth / oldW;
		float scaleHeight = (float) newHeight / oldH;
	
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, oldW, oldH, matrix, true);
		if (resizedBitmap != bitmap) {
			bitmap.recycle();
		}
		return resizedBitmap;
	}

	/**
	 * 创建图片缓存文件
	 * 
	 * @param filename
	 *            缓存文件名
	 * @param cacheDir
	 *            缓存目录
	 * @param bitmap
	 *            要缓存的图片
	 * @return 是否正确创建了
	 */
	public static boolean createImageCache(String filename, String cacheDir, Bitmap bitmap) {
		boolean isOk = false;
		FileOutputStream fos = null;
		ByteArrayOutputStream baos = null;
		try {
			// Paths are joined by plain concatenation, so cacheDir must end with a separator. PNG
			// ignores the quality value 90. The whole image is buffered in memory, then written
			// over any earlier file content.
			if (createBlankCacheFile(cacheDir, filename)) {
				baos = new ByteArrayOutputStream();
				if (bitmap.compress(CompressFormat.PNG, 90, baos)) {
					fos = new FileOutputStream(cacheDir + filename, false);
					fos.write(baos.toByteArray());
					fos.flush();
					isOk = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isOk;
	}

	public static boolean createBlankCacheFile(String cacheDir, String filename) throws IOException {
		File cacheFile;
		String filePath;
		File exDir;
		int index;
		boolean created = false;
		// Only the part of filename before the first '/' is made as a subdirectory; "thumbs/a.png"
		// creates cacheDir + "thumbs". A deeper name such as "a/b/c.png" leaves "a/b" uncreated,
		// so filename may hold one directory level at most.
		index = filename.indexOf("/");
		if (index > -1) {
			String exName = filename.substring(0, index);
			exDir = new File(cacheDir + exName);
		} else {
			exDir = new File(cacheDir);
		}
		if (exDir.exists() || exDir.mkdirs()) {
			filePath = cacheDir + filename;
			cacheFile = new File(filePath);
			// A file that already exists also counts as success and is not emptied here.
			if (cacheFile.exists() || cacheFile.createNewFile()) {
				created = true;
			}
		}
		return created;
	}

	/**
	 * 从图像的Uri中获取Path
	 * 
	 * @param uri
	 *            图像在系统媒体库中的uri
	 * @return 图像在设备上的存储路径
	 */
	public static String Uri2Path(Context ctx, Uri uri) {
		String path = null;
		String[] proj = { MediaColumns.DATA };
		ContentResolver cr = ctx.getContentResolver();
		// Gives null when the query returns no cursor or no rows; getColumnIndexOrThrow throws for
		// a missing column rather than returning -1.
		Cursor cursor = cr.query(uri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
				if (index > -1) {
					path = cursor.getString(index);
				}
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 读取原图
	 * 
	 * @param path
	 *            图像的路径
	 * @return 位图对象
	 */
	public static Bitmap readOrignalBitmap(String path) {
		FileInputStream fs = null;
		BufferedInputStream bs = null;
		Bitmap bitmap = null;
		try {
			// Any failure is printed and gives null; decodeStream also returns null for data it
			// cannot decode.
			fs = new FileInputStream(path);
			bs = new BufferedInputStream(fs);
			bitmap = BitmapFactory.decodeStream(bs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bs.close();
				fs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 加载适合屏幕显示的图片
	 * 
	 * @param filePath
	 *            图片文件路径
	 * @param screenWidth
	 *            屏幕宽度
	 * @param screenHeight
	 *            屏幕高度
	 * @return 加载后的图片对象
	 */
	public static Bitmap readBitmapAutoSize(String filePath, int screenWidth, int screenHeight) {
		FileInputStream fs = null;
		BufferedInputStream bs = null;
		Bitmap bitmap = null;
		try {
			fs = new FileInputStream(filePath);
			bs = new BufferedInputStream(fs);
			// The options come from a separate bounds-only decode of the same path, so the file is
			// opened twice.
			BitmapFactory.Options options = setBitmapOption(filePath, screenWidth, screenHeight);
			bitmap = BitmapFactory.decodeStream(bs, null, options);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bs.close();
				fs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	private static BitmapFactory.Options setBitmapOption(String file, int width, int height) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, opt);
	
		int outWidth = opt.outWidth;
		int outHeight = opt.outHeight;
		opt.inDither = false;
		// RGB_565 uses two bytes per pixel and drops alpha, half the memory of ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inSampleSize = 1;
	
		if (outWidth != 0 && outHeight != 0 && width != 0 && height != 0) {
			// The mean of the two per-axis ratios, in integer division. Example: 4000x3000 for a
			// 1000x750 target gives (4 + 4) / 2 = 4. An image smaller than the target gives 0,
			// which the decoder treats as 1. The zero checks keep a zero target from dividing.
			int sampleSize = (outWidth / width + outHeight / height) / 2;
			opt.inSampleSize = sampleSize;
		}
	
		opt.inJustDecodeBounds = false;
		return opt;
	}
	
	public static Bitmap decodeInputStream(Context mContext, InputStream inputStream) throws IOException{
	
	     BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	     DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
	     // Scales the decoded bitmap to the screen density; the stream is not closed here, so the
	     // caller still owns it.
	     bitmapOptions.inTargetDensity = displayMetrics.densityDpi;
	     bitmapOptions.inScaled = true;
	     return BitmapFactory.decodeStream(inputStream, null, bitmapOptions);
	}


}
