/*
 * Gathers static helpers shared by activities: toasts and dialogs, string and city values in the
 * private preference file named by SHAREPRE, and system settings screens. It also opens the
 * dialer, camera and image viewer, and launches other apps or their promotion screen. Each helper
 * that starts an external activity catches the failure and shows a toast instead of crashing.
 * readSetting and saveSetting are the general preference pair, and isFullMem and the network
 * dialog build on them and on the settings helpers.
 */
package cn.com.telrinex.takeout.zutil;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import cn.com.telrinex.takeout.ad.AdActivity;
import cn.com.telrinex.takeout.comm.Common;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.zbeans.LocalBean;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ActivityUtil {

	/**
	 * Request codes passed to startActivityForResult; each must stay distinct so onActivityResult
	 * can tell the results apart.
	 */
	public static final int ADDREQUESTCODE = 101;
	public static final int UPDATEREQUESTCODE = 102;
	public static final int SHOWREQUESTCODE = 103;
	public static final int IMAGEREQUESTCODE = 104;
	public static final int CAMERREQUESTCODE= 100;
	
	public static final String NO_NETWORK_MESSAGE = "无法连接网络";
	
	/**
	 * Name of the private SharedPreferences file that every read and save in this class uses.
	 */
	public static final String SHAREPRE = "takeout";
	
	
	public static void showMessage(String message){
		Toast.makeText(App.app .getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	public static String readCityHz(Context context){
		 SharedPreferences mSharedPreferences = context.getSharedPreferences( SHAREPRE,Context.MODE_PRIVATE);
		 // Returns the literal string "null", not a Java null, when no city was saved; readCityID
		 // likewise returns 0.
		 return mSharedPreferences.getString("saveCityHz","null");
	}
	
	public static int readCityID( Context context){
		 SharedPreferences mSharedPreferences = context.getSharedPreferences( SHAREPRE,Context.MODE_PRIVATE);
		 return mSharedPreferences.getInt("saveCityID", 0);
	}
	
	public static boolean saveCity(String hz,int id, Context context){
		 SharedPreferences mSharedPreferences = context.getSharedPreferences( SHAREPRE,Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = mSharedPreferences.edit();
		 editor.putString("saveCityHz",hz);
		 editor.putInt("saveCityID", id);
		// commit writes synchronously and returns false if the write failed; both keys are stored
		// in one commit.
		return editor.commit();
	}
	
	
	/**
	 * 进入网络设置页面
	 * WIFI和移动网络
	 */
	public static void goNetworkSetting(final Context mContext){
		
		final String[] strs = new String[]{"设置WIFI","设置移动网络"};
		
		final AlertDialog.Builder mBuilder=new AlertDialog.Builder(mContext);
		mBuilder.setItems(strs, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The choice is matched by label text, so renaming an item in strs changes which
				// branch runs.
				if( strs[which].equals("设置WIFI")){
					enterWifiSetting(mContext);
				}else{
					// Before mobile network settings are opened, setOffLine(false) tries to turn
					// airplane mode off.
					setOffLine( false,mContext);
					enterMobileNetSetting(mContext);
				}
			}
		});
		mBuilder.setNegativeButton("取消", null);
		mBuilder.create().show();
		
	}
	
	
	
	
	public static void callPhone(String number, Context mContext){
		// ACTION_DIAL only fills the number into the dialer and the user still places the call, so
		// no call permission is needed.
		Uri uri = Uri.parse("tel:" + number);
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			mContext.startActivity(intent);
		} catch (Exception e) {
			App.app.comm.showToast("没有相关拨号程序");
		}
	}
	
	public static void enterWifiSetting(Context mContext){
		Intent intent;
		try {
			// Falls back to the broader wireless settings screen if no activity handles the Wi-Fi
			// settings action.
			intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
			mContext.startActivity(intent);
		} catch (Exception e) {
			try {
				intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				mContext.startActivity(intent);
			} catch (Exception e2) {
				App.app.comm.showToast("进入设置失败");
			}
			
		}
	}
	
	public static void enterMobileNetSetting(Context mContext) {
		try {
			// The data roaming screen is tried first, then the wireless settings screen, and a
			// toast is shown if both fail.
			Intent intent = new Intent(
					android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);

			mContext.startActivity(intent);

		} catch (Exception e) {
			try {
				Intent intent = new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS);

				mContext.startActivity(intent);

			} catch (Exception e2) {
				App.app.comm.showToast("进入网络设置失败");
			}

		}
	}
	
	
	public static void printLog(String message){
		Log.e("外卖测试", message);
	}
	
	/**
	 * 相机照片路径
	 * @return
	 */
	public static String getCamerImagePath(){
		// getAppDataPath is concatenated directly, so it must end with a separator for this to
		// name a subdirectory.
		return App.app .comm.getAppDataPath()+"camer";
	}
	/**
	 * 相机拍摄照片临时路径
	 * @return
	 */
	public static String getCamerSaveTempPath(){
		return App.app .comm.getAppDataPath()+"camer/temp";
	}
	
	public static void openCamer( Activity context, File fin, int requestCode, Common comm){
		try {
			Intent intent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
			// EXTRA_OUTPUT asks the camera app to write the photo to fin, so the caller reads the
			// picture from that file after the result arrives.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(fin) );
			context.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			comm.showToast("没有发现可用的程序");
		}
	}
	
	
	public static void openImage(File file, Activity mActivity, Common comm){
			try {
				Intent intent=new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile( file), "image/*");
				mActivity.startActivity(intent);
			} catch (Exception e) {
				comm.showToast("没有发现可用的程序");
			}

		
	}
	
	public static boolean isFullMem( Context context ){
		  // Once low memory has been seen, "gone" is stored and every later call returns true
		  // without checking memory again.
		  boolean isFull= readSetting(context, "camerGone").equals("gone");
		  if(!isFull){
		        ActivityManager am = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)); 
		        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo(); 
		        am.getMemoryInfo(mi); 
		        // The threshold is 32 MiB, 32*1024*1024 = 33,554,432 bytes; availMem at or below
		        // it counts as full.
		        isFull=mi.availMem > (32*1024*1024) ? false:true;
		        if(isFull){
		        	saveSetting(context,"camerGone","gone");
		        }
		    }
		  
		  return isFull;
	}
	
	public static void showMessageDialog(Context context,String message,String title){
		AlertDialog.Builder mBuilder=new AlertDialog.Builder(context);
		mBuilder.setMessage(message);
		mBuilder.setTitle(title);
		mBuilder.setNegativeButton("确定", null);
		mBuilder.create().show();
	}
	
	public static String readSetting(Context context,String pre){
		SharedPreferences mSharedPreferences = context.getSharedPreferences( SHAREPRE,Context.MODE_PRIVATE);
		// Missing keys read as the string "null", so callers can compare with equals without a
		// null check.
		return mSharedPreferences.getString(pre,"null");
	}
	
	public static boolean saveSetting(Context context,String pre,String value){
		SharedPreferences mSharedPreferences = context.getSharedPreferences( SHAREPRE,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(pre,value);
		return editor.commit();
	}
	
	
	/**
	 * 打开或者关闭飞行模式
	 * 
	 * @param setAirPlane
	 *            开关
	 * @param mContext
	 *            上下文
	 */
	public static void setOffLine(boolean setAirPlane, Context mContext) {

		// Writes the system setting, then broadcasts the airplane-mode action so receivers see the
		// change. Newer systems refuse both to apps; the refusal is ignored.
		try {
			Settings.System.putInt(mContext.getContentResolver(),

			Settings.System.AIRPLANE_MODE_ON, setAirPlane ? 1 : 0);

			Intent mintent = new Intent("android.intent.action.AIRPLANE_MODE");
			mintent.putExtra("TestCode", "ellic");

			mContext.sendBroadcast(mintent);
		} catch (SecurityException e) {
		}

	}
	
	
	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel before truncation: 3 dip at density 1.5 gives 4.5
		// + 0.5 = 5.0, cast to 5.
		return (int) (dipValue * scale + 0.5f);

	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 25 px at density 1.5 gives 16.67 + 0.5 = 17.17, cast to 17.
		return (int) (pxValue / scale + 0.5f);
	}
	
	
	/**
	 * 检查当前城市是否是通过定位得到
	 * @return
	 */
	public static boolean checkLocationCity(){
		LocalBean mLocalBean=App.app .mLocalBean;
		if(mLocalBean.getLocalCity()!=null){
			// A city counts as located only when both coordinates are non-zero; 0.0 is treated as
			// no fix.
			if(mLocalBean.getLats()!=0d&&mLocalBean.getLons()!=0d){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 检查当前城市是否是本地城市
	 * @return
	 */
	public static boolean checkCity(){
		String localCity= App.app .mLocalBean.getLocalCity();
		if(localCity!=null){
			if(localCity.length()!=0){
				// This is a prefix match, so a located name that begins with the stored city name
				// and has more text after it still counts.
				if(localCity.startsWith( App.app.cityNameHz )){
					return true;
				}else {
					return false;
				}
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
	
	public static void runAppTag(String tag, Context mContext, Common comm ){
		// Each tag maps to one package. If that package is not installed, AdActivity opens with
		// the tag as its type; otherwise the package's launch intent is started. An analytics
		// event is logged in both branches.
		if(tag.equals("8684公交")){
			if(!comm.isAppInstall("cn.zaltador.main")){
				MobclickAgent.onEvent(mContext, "Toolbox",
						"公交广告");
				Intent intent = new Intent(mContext,
						AdActivity.class);
				intent.putExtra("type", "8684公交");
				mContext.startActivity(intent);
			}else{
				MobclickAgent.onEvent(mContext, "Toolbox",
						"启动公交");
				Intent intent = new Intent();
				intent = mContext
						.getPackageManager()
						.getLaunchIntentForPackage(
								"cn.zaltador.main");
				mContext.startActivity(intent);
			}
		}else if(tag.equals("8684地铁")){
			
			
			if(!comm.isAppInstall("cn.zaltador.metro.main")){
				MobclickAgent.onEvent(mContext, "Tools", "点击地铁推荐");
				Intent intent = new Intent(mContext,
						AdActivity.class);
				intent.putExtra("type", "8684地铁");
				mContext.startActivity(intent);
			}else{
				MobclickAgent.onEvent(mContext, "Tools", "点击地铁启动");
				Intent intent = new Intent();
				intent = mContext
						.getPackageManager()
						.getLaunchIntentForPackage(
								"cn.zaltador.metro.main");
				mContext.startActivity(intent);
			}
			
		}else if(tag.equals("8684火车")){
			
			
			if(!comm.isAppInstall("cn.lieche.main")){
				MobclickAgent.onEvent(mContext, "Tools", "点击火车推荐");
				Intent intent = new Intent(mContext,
						AdActivity.class);
				intent.putExtra("type", "8684火车");
				mContext.startActivity(intent);
			}else{
				MobclickAgent.onEvent(mContext, "AD_AWARY",
						"火车广告");
				Intent intent = new Intent();
				intent = mContext
						.getPackageManager()
						.getLaunchIntentForPackage(
								"cn.lieche.main");
				mContext.startActivity(intent);
			}
			
		}
	}
}
