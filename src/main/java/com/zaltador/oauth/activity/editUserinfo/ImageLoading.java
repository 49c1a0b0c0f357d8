/*
 * Subclasses choose the cache folder, build the download URL and bind the result to a view in
 * setViewImage. smartLoading blocks and must run off the UI thread. The memory cache is the shared
 * ImgMenmoryCache singleton keyed by the full cache path. download uses NetService's HttpClient.
 */
package com.zaltador.oauth.activity.editUserinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zaltador.oauth.service.NetService;
import com.zaltador.oauth.util.ImageUtil;
import com.zaltador.oauth.util.ImgMenmoryCache;

import java.io.File;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Loads an image by file name: from the memory cache (when enabled), then from the disk cache
 * (getCachePath() + name), then from getDownloadUrl(name), which is saved to the disk cache under
 * the plain name.
 */
public abstract class ImageLoading {
	protected Context ctx;
	/**
	 * Off by default; enableMemoryCache is package-private, so only classes in this package can
	 * turn it on.
	 */
	private boolean useMemoryCache = false;

	public ImageLoading(Context ct) {
		this.ctx = ct;
	}

	void enableMemoryCache() {
		useMemoryCache = true;
	}

	public void notUseMemoryCache() {
		useMemoryCache = false;
	}

	public abstract void setViewImage(ImageView imageView, String filename, int defaultResId);

	public abstract String getCachePath();

	public abstract String getDownloadUrl(String fileName);

	/**
	 * Runs on a worker thread. Returns null when the image can be had from none of the three.
	 */
	protected Bitmap smartLoading(String filename) {
		// The full path is the memory key, so the same name under two cache folders gives two
		// entries.
		String path = getCachePath() + filename;
		ImgMenmoryCache memoryCache = ImgMenmoryCache.getInstance();
		Bitmap bitmap = useMemoryCache ? memoryCache.get(path) : null;
		// Checking existence first avoids a decode of a missing file; a file that decodes to null
		// falls through to the download.
		if (bitmap == null && new File(path).exists()) {
			bitmap = BitmapFactory.decodeFile(path);
		}
		if (bitmap == null) {
			bitmap = download(getDownloadUrl(filename));
			if (bitmap != null) {
				// Only a fresh download is written to disk; images read from disk are not
				// rewritten.
				ImageUtil.createImageCache(filename, getCachePath(), bitmap);
			}
		}
		// Disk and network results are also put in memory, so the next call for this path is
		// served from memory.
		if (bitmap != null && useMemoryCache) {
			memoryCache.insert(path, bitmap);
		}
		return bitmap;
	}

	private Bitmap download(String url) {
		Bitmap bitmap = null;
		try {
			HttpResponse response = NetService.getInstance(ctx).getHttpClient().execute(new HttpGet(url));
			// Any status other than 200 gives null without reading the body.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream in = response.getEntity().getContent();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
