/*
 * Runs the app's startup work. Cache directory setup and cleanup happen on a background thread,
 * and a network check reports to a BootListener. Loaders for favorites, the city list and the
 * nearby list store their results on App.app. Background work goes through App's thread helpers,
 * and each outcome is posted to appMainHandler so listeners run on the main thread.
 */
package cn.com.telrinex.takeout.zutil;

import android.content.Context;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zbean.HistoryBean;
import cn.com.telrinex.takeout.zlistener.DataGetOverListener;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;
import cn.com.telrinex.takeout.zutil.getdata.ShoucangUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class BootUtil {
	public static void saveNotice(boolean on){
		ActivityUtil.saveSetting( App.app.getApplicationContext(),"notiy_open", on ? "on" :"off");
	}
	public static boolean readNotice(){
		String setting = ActivityUtil.readSetting( App.app.getApplicationContext(),"notiy_open");
		// Any value other than "on", including the "null" returned for a missing key, means
		// notices are off.
		return setting.equals("on") ? true : false;
	}
	
	public static void bootInit(){
		App.addBackRunThreads( new Runnable() {
			
			@Override
			public void run() {
				// Order matters: the image directory is created before old files in it are pruned,
				// then leftover camera temp files are removed.
				createImageCache();
				delOutTimeImageCache();
				checkAndDeleExceptPhotoFiles();
			}
		} );
	}
	private static void createImageCache(){
		File f=new File(App.app .comm.getAppDataPath()+"img");
	     if(!f.exists()){
	    	 f.mkdirs(); 
	     }
	}
	/**
	 * 删除到期的频繁更新的缓存信息
	 */
	private static void delOutTimeImageCache(){
		if(HttpPostGetUitl.checkNetWork(App.app )){
			// Ages are in milliseconds: 7 days (604,800,000) on Wi-Fi and 30 days (2,592,000,000)
			// otherwise; the 30-day value needs the long literal because it exceeds int range.
			final long wifiTime=(60*60*24*7*1000);
			final long mobileTime=(60L*60*24*30*1000);
			long maxAge;
			File fparent=new File(App.app .comm.getAppDataPath()+"img");
			if(HttpPostGetUitl.isWifi( App.app ))
				maxAge=wifiTime;
			else
				maxAge=mobileTime;
			
		       if(!fparent.exists()){
		    	   return;
				}
		       File[] fs = fparent.listFiles();
		       if(fs==null){
		    	   return;
		       }
		       long lmTime;
		       long thisTime=new Date().getTime();
		       for(int i=0;i<fs.length;i++){
		         if(fs[i].isFile()){
		          lmTime = fs[i].lastModified();
		          // Files reporting a zero modification time are kept; any other file older than
		          // maxAge is deleted.
		          if(lmTime>0&&thisTime-lmTime>maxAge){
		           fs[i].delete();
		          }
		          
		         }
		       }
	    
		}
	}
	
	/**
	 * 删除相机拍摄留下的临时照片文件
	 */
	private static void checkAndDeleExceptPhotoFiles(){
		try {
			
		 
			File f=new File(ActivityUtil.getCamerSaveTempPath( ));
			
			if( f.exists() ){
				File[] fs = f.listFiles();
				for(int i=0;i<fs.length;i++){
					if(fs[i].isFile()){
						fs[i].delete();
					}
				}
				
			}
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 查看是否可以联网
	 * @param mContext
	 * @param mBootListener
	 */
	public static void bootNetworkCheck( Context mContext,final BootListener mBootListener){
		
		App.addBackRunThreads( new Runnable() {
			
			@Override
			public void run() {
				// netCheckStart stays true until the result is posted back to the main thread,
				// where it is cleared.
				App.app .netCheckStart = true ;
				
				// Both the system connectivity state and comm's own check must pass for the
				// network to count as up.
				boolean connected = HttpPostGetUitl.checkNetWork( App.app )&&App.app.comm.checkNetwork2();
				if (!connected) {
		            
	            	 App.app.appMainHandler.post( new Runnable() {
						
						@Override
						public void run() {
							 App.app .netCheckStart = false;
					            	App.app.netState=false;
									if( mBootListener!= null ){
										mBootListener.runNewError() ;
									}
						}
					});
	            	  
                } else {
                	
                    App.app.appMainHandler.post( new Runnable() {
						
						@Override
						public void run() {
							
		                    App.app .netCheckStart = false ; 
		                    App.app.netState=true ;
							if( mBootListener!= null ){
								mBootListener.runNewOK() ;
							}
						}
					});
                }
				
			
			}
		});
	}
	
	public static void getShouCang (final DataGetOverListener mListener,final Context mContext){
		// Without a bound account and a session id, the cached favorites are dropped and no
		// listener is called.
		if(AccountManager.isBindAccount( mContext ) && AccountManager.getSessionId(mContext ) != null ){
			
				final String sid =AccountManager.getSessionId(mContext );
				
				App.addBackRunThread( new Runnable() {
					
					@Override
					public void run() {
						ArrayList<HistoryBean> mHistoryBeans = ShoucangUtil.getData( sid) ; 
						if( mHistoryBeans != null ){
							// The list is stored on App from the worker thread before the listener
							// is posted to the main thread.
							App.app.mArrayHistoryBean = mHistoryBeans ; 
							runOver( mListener ) ; 
						}else{
							runError(mListener) ; 
						}
						
					}
				});

			
		}else{
			App.app.mArrayHistoryBean = null ; 
		}
		
	}
	
	private static void runOver( final DataGetOverListener mListener){
		if( mListener!= null ){
			App.app.appMainHandler.post( new Runnable() {
				
				@Override
				public void run() {
					mListener.runOver() ; 
				}
			});
			
		}
		
	}
	private static void runError( final DataGetOverListener mListener){
		if( mListener!= null ){
			App.app.appMainHandler.post( new Runnable() {
				
				@Override
				public void run() {
					mListener.runError() ; 
				}
			});
			
		}
		
	}
	
	/**
	 * 获取 城市 列表
	 */
	public static void getCityList(){
		// Runs synchronously on the caller's thread and replaces the cached province list with
		// whatever getCity returns.
		App.app.mShengBeans = App.app.mGetData.getCity() ;  
	}
	
	/**
	 * 初始化  周边信息列表
	 * @param lons
	 * @param lats
	 */
	public static void getZhoubian( final double lons, final double lats, final double saveLats, final double saveLngs, final boolean netOK, final DataGetOverListener mListener ){
		App.addBackRunThread( new Runnable() {
			
			@Override
			public void run() {
			 // lats is passed before lons here, the reverse of this method's own parameter order.
			 ArrayList<FenBean> mFenBeans =	App.app.mGetData.getZhouBianList(lats , lons , saveLats, saveLngs, netOK) ;
			 if( mFenBeans != null ){
				 App.app.mZhouBianList = mFenBeans ; 
				 
				 runOver(mListener ) ; 
				 
			 }else{
				 runError( mListener );
			 }
				
				
			}
		} ) ; 
		
		
		
	}
	
	/**
	 *  解压 热门图片 到 图片缓存目录
	 */
	public static void unzipHotPhoto(){
		 try {
				// Unzip failures are ignored, so the cache is simply left without the bundled
				// images.
				FileOperationUtil.unzipFiles( App.app,R.raw.hot_photo,  App.app.comm.getAppDataPath()+"img");
			} catch (Exception e) {
				
			}
		
	}
	
	public static interface BootListener{
		/**
		 * 联网失败 并 结束
		 */
		void runNewError() ; 
		
		/**
		 * 联网成功 并 结束
		 */
		void runNewOK() ; 
	}

}
