/*
 * Screen that exercises CBSnsService: it shares text, links or a picture to four services,
 * authorizes each service, and follows one account. onCreate loads the layout, looks up every
 * button and status label, and routes all buttons to one click listener that dispatches by view
 * id. It then builds the service instance. Each onResume rereads authorization and follow state
 * into the labels, and onDestroy releases the service's static state when CBSnsService reports
 * that this is needed. Share and follow results come back to one callback object that shows a
 * toast chosen by action type.
 */
package cn.zaltador.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaltador.api.exp.CBSnsException;
import cn.zaltador.api.sns.CBSnsService;
import cn.com.telrinex.takeout.main.R;

public class ZaltaDorSnsServiceActivity extends Activity {
	private Button mShare2SinaBtn;
	private Button mShare2QWeibBtn;
	private Button mShare2QZoneBtn;
	private Button mShare2RenrBtn;
	private Button mShare2SinaWithPicBtn;
	private Button mShare2QWeiboWithPicBtn;
	private Button mShare2QZoneAlbumBtn;
	private Button mShare2RenRAlbumBtn;
	private Button mAuthSinaBtn;
	private Button mAuthQWeiboBtn;
	private Button mAuthQZoneBtn;
	private Button mAuthRenRBtn;
	
	private Button mFollowSinaUserBtn;
	
	
	
	private TextView mRenRTxt;
	private TextView mQWeiboTxt;
	private TextView mQZoneTxt;
	private TextView mSinaTxt;
	
	private TextView mSinaFollowStatusTxt;
	
	private CBSnsService mService;
	
	
	/**
	 * setupViews runs before the service exists. onResume, which reads mService, always follows
	 * onCreate, so the service is in place before any status label is filled.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.app_download_dialog);
		setupViews();
		mService = new CBSnsService(this);
				
	}
	@Override
	protected void onResume() {
		super.onResume();
		setAuthStatus();
		setFollowStatus();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// need2Release and release are static, so the state they govern belongs to CBSnsService
		// itself, not to mService.
		if(CBSnsService.need2Release()) {
			CBSnsService.release();
		}
	}


	private void setupViews()
	{
		mShare2SinaBtn = (Button)findViewById(R.id.share_to_sina);
		mShare2QWeibBtn = (Button)findViewById(R.id.share_to_qweibo);
		mShare2QZoneBtn = (Button)findViewById(R.id.share_to_qzone);
		mShare2RenrBtn = (Button)findViewById(R.id.share_to_renr);
		
		mShare2SinaWithPicBtn = (Button)findViewById(R.id.share_to_sina_with_pic);
		mShare2QWeiboWithPicBtn = (Button)findViewById(R.id.share_to_qweibo_with_pic);
		mShare2QZoneAlbumBtn = (Button)findViewById(R.id.share_to_qzone_album);
		mShare2RenRAlbumBtn = (Button)findViewById(R.id.share_to_renr_album);
		
		mAuthSinaBtn = (Button)findViewById(R.id.auth_to_sina);
		mAuthQZoneBtn = (Button)findViewById(R.id.auth_to_qzone);
		mAuthQWeiboBtn = (Button)findViewById(R.id.auth_to_qweibo);
		mAuthRenRBtn = (Button)findViewById(R.id.auth_to_renr);
		
		mRenRTxt = (TextView)findViewById(R.id.renr_status);
		mQWeiboTxt = (TextView)findViewById(R.id.qweibo_status);
		mQZoneTxt = (TextView)findViewById(R.id.qzone_status);
		mSinaTxt = (TextView)findViewById(R.id.sina_status);
		
		mSinaFollowStatusTxt = (TextView)findViewById(R.id.tv_sina_follow_status);
		
		mFollowSinaUserBtn =(Button)findViewById(R.id.btn_follow_by_id);
		
		
		// One listener instance serves every button. Adding a button means wiring it here and
		// adding a matching case in ShareBtnEventListener.onClick.
		ShareBtnEventListener listener = new ShareBtnEventListener();
		mShare2SinaBtn.setOnClickListener(listener);
		mShare2QWeibBtn.setOnClickListener(listener);
		mShare2QZoneBtn.setOnClickListener(listener);
		mShare2RenrBtn.setOnClickListener(listener);
		
		mShare2SinaWithPicBtn.setOnClickListener(listener);
		mShare2QWeiboWithPicBtn.setOnClickListener(listener);
		mShare2QZoneAlbumBtn.setOnClickListener(listener);
		mShare2RenRAlbumBtn.setOnClickListener(listener);
		
		mAuthSinaBtn.setOnClickListener(listener);
		mAuthQWeiboBtn.setOnClickListener(listener);
		mAuthQZoneBtn.setOnClickListener(listener);
		mAuthRenRBtn.setOnClickListener(listener);
		
		mFollowSinaUserBtn.setOnClickListener(listener);
	}
	/**
	 * Each of the four labels gets the "authorized" text when its matching isXxxAuth check is
	 * true, and the "not authorized" text otherwise.
	 */
	private void setAuthStatus() {
		String authed = "已授权";
		String notAuth = "未授权";
		
		if(mService.isSinaAuth()) {
			mSinaTxt.setText(authed);
		}
		else {
			mSinaTxt.setText(notAuth);
		}
		
		if(mService.isQWeiboAuth()) {
			mQWeiboTxt.setText(authed);
		}
		else {
			mQWeiboTxt.setText(notAuth);
		}
		
		if(mService.isQZoneAuth()) {
			mQZoneTxt.setText(authed);
		}
		else {
			mQZoneTxt.setText(notAuth);
		}
		
		if(mService.isRenRAuth()) {
			mRenRTxt.setText(authed);
		}
		else {
			mRenRTxt.setText(notAuth);
		}
	}
	
	private void setFollowStatus() {
		// Because of short-circuit evaluation, isFollowSina is only called when isSinaAuth is
		// true. Otherwise the label shows the not-followed text directly, and the same id is
		// passed here as in the follow request.
		if(mService.isSinaAuth() && mService.isFollowSina("1000000001")) {
			mSinaFollowStatusTxt.setText("已关注");
		}
		else {
			mSinaFollowStatusTxt.setText("未关注");
		}
	}

	private class ShareBtnEventListener implements View.OnClickListener
	{
		/**
		 * Shared by every share and follow request made from this listener, so all their results
		 * reach the same toast logic.
		 */
		private ResultCallbackListener listener = new ResultCallbackListener();
		public void onClick(View v) {
			Bitmap bmp = null;
			// A view id with no matching case does nothing. Bitmaps are decoded from the same
			// drawable resource on each click that needs one. Most shares go through static
			// CBSnsService methods that take this activity. The picture update in the qweibo case,
			// the auth calls and the follow call go through the mService instance instead.
			switch(v.getId()) {
			case R.id.share_to_sina:
				CBSnsService.shareToSina(ZaltaDorSnsServiceActivity.this, "test~ Demo Sns Service api.~", listener);
				break;
			case R.id.share_to_qweibo:
				CBSnsService.shareToQWeibo(ZaltaDorSnsServiceActivity.this, "test~ Demo Sns Service api.~", listener);
				break;
			case R.id.share_to_qzone:
				CBSnsService.shareToQZone(ZaltaDorSnsServiceActivity.this, "title", "http://www.busquery.example", 
						"very good", "its a good app!", 
						"http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif", listener);
				break;
			case R.id.share_to_renr:
				CBSnsService.shareToRenR(ZaltaDorSnsServiceActivity.this, "http://www.busquery.example", "查公交", listener);
				break;
			case R.id.share_to_sina_with_pic:
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.base_icon_my_waimaidan);
				CBSnsService.shareToSina(ZaltaDorSnsServiceActivity.this, 
						"test~ Demo Sns Service api.~", bmp, listener);
				break;
			case R.id.share_to_qweibo_with_pic:
				// updateToQWeibo is only called when isQWeiboAuth is true. Otherwise a short toast
				// reports the missing authorization and nothing is sent.
				if(mService.isQWeiboAuth()) 
				{
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.base_icon_my_waimaidan);
					mService.updateToQWeibo("test~ ok ",  bmp, listener);
				}
				else {
					Toast.makeText(ZaltaDorSnsServiceActivity.this, "腾讯微博未授权", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.share_to_qzone_album:
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.base_icon_my_waimaidan);
				CBSnsService.shareToQZoneAlbum(ZaltaDorSnsServiceActivity.this, 
						"test", "test", null, bmp, 1, listener);
				break;
			case R.id.share_to_renr_album:
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.base_icon_my_waimaidan);
				CBSnsService.shareToRenRAlbum(ZaltaDorSnsServiceActivity.this, 0L, bmp, "test.png", "test", listener);
				break;
			// The auth calls pass null rather than the shared result listener.
			case R.id.auth_to_sina:
				mService.authSina(null);
				break;
			case R.id.auth_to_qzone:
				mService.authQZone(null);
				break;
			case R.id.auth_to_qweibo:
				mService.authQWeibo(null);
				break;
			case R.id.auth_to_renr:
				mService.authRenR(null);
				break;
			case R.id.btn_follow_by_id:
				// isSinaAuth must be true before the follow request is sent. Otherwise a toast
				// asks the user to authorize first and nothing is sent.
				if(mService.isSinaAuth()) {
					mService.followSinaUser("1000000001", listener);
				}
				else {
					Toast.makeText(ZaltaDorSnsServiceActivity.this, "请先授权", Toast.LENGTH_SHORT).show();
				}
				break;
			}
				
		}
	}
	
	private class ResultCallbackListener implements CBSnsService.DataSendCallbackListener
	{

		/**
		 * The shareTo argument is not used, so the toast depends only on the action type. Failure
		 * toasts append the exception message.
		 */
		public void onDataSendFailedWithException(CBSnsException ex, CBSnsService.ACTION_TYPE type, CBSnsService.SHARE_TO shareTo) {
			switch(type) {
			case UPDATE:
				Toast.makeText(ZaltaDorSnsServiceActivity.this, "分享失败~!" + ex.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			case FOLLOW:
				Toast.makeText(ZaltaDorSnsServiceActivity.this, "关注失败~!" + ex.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			case AUTH:
				Toast.makeText(ZaltaDorSnsServiceActivity.this, "授权失败~!" + ex.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			}
		}

		/**
		 * Success toasts likewise vary only by action type, with one case each for UPDATE, FOLLOW
		 * and AUTH.
		 */
		public void onDataSendFinished(CBSnsService.ACTION_TYPE type, CBSnsService.SHARE_TO shareTo) {
			switch(type) {
			case UPDATE:
				Toast.makeText(ZaltaDorSnsServiceActivity.this, "分享成功~!", Toast.LENGTH_SHORT).show();
				break;
			case FOLLOW:
				Toast.makeText(ZaltaDorSnsServiceActivity.this, "关注成功~!", Toast.LENGTH_SHORT).show();
				break;
			case AUTH:
				Toast.makeText(ZaltaDorSnsServiceActivity.this, "授权成功~!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	}
}
