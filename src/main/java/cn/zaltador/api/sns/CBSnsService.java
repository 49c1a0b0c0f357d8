/*
 * Front end for posting, authorizing and following on four social services. The static share*
 * methods open UpdateStatusActivity with an Intent whose extras carry the content. The instance
 * auth*, update* and follow* methods call the service managers directly. Every entry point first
 * records the target in the static field to and the caller's callback in shareListener, which are
 * left for code outside this class to read when reporting the result. Because both are static,
 * only one request is tracked at a time, and a new call replaces the previous callback until
 * release clears it.
 */
package cn.zaltador.api.sns;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.zaltador.api.activity.UpdateStatusActivity;
import cn.zaltador.api.exp.CBSnsException;
import cn.zaltador.api.qweibo.QWeiboManager;
import cn.zaltador.api.qzone.QZoneManager;
import cn.zaltador.api.renr.RenrManager;
import cn.zaltador.api.sina.SinaManager;

/**
 * 分享服务主要方法的封装。
 * 
 */
public class CBSnsService {
	
	/**
	 * Names the service a request went to; stored in to and passed back through
	 * DataSendCallbackListener.
	 */
	public enum SHARE_TO{SINA,QWEIBO,QZONE,QZONE_ALBUM,RENR,RENR_ALBUM};
	
	/**
	 * Kind of operation reported back through DataSendCallbackListener.
	 */
	public enum ACTION_TYPE{UPDATE,FOLLOW,AUTH};
	
	/**
	 * Intent extra keys written by the do* helpers below; the receiving activity must read the
	 * same strings, so renaming a value means changing both sides.
	 */
	public static final String SINA_SHARE_EXTRA = "sina";
	public static final String SINA_PIC_EXTRA = "sina_pic";
	
	public static final String QWEIBO_SHARE_EXTRA = "qweibo";
	
	public static final String QZONE_SHARE_EXTRA_TITLE = "qzone_title";
	public static final String QZONE_SHARE_EXTRA_URL = "qzone_url";
	public static final String QZONE_SHARE_EXTRA_SUMMARY = "qzone_summary";
	public static final String QZONE_SHARE_EXTRA_COMMENT = "qzone_comment";
	public static final String QZONE_SHARE_EXTRA_IMAGE = "qzone_image";
	public static final String QZONE_SHARE_EXTRA_PHOTO_DESC = "qzone_phone_desc";
	public static final String QZONE_SHARE_EXTRA_ALBUM_ID = "qzone_album_id";
	public static final String QZONE_SHARE_EXTRA_FEED = "qzone_need_feed";
	
	public static final String RENR_SHARE_EXTRA_URL = "renr_url";
	public static final String RENR_SHARE_EXTRA_COMMENT = "renr_comment";
	public static final String RENR_SHARE_EXTRA_PIC = "renr_pic";
	public static final String RENR_SHARE_EXTRA_ALBUM = "renr_album";
	public static final String RENR_SHARE_EXTRA_TITLE = "renr_title";
	
	/**
	 * Shared by all instances and by both static and instance calls; each request overwrites it,
	 * so it always reflects the latest request only.
	 */
	public static SHARE_TO to = null;
	public static DataSendCallbackListener shareListener=null;
	/**
	 * True while a callback is still held, that is after any share, auth, update or follow call
	 * and before release.
	 */
	public static boolean need2Release(){
		if(shareListener!=null){
			return true;
		}
		return false;
	}
	public static void release(){
		shareListener=null;
	}
	private Context mContext;
	private SinaManager mSinaManager;
	private QZoneManager mQZoneManager;
	private QWeiboManager mQWeiboManager;
	private RenrManager mRenRenManager;
	/**
	 * Each manager is obtained with the context and a null second argument; the RenR manager is
	 * created new for every service object, while the others come from getInstance.
	 */
	public CBSnsService(Context context) {
		mContext = context;
		mSinaManager = SinaManager.getInstance(mContext, null);
		mQZoneManager = QZoneManager.getInstance(mContext, null);
		mQWeiboManager = QWeiboManager.getInstance(mContext, null);
		mRenRenManager = new RenrManager(mContext, null);
	}
	
	/**
	 * The picture extra is added only when bitmap is non-null, so a text-only share produces an
	 * Intent with just SINA_SHARE_EXTRA.
	 */
	private static void doShareToSina(Context context, String newStatus,
			Bitmap bitmap) {
		Intent intent = new Intent(context, UpdateStatusActivity.class);
		intent.putExtra(SINA_SHARE_EXTRA, newStatus);
		if (bitmap != null) {
			intent.putExtra(SINA_PIC_EXTRA, bitmap);
		}
		context.startActivity(intent);
	}

	private static void doShareToQWeibo(Context context, String newStatus) {
		Intent intent = new Intent(context, UpdateStatusActivity.class);
		intent.putExtra(QWEIBO_SHARE_EXTRA, newStatus);
		context.startActivity(intent);
	}
	
	private static void doShareToQZone(Context context, String title,
			String url, String comment, String summary, String image) {

		Intent intent = new Intent(context, UpdateStatusActivity.class);
		intent.putExtra(QZONE_SHARE_EXTRA_TITLE, title);
		intent.putExtra(QZONE_SHARE_EXTRA_SUMMARY, summary);
		intent.putExtra(QZONE_SHARE_EXTRA_URL, url);
		intent.putExtra(QZONE_SHARE_EXTRA_COMMENT, comment);
		intent.putExtra(QZONE_SHARE_EXTRA_IMAGE, image);
		
		context.startActivity(intent);
	}
	
	/**
	 * needfeed is stored as an int extra and the album id as a String, so the reader must fetch
	 * them with matching types and keys.
	 */
	private static void doShareToQZoneAlbum(Context context,String photodesc,String title, String albumid, Bitmap image,int needfeed){
		Intent intent = new Intent(context, UpdateStatusActivity.class);
		
		intent.putExtra(QZONE_SHARE_EXTRA_PHOTO_DESC, photodesc);
		intent.putExtra(QZONE_SHARE_EXTRA_TITLE, title);
		intent.putExtra(QZONE_SHARE_EXTRA_ALBUM_ID, albumid);
		intent.putExtra(QZONE_SHARE_EXTRA_IMAGE, image);
		intent.putExtra(QZONE_SHARE_EXTRA_FEED, needfeed);
		
		context.startActivity(intent);
	}
	private static void doShareToRenR(Context context,String url, String comment){
		Intent intent = new Intent(context, UpdateStatusActivity.class);
		intent.putExtra(RENR_SHARE_EXTRA_URL, url);
		intent.putExtra(RENR_SHARE_EXTRA_COMMENT, comment);
		context.startActivity(intent);
	}
	/**
	 * The album id goes in as a long extra; title and description reuse the RenR title and comment
	 * keys.
	 */
	private static void doShareToRenRAlbum(Context context,long aid,Bitmap bitmap,String title, String description,DataSendCallbackListener returnListener){
		Intent intent = new Intent(context, UpdateStatusActivity.class);
		intent.putExtra(RENR_SHARE_EXTRA_ALBUM, aid);
		intent.putExtra(RENR_SHARE_EXTRA_PIC, bitmap);
		intent.putExtra(RENR_SHARE_EXTRA_TITLE, title);
		intent.putExtra(RENR_SHARE_EXTRA_COMMENT, description);
		
		context.startActivity(intent);
	}
	
	/**
	 * Text-only overload; it delegates with a null bitmap, so no picture extra is added.
	 */
	public static void shareToSina(Context context,String newStatus,DataSendCallbackListener returnListener){
		to = SHARE_TO.SINA;
		shareListener = returnListener;
		doShareToSina(context, newStatus, null);
	}
	public static void shareToSina(Context context, String newStatus,
			Bitmap bitmap,DataSendCallbackListener returnListener) {
		to = SHARE_TO.SINA;
		shareListener = returnListener;
		doShareToSina(context, newStatus, bitmap);
	}

	/**
	 * Like every static share method, it sets to and shareListener before starting the activity,
	 * so the callback is registered before any result can be reported.
	 */
	public static void shareToQWeibo(Context context, String newStatus,DataSendCallbackListener returnListener) {
		to = SHARE_TO.QWEIBO;
		shareListener = returnListener;
		doShareToQWeibo(context, newStatus);
	}
	
	public static void shareToQZone(Context context, String title,
			String url, String comment, String summary, String image,DataSendCallbackListener returnListener) {
		to = SHARE_TO.QZONE;
		shareListener = returnListener;
		doShareToQZone(context, title, url, comment, summary, image);
	}
	public static void shareToQZoneAlbum(Context context,String photodesc,String title, String albumid, Bitmap image,int needfeed,DataSendCallbackListener returnListener){
		to = SHARE_TO.QZONE_ALBUM;
		shareListener = returnListener;
		doShareToQZoneAlbum(context,photodesc,title,albumid,image,needfeed);
	}
	public static void shareToRenR(Context context,String url, String comment,DataSendCallbackListener returnListener){
		to = SHARE_TO.RENR;
		shareListener = returnListener;
		doShareToRenR(context,url,comment);
	}
	public static void shareToRenRAlbum(Context context,long aid,Bitmap bitmap,String title, String description,DataSendCallbackListener returnListener){
		to = SHARE_TO.RENR_ALBUM;
		shareListener = returnListener;
		doShareToRenRAlbum(context,aid,bitmap, title, description,returnListener);
	}
	
	/**
	 * The auth checks only read state held by each manager; they leave to and shareListener
	 * untouched.
	 */
	public boolean isSinaAuth() {
		return mSinaManager.isAuth();
	}

	public boolean isQZoneAuth() {
		return mQZoneManager.isAuth();
	}
	
	public boolean isQWeiboAuth() {
		return mQWeiboManager.isAuth();
	}
	
	public boolean isRenRAuth() {
		return mRenRenManager.isAuth();
	}
	public boolean isFollowSina(String uid) {
		return mSinaManager.isFollow(uid);
	}
	/**
	 * Logout clears the stored credentials in the manager but keeps any callback in shareListener;
	 * call release to drop it.
	 */
	public void logoutSina(){
		mSinaManager.clearCertificate();
	}
	public void logoutQWeibo(){
		mQWeiboManager.clearCertificate();
	}
	public void logoutQZone(){
		mQZoneManager.clearCertificate();
	}
	public void logoutRenR(){
		mRenRenManager.clearCertificate();
	}
	/**
	 * Every auth method records the target and callback first, then calls authAndShare with false.
	 */
	public void authSina(DataSendCallbackListener callback){
		to = SHARE_TO.SINA;
		shareListener = callback;
		mSinaManager.authAndShare(false);
	}
	public void authQZone(DataSendCallbackListener callback) {
		to = SHARE_TO.QZONE;
		shareListener = callback;
		mQZoneManager.authAndShare(false);
	}

	public void authQWeibo(DataSendCallbackListener callback) {
		to = SHARE_TO.QWEIBO;
		shareListener = callback;
		mQWeiboManager.authAndShare(false);
	}

	public void authRenR(DataSendCallbackListener callback) {
		to = SHARE_TO.RENR;
		shareListener = callback;
		mRenRenManager.authAndShare(false);
	}
	public void updateToSina(String status, Bitmap bitmap,DataSendCallbackListener returnListener) {
		to = SHARE_TO.SINA;
		shareListener = returnListener;
		mSinaManager.update(status, bitmap);
	}

	/**
	 * Unlike shareToQZone, this posts through the manager directly instead of opening an activity.
	 */
	public void updateToQZone(String title,String url, String comment,String summary, String image,DataSendCallbackListener returnListener) {
		to = SHARE_TO.QZONE;
		shareListener = returnListener;
		mQZoneManager.update(title, url, summary, comment, image);
	}
	/**
	 * Album uploads are tracked as QZONE_ALBUM so the callback can tell them apart from ordinary
	 * QZone posts.
	 */
	public void updateToQZoneAlbum(String photodesc,String title, String albumid, Bitmap image,int needfeed,DataSendCallbackListener returnListener) {
		to = SHARE_TO.QZONE_ALBUM;
		shareListener = returnListener;
		mQZoneManager.upload(photodesc, title, albumid, image,needfeed);
	}
	public void updateToQWeibo(String status,DataSendCallbackListener returnListener) {
		to = SHARE_TO.QWEIBO;
		shareListener = returnListener;
		mQWeiboManager.update(status);
	}
	
	/**
	 * The overload with a picture goes through the manager's upload rather than update, while
	 * still reporting under QWEIBO.
	 */
	public void updateToQWeibo(String status,  Bitmap bitmap,DataSendCallbackListener returnListener) {
		to = SHARE_TO.QWEIBO;
		shareListener = returnListener;
		mQWeiboManager.upload(status, bitmap);
	}
	
	/**
	 * Passes a fixed first argument to the manager's update together with comment and url.
	 */
	public void updateToRenR(String url, String comment,DataSendCallbackListener returnListener) {
		to = SHARE_TO.RENR;
		shareListener = returnListener;
		mRenRenManager.update("6",comment, url);
	}
	public void updateToRenRAlbum(long aid,Bitmap bitmap,String title, String description,DataSendCallbackListener returnListener) {
		to = SHARE_TO.RENR_ALBUM;
		shareListener = returnListener;
		mRenRenManager.upload(aid,bitmap,title,description);
	}
	/**
	 * Follow requests are recorded under SHARE_TO.SINA, so the callback tells them apart from
	 * posts only by the ACTION_TYPE it receives.
	 */
	public void followSinaUser(String uid,DataSendCallbackListener listener){
		to = SHARE_TO.SINA;
		shareListener = listener;
		mSinaManager.followUser(uid);
	}
	/**
	 * Callback for any request started here; both methods carry the action kind and target
	 * service, and the failure method adds the CBSnsException.
	 */
	public interface DataSendCallbackListener{
		public void onDataSendFinished(ACTION_TYPE action,SHARE_TO to);
		public void onDataSendFailedWithException(CBSnsException e,ACTION_TYPE action,SHARE_TO to);
	}
}
