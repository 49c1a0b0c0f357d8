/*
 * Settings screen with a notification toggle, city switch, update check, photo cache clearing and
 * sync switches for four social services. Each service has a flag in map, keyed by its display
 * name and loaded from saved settings in onCreate. A click either offers to stop syncing or marks
 * the service synced, authorising through CBSnsService first when needed. SDK callbacks become
 * message codes on MyHandler, which shows results on the main thread. setAuFlag keeps the label,
 * the saved setting and the map entry in step.
 */
package cn.com.telrinex.takeout.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.zaltador.api.exp.CBSnsException;
import cn.zaltador.api.sns.CBSnsService;
import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.query.CitySelectActivity;
import cn.com.telrinex.takeout.share.MyTakeoutUtil;
import cn.com.telrinex.takeout.zupdate.Update;
import cn.com.telrinex.takeout.zutil.AccountManager;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.BootUtil;
import cn.com.telrinex.takeout.zutil.UmengEventUtil;
import cn.com.telrinex.takeout.zutil.getdata.CacheUtil;

import java.util.HashMap;

public class SystemSettingActivity extends BaseActivity {
	/**
	 * Label texts for the synced and not-synced states, picked by setViewFlag and updateImageFalg.
	 */
	private static final String AU_OK = "已绑定";
	private static final String AU_NO = "未绑定";

	// sns buttons
	private Button mButtonSina, mButtonTengXun, mButtonQzone, mButtonRenRen;

	// use for auth
	private TextView mTextViewSina, mTextViewTengXun, mTextViewQzone,
			mTextViewRenRen;

	// app_notify
	private CheckBox mCheckBoxNotify;

	// City
	private Button myButtonCity;

	// update
	private Button myButtonUpdate;

	// Photo_clear
	private Button myButtonPhoto;
	private TextView mTextViewPhoto;// shown the cache size

	private TextView mTextViewCity;// shown the city name
	/**
	 * Per-service sync flag keyed by the same display names used as button tags; a true entry
	 * makes the next click offer to stop syncing instead of authorising.
	 */
	private HashMap<String, Boolean> map;

	private CBSnsService mCbSnsService;

	private MyHandler myHandler;

	/**
	 * Created in onCreate on the main thread, so its messages run there; codes are 0 failure, 1
	 * share done, 2 auth done, 3 follow done, 4 redraw labels from map.
	 */
	private class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Clearing isGo on every handled message reopens the gate in onDataSendFinished, so
			// repeated AUTH callbacks before this runs queue only one code 2.
			isGo = false;
			switch (msg.what) {
			case 0:// fail
				ActivityUtil.showMessage("操作失败");
				// A failed operation closes the settings screen.
				finish();
				break;
			case 1:// 一般分享
				ActivityUtil.showMessage("分享成功");
				break;
			case 2:// auth ok
				ActivityUtil.showMessage("授权成功");
				// thisAu was set by the click that started the authorisation, so the success is
				// recorded for that service.
				setAuFlag(thisAu, true);
				break;
			case 3:// follow ok
				ActivityUtil.showMessage("关注成功");
				finish();
				break;
			case 4:
				setViewFlag();
				break;
			}
		}
	}

	/**
	 * Set when an auth-success message is queued and cleared when any message is handled.
	 */
	private boolean isGo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		map = new HashMap<String, Boolean>();
		// Fills the per-service flags from saved settings; setViewFlag at the end of onCreate
		// reads them.
		map = MyTakeoutUtil.getSyncSetting(this, map);
		mCbSnsService = new CBSnsService(this);
		myHandler = new MyHandler();

		// app_notify
		mCheckBoxNotify = (CheckBox) findViewById(R.id.takeout_setting_notify_check);
		// The checkbox starts from the stored notice preference and writes every change straight
		// back.
		mCheckBoxNotify.setChecked(BootUtil.readNotice());
		mCheckBoxNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				BootUtil.saveNotice(isChecked);
			}
		});

		// get_sina
		mButtonSina = (Button) findViewById(R.id.takeout_setting_sina_btn);
		mTextViewSina = (TextView) findViewById(R.id.takeout_setting_sina_text);
		// get_qzone
		mButtonQzone = (Button) findViewById(R.id.takeout_setting_qzone_btn);
		mTextViewQzone = (TextView) findViewById(R.id.takeout_setting_qzone_text);
		// get_renr
		mButtonRenRen = (Button) findViewById(R.id.takeout_setting_renren_btn);
		mTextViewRenRen = (TextView) findViewById(R.id.takeout_setting_renren_text);
		// get_txwb
		mButtonTengXun = (Button) findViewById(R.id.takeout_setting_tengxun_btn);
		mTextViewTengXun = (TextView) findViewById(R.id.takeout_setting_tengxun_text);

		// Tags are the service display names; the long-click listener reads them to pick the
		// service, so they must match the keys in map and the names compared in updateImageFalg.
		mButtonQzone.setTag("QQ空间");
		mButtonSina.setTag("新浪微博");
		mButtonTengXun.setTag("腾讯微博");
		mButtonRenRen.setTag("人人网");

		myButtonCity = (Button) findViewById(R.id.takeout_setting_swapcity);
		myButtonUpdate = (Button) findViewById(R.id.takeout_setting_update);

		mTextViewCity = (TextView) findViewById(R.id.takeout_setting_swapcity_text);

		myButtonPhoto = (Button) findViewById(R.id.takeout_setting_photo);
		mTextViewPhoto = (TextView) findViewById(R.id.takeout_setting_photo_text);

		// Cache size is read once here; clearPhoto later overwrites it with 0KB.
		mTextViewCity.setText(App.app.cityNameHz);
		mTextViewPhoto.setText(CacheUtil.getCachePhoto());

		mButtonQzone.setOnClickListener(mClickListener);
		mButtonSina.setOnClickListener(mClickListener);
		mButtonTengXun.setOnClickListener(mClickListener);
		mButtonRenRen.setOnClickListener(mClickListener);

		mButtonQzone.setOnLongClickListener(mLongClickListener);
		mButtonSina.setOnLongClickListener(mLongClickListener);
		mButtonTengXun.setOnLongClickListener(mLongClickListener);
		mButtonRenRen.setOnLongClickListener(mLongClickListener);

		myButtonCity.setOnClickListener(mClickListener);
		myButtonUpdate.setOnClickListener(mClickListener);
		myButtonPhoto.setOnClickListener(mClickListener);

		setViewFlag();
	}

	@Override
	public void setLayoutID() {
		// onCreate calls findViewById right after super.onCreate, so this layout must hold every
		// takeout_setting id used there.
		layoutId = R.layout.takeout_setting_layout;

	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// City switching and update checks need the network; clearing the photo cache is
			// local.
			switch (v.getId()) {
			case R.id.takeout_setting_swapcity:
				if (App.app.netState)
					swapCity();
				else
					comm.showToast("无法连接网络");
				break;
			case R.id.takeout_setting_update:
				if (App.app.netState)
					update();
				else
					comm.showToast("无法连接网络");
				break;
			case R.id.takeout_setting_photo:
				clearPhoto();
				break;

			// Same flow for all four services: if synced, confirm stopping; if the SDK already
			// holds an authorisation, mark synced with no network call; if online, record the
			// service in thisAu and start authorisation, finished by MyHandler code 2; otherwise
			// show a toast.
			case R.id.takeout_setting_sina_btn:
				String SINA = "新浪微博";
				if (map.get(SINA)) {
					showCancelDialog(SINA);
				} else {
					if (mCbSnsService.isSinaAuth()) {
						setAuFlag(SINA, true);
					} else if (App.app.netState) {
						thisAu = SINA;
						mCbSnsService.authSina(mCallbackListener);
					} else {
						comm.showToast("无法连接网络");
					}
				}
				break;
			case R.id.takeout_setting_tengxun_btn:
				String TENCENT = "腾讯微博";
				if (map.get(TENCENT)) {
					showCancelDialog(TENCENT);
				} else {
					if (mCbSnsService.isQWeiboAuth()) {
						setAuFlag(TENCENT, true);
					} else if (App.app.netState) {
						thisAu = TENCENT;
						mCbSnsService.authQWeibo(mCallbackListener);
					} else {
						comm.showToast("无法连接网络");
					}
				}
				break;
			case R.id.takeout_setting_qzone_btn:
				String QZONE = "QQ空间";
				if (map.get(QZONE)) {
					showCancelDialog(QZONE);
				} else {
					if (mCbSnsService.isQZoneAuth()) {
						setAuFlag(QZONE, true);
					} else if (App.app.netState) {
						thisAu = QZONE;
						mCbSnsService.authQZone(mCallbackListener);
					} else {
						comm.showToast("无法连接网络");
					}
				}
				break;
			case R.id.takeout_setting_renren_btn:
				String RENREN = "人人网";
				if (map.get(RENREN)) {
					showCancelDialog(RENREN);
				} else {
					if (mCbSnsService.isRenRAuth()) {
						setAuFlag(RENREN, true);
					} else if (App.app.netState) {
						thisAu = RENREN;
						mCbSnsService.authRenR(mCallbackListener);
					} else {
						comm.showToast("无法连接网络");
					}
				}
				break;
			}
		}
	};

	/**
	 * change the city you want
	 */
	private void swapCity() {
		UmengEventUtil.umengMore(this, "切换城市");
		Intent mIntent = new Intent(this, CitySelectActivity.class);
		startActivity(mIntent);
		// Finishing drops this screen from the back stack, so leaving the city picker does not
		// return here.
		finish();
	}

	/**
	 * check update
	 */
	private void update() {
		UmengEventUtil.umengMore(this, "检查更新");
		new Update(comm, this).checkUpdate(comm, this, true);
	}

	/**
	 * Service whose authorisation is in progress; read when MyHandler handles code 2.
	 */
	private String thisAu;

	/**
	 * delete cache_photo
	 */
	private void clearPhoto() {
		UmengEventUtil.umengMore(this, "清理图片缓存");
		showProgressBar(true);
		comm.showToast("正在清理图片");
		// Deletion runs on a background thread; the UI updates are posted to the main handler
		// because views may only be changed on the main thread.
		App.addBackRunThread(new Runnable() {
			@Override
			public void run() {
				CacheUtil.delCachePhoto();
				App.app.appMainHandler.post(new Runnable() {
					@Override
					public void run() {
						showProgressBar(false);
						// Shows zero directly rather than re-reading CacheUtil.getCachePhoto.
						mTextViewPhoto.setText("0KB");
						comm.showToast("清理完成");
					}
				});
			}
		});
	}

	private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			final String flag = (String) v.getTag();
			boolean isAu = false;
			// Unlike a click, this asks the SDK whether it holds an authorisation instead of
			// reading the sync map.
			if (flag.equals("新浪微博"))
				isAu = mCbSnsService.isSinaAuth();
			else if (flag.equals("腾讯微博"))
				isAu = mCbSnsService.isQWeiboAuth();
			else if (flag.equals("人人网"))
				isAu = mCbSnsService.isRenRAuth();
			else if (flag.equals("QQ空间"))
				isAu = mCbSnsService.isQZoneAuth();
			if (isAu) {
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(
						SystemSettingActivity.this);
				mBuilder.setTitle("提示");
				mBuilder.setIcon(android.R.drawable.ic_dialog_info);
				mBuilder.setMessage("是否确认解除\"" + flag + "\"的授权?");
				mBuilder.setNegativeButton("取消", null);
				mBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								comm.showToast("已取消\"" + flag + "\"的授权");
								// Logs out of the matching account, then clears the sync flag, so
								// the label shows 未绑定 and the next click takes the not-synced
								// branch.
								if (flag.equals("8684广场")) {
									AccountManager
											.logout(SystemSettingActivity.this);
								} else if (flag.equals("新浪微博")) {
									mCbSnsService.logoutSina();
								} else if (flag.equals("腾讯微博")) {
									mCbSnsService.logoutQWeibo();
								} else if (flag.equals("人人网")) {
									mCbSnsService.logoutRenR();
								} else if (flag.equals("QQ空间")) {
									mCbSnsService.logoutQZone();
								}
								setAuFlag(flag, false);
							}
						});
				mBuilder.create().show();
			}

			// True when it opened the unbind dialog: the press is handled, so the click doesn't also
			// fire when the finger lifts (a second, "解除同步" dialog). Otherwise the click runs.
			return isAu;
		}
	};

	/**
	 * Only clears the sync flag and keeps the SDK authorisation, so a later click can mark the
	 * service synced again without authorising.
	 */
	private void showCancelDialog(final String flag) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(
				SystemSettingActivity.this);
		mBuilder.setTitle("提示");
		mBuilder.setIcon(android.R.drawable.ic_dialog_info);
		mBuilder.setMessage("解除同步后，分享的信息将不会同步到" + flag + ",是否继续?");
		mBuilder.setNegativeButton("取消", null);
		mBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						comm.showToast("已取消同步到\"" + flag + "\"");
						setAuFlag(flag, false);
					}
				});
		mBuilder.create().show();
	}

	/**
	 * Label, saved value ("true" or "null" under the service name) and map change together; if map
	 * lagged, the next click would take the wrong branch.
	 */
	private void setAuFlag(String flag, boolean isAu) {
		updateImageFalg(flag, isAu);
		ActivityUtil.saveSetting(SystemSettingActivity.this, flag, isAu ? "true"
				: "null");
		map.put(flag, isAu);
	}

	/**
	 * A name matching no branch leaves every label unchanged.
	 */
	private void updateImageFalg(String flag, boolean isAu) {
		if (flag.equals("新浪微博"))
			mTextViewSina.setText(isAu ? AU_OK : AU_NO);
		else if (flag.equals("腾讯微博"))
			mTextViewTengXun.setText(isAu ? AU_OK : AU_NO);
		else if (flag.equals("人人网"))
			mTextViewRenRen.setText(isAu ? AU_OK : AU_NO);
		else if (flag.equals("QQ空间"))
			mTextViewQzone.setText(isAu ? AU_OK : AU_NO);
	}

	/**
	 * CB call_back
	 */
	private CBSnsService.DataSendCallbackListener mCallbackListener = new CBSnsService.DataSendCallbackListener() {
		@Override
		public void onDataSendFinished(CBSnsService.ACTION_TYPE actionType, CBSnsService.SHARE_TO shareTo) {
			// AUTH queues code 2 only while isGo is false; FOLLOW queues 3, UPDATE queues 1, and
			// other action types are ignored.
			switch (actionType) {
			case AUTH:// AUTH TYPE
				if (!isGo) {
					isGo = true;
					myHandler.sendEmptyMessage(2);
				}
				break;
			case FOLLOW:// follow
				myHandler.sendEmptyMessage(3);
				break;
			case UPDATE:// share
				myHandler.sendEmptyMessage(1);
				break;
			default:
				break;
			}
		}

		@Override
		public void onDataSendFailedWithException(CBSnsException exception,
				CBSnsService.ACTION_TYPE actionType, CBSnsService.SHARE_TO shareTo) {
			// Any failure, whatever the action, sends code 0, which closes the screen.
			myHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * show the bound state from the saved settings
	 */
	private void setViewFlag() {
		// Labels are read from map by service name; MyHandler code 4 runs this same lookup again.
		mTextViewSina.setText(map.get("新浪微博") ? AU_OK : AU_NO);
		mTextViewTengXun.setText(map.get("腾讯微博") ? AU_OK : AU_NO);
		mTextViewRenRen.setText(map.get("人人网") ? AU_OK : AU_NO);
		mTextViewQzone.setText(map.get("QQ空间") ? AU_OK : AU_NO);

	}

}
