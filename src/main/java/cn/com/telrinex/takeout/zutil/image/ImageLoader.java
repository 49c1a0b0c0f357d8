/*
 * Loads images for the UI and keeps decoded results in a map of soft references keyed by URL,
 * which memory pressure can clear. The listener-based loadImage methods work on threads from
 * App.addBackRunThreads and always deliver through App.app.appMainHandler, so OnImageLoadListener
 * callbacks run on the main thread. loadImageFromUrl expands a relative path into a full address
 * and, when external storage is mounted, caches the file on disk by downloading to a temporary
 * file and re-reading it through a recursive call. getImage is the blocking variant that
 * substitutes bundled drawables on empty or failed loads.
 */
package cn.com.telrinex.takeout.zutil.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import cn.com.telrinex.takeout.comm.Common;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageLoader {	//图片处理类
	/**
	 * Base address put in front of relative image paths when loadImageFromUrl is called with isurl
	 * false.
	 */
	private static final String ImgUrl="http://img.takeout.example/";
	/**
	 * Drawables and Bitmaps share this one map, so each reader checks the type and treats a
	 * mismatch like a miss.
	 */
	private HashMap<String, SoftReference<Object>> imageCache = new HashMap<String, SoftReference<Object>>();
	/**
	 * The two tag objects are handed back unchanged so the caller can match a result to its view.
	 */
	public interface OnImageLoadListener {//界面处理接口
		void onImageLoad(Object mTag1,Object mTag2, Object drawable);
		void onError(Object mTag1,Object mTag2);
		void onNull(Object mTag1,Object mTag2);
	}
	public void loadImage(final Object mTag1,final Object mTag2,final String imageUrl,final OnImageLoadListener listener,final Common comm) {
		// URLs shorter than 8 characters go to onNull straight away, on the calling thread, with
		// no background work.
		if (imageUrl==null||imageUrl.length()<8){
			listener.onNull(mTag1,mTag2);
		}else{
			App.addBackRunThreads(new Runnable() {
				@Override
				public void run() {
					loadImage(imageUrl,mTag1,mTag2,listener,comm);
				}
			});
		}
	}
	private void loadImage(final String mImageUrl,final Object mTag1,final Object mTag2,final OnImageLoadListener mListener,final Common comm){
		// A cleared soft reference or a cached Bitmap counts as a miss and falls through to a
		// fresh load.
		if (imageCache.containsKey(mImageUrl)) {//缓存已经存在，直接返回
			SoftReference<Object> softReference = imageCache.get(mImageUrl);
			if (softReference != null) {
				final Drawable drawable = softReference.get() instanceof Drawable ? (Drawable) softReference.get() : null;
				if (drawable != null) {
					App.app.appMainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mListener.onImageLoad(mTag1, mTag2, drawable);
						}
					});
					return;
				}
			}
		}
		try{//异常处理
			final Drawable drawable = loadImageFromUrl(mImageUrl,comm,0,false);
			if (drawable != null)
				imageCache.put(mImageUrl, new SoftReference<Object>(drawable));
			// onImageLoad is posted even when drawable is null, so listeners must handle a null
			// image; only exceptions lead to onError.
			App.app.appMainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mListener.onImageLoad(mTag1, mTag2, drawable);
				}
			});
		}catch (final Exception e) {
			App.app.appMainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mListener.onError(mTag1, mTag2);
				}
			});
		}
	}
	/**
	 * ltime counts attempts: each call with a usable URL increments it, and once it reaches 5 an
	 * IOException ends the recursion, e.g. a download that keeps yielding an unreadable file fails
	 * on the sixth call.
	 */
	public static Drawable loadImageFromUrl(String imageUrl,Common comm,int ltime,boolean isurl ) throws Exception {
		Drawable drawable;
		// Paths shorter than 5 characters return the bundled down_null drawable with no network
		// use.
		if (imageUrl==null||imageUrl.length()<5){
			drawable=App.app.getApplicationContext().getResources().getDrawable(R.drawable.down_null);
		}else{
			if (ltime>=5)throw new IOException();
			else ltime++;
			String ur=imageUrl;
			if (!isurl)ur=ImageLoader.ImgUrl+imageUrl+"!9060";
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//获取sd卡状态
				// The disk cache name comes from the original path, not the expanded URL.
				File file = new File(comm.getAppDataPath()+"img/"+ImageUtil.replayUrl(imageUrl));
				File parentFile =new File(file.getParent()); 
	            if(!parentFile.exists()){//目录不存在，建立目录
	            	parentFile.mkdirs();
	            }
	            if (file.exists()){
	            	// Files under 1024 bytes are treated as incomplete and deleted, as are files
	            	// that fail to decode, so the download below replaces them.
	            	if (file.length()<1024){
	            		file.delete();
	            	}else{
	            		drawable = Drawable.createFromStream(new FileInputStream(file), "src");
	            		if (drawable!=null)return drawable;
	            		else file.delete();
	            	}
	            }
	            InputStream responses = HttpPostGetUitl.getInputStreamFromResponse(HttpPostGetUitl.getInputStreamFromURL(ur));
				DataInputStream in = new DataInputStream(responses);
				// Downloading under a separate name and renaming afterwards keeps a partial
				// transfer from sitting under the cache name.
				File tfile = new File(file.getParent()+file.getName()+"_");//临时文件名
				FileOutputStream out = new FileOutputStream(tfile);	
				byte[] buffer = new byte[2048];
				int count = 0;
				while ((count = in.read(buffer)) != -1)
					out.write(buffer, 0, count);
				out.flush();
				in.close();
				out.close();
				tfile.renameTo(file);
				// The recursive call puts the fresh file through the size and decode checks above
				// and counts as another attempt.
				return loadImageFromUrl(imageUrl, comm,ltime,isurl);
			}else{
				// Without external storage the stream is decoded directly and nothing is cached on
				// disk.
				InputStream responses = HttpPostGetUitl.getInputStreamFromResponse(HttpPostGetUitl.getInputStreamFromURL(ur));
				drawable = Drawable.createFromStream(responses, "src");
				return drawable;
			}
		}
		return drawable;
	}

	/**
	 * Blocks the calling thread: an exception yields down_error, a null decode yields down_null,
	 * and only real images are cached.
	 */
	public Drawable getImage(String imageUrl){//直接获取图片内容
		Drawable drawable;
		if (imageCache.containsKey(imageUrl)){
			SoftReference<Object> softReference = imageCache.get(imageUrl);
			drawable = softReference.get() instanceof Drawable ? (Drawable) softReference.get() : null;
			if (drawable!=null)
				return drawable;
		}
		try {
			drawable = loadImageFromUrl(imageUrl,App.app.comm,0,false);
			if (drawable==null){
				drawable=App.app.getResources().getDrawable(R.drawable.down_null);
			}else{
				imageCache.put(imageUrl, new SoftReference<Object>(drawable));
			}
		} catch (final Exception e) {
			drawable=App.app.getResources().getDrawable(R.drawable.down_error);
		}
		return drawable;
	}
	/**
	 * ImageUtil.getImage does the loading at the requested width and height, and its result,
	 * possibly null, goes to onImageLoad; this overload never calls onError or onNull.
	 */
	public void loadImage(final Object mTag1,final Object mTag2,final String imageUrl,final OnImageLoadListener listener,final int width,final int height) {
		App.addBackRunThreads(new Runnable() {
			@Override
			public void run() {
				if (imageCache.containsKey(imageUrl)) {
					SoftReference<Object> softReference = imageCache.get(imageUrl);
					// The cache key is the URL alone, so a Bitmap cached at one size is returned
					// for later requests of any size.
					final Bitmap bitmap = softReference.get() instanceof Bitmap ? (Bitmap) softReference.get() : null;
					if (bitmap != null) {
						App.app.appMainHandler.post(new Runnable() {
							
							@Override
							public void run() {
								listener.onImageLoad(mTag1, mTag2, bitmap);
							}
						});
						return;
					}
				}
				final Bitmap bitmap = ImageUtil.getImage(imageUrl, width, height);
				if (bitmap != null)
					imageCache.put(imageUrl, new SoftReference<Object>(bitmap));
				App.app.appMainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						listener.onImageLoad(mTag1, mTag2, bitmap);
					}
				});
			}
		});
		
	}
}
