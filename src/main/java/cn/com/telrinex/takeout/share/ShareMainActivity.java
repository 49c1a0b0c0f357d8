/*
 * Lets the user choose social platforms and post the text, or text plus image, passed in by the
 * starting Intent. The choice for each platform lives in map, loaded from saved settings, written
 * back on each toggle and mirrored by the button backgrounds. Tapping a platform that is off
 * either enables it at once or starts authorization through CBSnsService, and a long press on one
 * that is on offers to revoke it. Sharing calls the service once per enabled platform. Each
 * callback is posted as a numbered message to MyHandler on the main looper, which updates state,
 * shows the result and closes the screen.
 */
package cn.com.telrinex.takeout.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zaltador.api.exp.CBSnsException;
import cn.zaltador.api.sns.CBSnsService;
import cn.zaltador.api.sns.CBSnsService.ACTION_TYPE;
import cn.zaltador.api.sns.CBSnsService.SHARE_TO;
import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.comm.EditTextEx;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;
import cn.com.telrinex.takeout.zutil.image.ImageUtil;

import java.util.HashMap;

/**
 * 分享主页部分
 * */
public class ShareMainActivity extends BaseActivity {
	public static final int SINAWEIBO = 1;
	public static final int RENRENWANG = 2;
	public static final int TENXUNWEIBO = 3;
	public static final int QZONE = 4;

	private EditTextEx mEditText;
	private ImageView mImageView;
	private TextView mTextViewCount;
	private Button mButtonSina;
	private Button mButtonTengxun;
	private Button mButtonRenRen;
	private Button mButtonQzone;
	private Button mButtonShare;

	/**
	 * "text" means text only; any other value makes initShare and shareBody load the image named
	 * by the "imgPath" extra from the camera image folder.
	 */
	private String shareType;
	private String shareContext;
	private String shareImageName;
	private String shareImagePath;

	private CBSnsService mCbSnsService;
	private MyHandler myHandler;
	/**
	 * Keys are the MyTakeoutUtil names; true means the platform is chosen for sharing.
	 * getSyncSetting fills the four platform keys in onCreate before any listener can run.
	 */
	private HashMap<String, Boolean> map;
	/**
	 * Set while a share is running, so further taps on the share button send nothing until
	 * MyHandler clears it.
	 */
	private boolean isShare = false;
	/**
	 * Platform whose authorization is pending; message 2 in MyHandler turns this one on.
	 */
	private String thisAu;
	private int upCount;
	private int thisCount;
	private int okCount;

	private boolean isGo;

	@Override
	public void setLayoutID() {
		isGo = false;
		layoutId = R.layout.takeout_share_main;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// map has to exist before getSyncSetting fills it and before any listener reads it.
		map = new HashMap<String, Boolean>();
		mCbSnsService = new CBSnsService(this);
		myHandler = new MyHandler(getMainLooper());
		MyTakeoutUtil.getSyncSetting(this, map);
		mEditText = (EditTextEx) findViewById(R.id.share_takeout_main_edittext);

		// The watcher uses mTextViewCount, which is found a few lines below; this works because it
		// only runs on a text change, and the first one comes from initShare after all views are
		// found.
		mEditText.getEdittext().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows length over 140, e.g. 95 characters give "95/140"; nothing here stops
				// longer text.
				mTextViewCount.setText(mEditText.getText().length() + "/140");
			}
		});

		mImageView = (ImageView) findViewById(R.id.share_takeout_main_imageview_main);
		mTextViewCount = (TextView) findViewById(R.id.share_takeout_main_textview_count);
		mButtonSina = (Button) findViewById(R.id.share_takeout_main_button_sina);
		mButtonTengxun = (Button) findViewById(R.id.share_takeout_main_button_tengxun);
		mButtonRenRen = (Button) findViewById(R.id.share_takeout_main_button_renren);
		mButtonQzone = (Button) findViewById(R.id.share_takeout_main_button_qzone);
		mButtonShare = (Button) findViewById(R.id.share_takeout_main_button_share);

		mButtonSina.setOnClickListener(mClickListener);
		mButtonTengxun.setOnClickListener(mClickListener);
		mButtonRenRen.setOnClickListener(mClickListener);
		mButtonQzone.setOnClickListener(mClickListener);
		mButtonShare.setOnClickListener(mClickListener);

		mButtonSina.setOnLongClickListener(mLongClickListener);
		mButtonTengxun.setOnLongClickListener(mLongClickListener);
		mButtonRenRen.setOnLongClickListener(mLongClickListener);
		mButtonQzone.setOnLongClickListener(mLongClickListener);

		mCbSnsService = new CBSnsService(this);
		map = MyTakeoutUtil.getSyncSetting(this, map);
		// Paints all four platform buttons from the loaded map.
		setButtonBackgroup();

		// Runs last because it writes into mEditText and mTextViewCount.
		initShare();
	}

	/**
	 * Builds the post as the content, a space, SHARE_TEXT_URL, a space and the shop tag, so
	 * content "abc" becomes "abc", the link and then the tag, which itself starts with a space.
	 */
	private void initShare() {
		String weiboLink = App.app.comm.SHARE_TEXT_URL;
		String weiboName = " @示例店铺";
		shareType = getIntent().getStringExtra("shareType");
		shareContext = getIntent().getStringExtra("shareContext");

		shareContext = new StringBuffer(shareContext).append(" ")
				.append(weiboLink).append(" ").append(weiboName).toString();
		mEditText.setText(shareContext);
		mTextViewCount.setText(mEditText.getText().length() + "/140");
		if (shareType.equals("text")) {
			mImageView.setVisibility(View.GONE);
		} else {
			// The same path is decoded again at full size in shareBody; here only a 150 by 100
			// preview is loaded.
			shareImageName = getIntent().getStringExtra("imgPath");
			shareImagePath = ActivityUtil.getCamerImagePath() + "/"
					+ shareImageName;
			Bitmap smallBitmap = ImageUtil.getImage(shareImagePath, 150, 100);
			mImageView.setImageBitmap(smallBitmap);
		}
	}

	/**
	 * Maps the pressed button to its platform name; the revoke dialog opens only for a platform
	 * that is currently on.
	 */
	private OnLongClickListener mLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			String flag = "";
			switch (v.getId()) {
			case R.id.share_takeout_main_button_sina:
				flag = MyTakeoutUtil.Str_Sina;
				break;
			case R.id.share_takeout_main_button_tengxun:
				flag = MyTakeoutUtil.Str_TengXun;
				break;
			case R.id.share_takeout_main_button_renren:
				flag = MyTakeoutUtil.Str_RenRen;
				break;
			case R.id.share_takeout_main_button_qzone:
				flag = MyTakeoutUtil.Str_Qzone;
				break;
			}
			if (map.get(flag)) {
				showCacelDialog(flag);
			}

			// True when it opened the cancel dialog: the press is handled, so the click doesn't also
			// run for the same touch and turn the platform off whatever the dialog's answer.
			return map.get(flag);
		}
	};

	/**
	 * Platform buttons toggle: on turns off through setAuFlag without logging out, off turns on
	 * directly when the service already holds authorization, and otherwise the platform is stored
	 * in thisAu and authorization starts, to be turned on later by message 2. The share button
	 * needs at least one platform on and a network.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String flag;
			switch (v.getId()) {
			case R.id.share_takeout_main_button_sina:

				flag = MyTakeoutUtil.Str_Sina;

				if (map.get(flag)) {
					setAuFlag(flag, false);
				} else {
					if (mCbSnsService.isSinaAuth()) {
						setAuFlag(flag, true);
					} else {
						thisAu = flag;
						mCbSnsService.authSina(mCallbackListener);
					}
				}

				break;

			case R.id.share_takeout_main_button_tengxun:
				flag = MyTakeoutUtil.Str_TengXun;

				if (map.get(flag)) {
					setAuFlag(flag, false);
				} else {

					if (mCbSnsService.isQWeiboAuth()) {
						setAuFlag(flag, true);
					} else {
						thisAu = flag;
						mCbSnsService.authQWeibo(mCallbackListener);
					}
				}

				break;
			case R.id.share_takeout_main_button_renren:

				flag = MyTakeoutUtil.Str_RenRen;

				if (map.get(flag)) {
					setAuFlag(flag, false);
				} else {

					if (mCbSnsService.isRenRAuth()) {
						setAuFlag(flag, true);
					} else {
						thisAu = flag;
						mCbSnsService.authRenR(mCallbackListener);
					}
				}
				break;
			case R.id.share_takeout_main_button_qzone:

				flag = MyTakeoutUtil.Str_Qzone;

				if (map.get(flag)) {
					setAuFlag(flag, false);
				} else {

					if (mCbSnsService.isQZoneAuth()) {
						setAuFlag(flag, true);
					} else {
						thisAu = flag;
						mCbSnsService.authQZone(mCallbackListener);
					}
				}
				break;
			case R.id.share_takeout_main_button_share:

				if (!map.get(MyTakeoutUtil.Str_Sina)
						&& !map.get(MyTakeoutUtil.Str_Qzone)
						&& !map.get(MyTakeoutUtil.Str_RenRen)
						&& !map.get(MyTakeoutUtil.Str_TengXun)) {
					comm.showToast("请选择需要进行分享的平台");
					return;
				}
				if (!isShare) {
					isShare = true;
					if (!HttpPostGetUitl.checkNetWork(ShareMainActivity.this)) {
						comm.showToast("无可用网络");
						isShare = false;
						return;
					}
					showProgressBar(true);
					// The button is disabled before shareBody and is not re-enabled anywhere in
					// this class.
					mButtonShare.setEnabled(false);
					comm.showToast("正在发送中.");
					shareBody();
				}

				break;
			}

		}
	};

	/**
	 * Paints all four buttons from map; Str_GuangChang has no button here.
	 */
	private void setButtonBackgroup() {
		mButtonSina
				.setBackgroundResource(map.get(MyTakeoutUtil.Str_Sina) ? R.drawable.share_sina_bg
						: R.drawable.share_sina_null);
		mButtonTengxun
				.setBackgroundResource(map.get(MyTakeoutUtil.Str_TengXun) ? R.drawable.share_tengxun_bg
						: R.drawable.share_tengxun_null);
		mButtonRenRen
				.setBackgroundResource(map.get(MyTakeoutUtil.Str_RenRen) ? R.drawable.share_renren_bg
						: R.drawable.share_renren_null);
		mButtonQzone
				.setBackgroundResource(map.get(MyTakeoutUtil.Str_Qzone) ? R.drawable.share_qzone_bg
						: R.drawable.share_qzone_null);

	}

	/**
	 * Paints one button; a flag matching none of the four platform names changes nothing.
	 */
	private void setButtonBackgroup(String flag, boolean isAu) {
		if (flag.equals(MyTakeoutUtil.Str_Sina)) {
			mButtonSina
					.setBackgroundResource(isAu ? R.drawable.share_sina_bg
							: R.drawable.share_sina_null);
		} else if (flag.equals(MyTakeoutUtil.Str_TengXun)) {
			mButtonTengxun
					.setBackgroundResource(isAu ? R.drawable.share_tengxun_bg
							: R.drawable.share_tengxun_null);
		} else if (flag.equals(MyTakeoutUtil.Str_RenRen)) {
			mButtonRenRen
					.setBackgroundResource(isAu ? R.drawable.share_renren_bg
							: R.drawable.share_renren_null);
		} else if (flag.equals(MyTakeoutUtil.Str_Qzone)) {
			mButtonQzone.setBackgroundResource(isAu ? R.drawable.share_qzone_bg
					: R.drawable.share_qzone_null);
		}

	}

	/**
	 * Keeps saved setting, map and button in step. Off is saved as "null", which getSyncSetting,
	 * like the dialog's "false", reads as off.
	 */
	private void setAuFlag(String flag, boolean isAu) {

		ActivityUtil.saveSetting(this, flag, isAu ? "true" : "null");
		map.put(flag, isAu);
		setButtonBackgroup(flag, isAu);
	}

	/**
	 * Confirming logs the platform out of the service and turns it off; the negative button just
	 * dismisses with nothing changed.
	 */
	private void showCacelDialog(final String flag) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("消息");
		mBuilder.setMessage("是否取消授权");
		mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (flag.equals(MyTakeoutUtil.Str_Sina)) {
					mCbSnsService.logoutSina();
				} else if (flag.equals(MyTakeoutUtil.Str_TengXun)) {
					mCbSnsService.logoutQWeibo();
				} else if (flag.equals(MyTakeoutUtil.Str_RenRen)) {
					mCbSnsService.logoutRenR();
				} else if (flag.equals(MyTakeoutUtil.Str_Qzone)) {
					mCbSnsService.logoutQZone();
				}
				map.put(flag, false);
				ActivityUtil.saveSetting(ShareMainActivity.this, flag, "false");
				setButtonBackgroup(flag, false);

			}
		});
		mBuilder.setNegativeButton("取消", null);
		mBuilder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 for request 1 turns the Str_GuangChang setting on in map and in storage.
		if (resultCode == 2 && requestCode == 1) {
			map.put(MyTakeoutUtil.Str_GuangChang, true);
			ActivityUtil.saveSetting(this, MyTakeoutUtil.Str_GuangChang, "true");
			setButtonBackgroup(MyTakeoutUtil.Str_GuangChang, true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Message codes: 0 is failure and closes the screen, 1 share success, 2 authorization success,
	 * 3 follow success and closes, 10 one reply from a multi-platform share.
	 */
	private class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Any message clears isShare and isGo, so the share button's guard reopens after the
			// first reply arrives and the next authorisation is reported again.
			isShare = false;
			isGo = false;
			// Codes 0 to 3 hide the progress bar; for code 10 it stays up until the last reply
			// closes the screen.
			if (msg.what < 10) {
				showProgressBar(false);
			}
			switch (msg.what) {
			case 0:
				ActivityUtil.showMessage("操作失败");
				finish();
				break;
			case 1:
				ActivityUtil.showMessage("分享成功");
				break;
			case 2:
				ActivityUtil.showMessage("授权成功");
				// thisAu was set by the click that started this authorization.
				map.put(thisAu, true);
				ActivityUtil.saveSetting(ShareMainActivity.this, thisAu, "true");
				setButtonBackgroup(thisAu, true);
				break;
			case 3:
				ActivityUtil.showMessage("关注成功");
				finish();
				break;
			case 10:
				// Failed and successful share replies both send code 10, so every platform that
				// replies counts toward completion. The activity finishes when the count equals
				// the number of sends in shareBody, e.g. 3 enabled platforms need 3 replies; it
				// reports success when at least one of them succeeded.
				thisCount++;
				if ("OK".equals(msg.obj)) {
					okCount++;
				}
				if (thisCount == upCount) {
					comm.showToast(okCount > 0 ? "分享成功" : "分享失败");
					finish();
				}
				break;

			}
		}
	}

	/** 授权等操作的返回结果 */
	private CBSnsService.DataSendCallbackListener mCallbackListener = new CBSnsService.DataSendCallbackListener() {

		// Used for authorization; each outcome is posted to myHandler so the reaction runs on the
		// main looper.
		@Override
		public void onDataSendFailedWithException(CBSnsException exception,
				ACTION_TYPE actionType, SHARE_TO shareTo) {
			// Any failure, whatever the action type, becomes message 0, which closes the screen.
			myHandler.sendEmptyMessage(0);
		}

		@Override
		public void onDataSendFinished(ACTION_TYPE actionType, SHARE_TO shareTo) {
			switch (actionType) {
			case AUTH:
				// Only the first AUTH completion of a request posts message 2; the handler clears
				// isGo again.
				if (!isGo) {
					isGo = true;
					myHandler.sendEmptyMessage(2);
				}
				break;
			case UPDATE:
				myHandler.sendEmptyMessage(1);
				break;
			case FOLLOW:
				myHandler.sendEmptyMessage(3);
				break;

			}
		}
	};

	/** 发微博操作的返回结果 */
	private CBSnsService.DataSendCallbackListener mCallbackListenerShare = new CBSnsService.DataSendCallbackListener() {

		// Used only for shares: both outcomes become code 10, with obj "error" here and "OK" on
		// success, and MyHandler counts the "OK" ones.
		@Override
		public void onDataSendFailedWithException(CBSnsException exception,
				ACTION_TYPE actionType, SHARE_TO shareTo) {
			Message msg = new Message();
			msg.what = 10;
			msg.obj = "error";
			myHandler.sendMessage(msg);
		}

		@Override
		public void onDataSendFinished(ACTION_TYPE actionType, SHARE_TO shareTo) {
			// Only UPDATE completions post a message; other action types add nothing to thisCount.
			switch (actionType) {
			case UPDATE:
				Message msg = new Message();
				msg.what = 10;
				msg.obj = "OK";
				myHandler.sendMessage(msg);
				break;
			}
		}
	};

	/**
	 * 分享文字到相应站点 并进行回调
	 * */
	private void shareBody() {
		// The counters are reset before each send. upCount counts the calls issued, thisCount
		// counts the code-10 replies and okCount the successful ones.
		upCount = 0;
		thisCount = 0;
		okCount = 0;
		// The edited text, trimmed, is what gets posted, not the original shareContext.
		String text = mEditText.getText().toString().trim();
		// Text mode sends to every enabled platform; since the share button requires one to be on,
		// upCount ends at least 1. Renren and QZone also get SHARE_TEXT_URL as a separate
		// argument.
		if (shareType.equals("text")) {
			if (map.get(MyTakeoutUtil.Str_Sina)) {
				try {
					upCount++;
					mCbSnsService.updateToSina(text, null, mCallbackListenerShare);
				} catch (Exception e) {
				}
			}
			if (map.get(MyTakeoutUtil.Str_TengXun)) {
				try {
					upCount++;
					mCbSnsService.updateToQWeibo(text, mCallbackListenerShare);
				} catch (Exception e) {
				}
			}
			if (map.get(MyTakeoutUtil.Str_RenRen)) {
				ActivityUtil.printLog("分享到人人网_调用1");
				try {
					upCount++;
					mCbSnsService.updateToRenR(comm.SHARE_TEXT_URL, text, mCallbackListenerShare);
					ActivityUtil.printLog("分享到人人网_调用2");
				} catch (Exception e) {
				}
			}
			if (map.get(MyTakeoutUtil.Str_Qzone)) {
				try {
					upCount++;
					mCbSnsService.updateToQZone(text, comm.SHARE_TEXT_URL, text, text,
							"http://mobile.example/images/w.png",mCallbackListenerShare);
				} catch (Exception e) {
				}
			}
		} else { // 带图片的
			Bitmap mBitmap;
			try {
				// A decode exception becomes message 0 and returns before anything is sent or
				// counted.
				mBitmap = BitmapFactory.decodeFile(shareImagePath);
			} catch (Exception e) {
				myHandler.sendEmptyMessage(0);
				return;
			}
			// Image mode sends to Sina, the Renren album and the QZone album only; Tencent gets
			// nothing in this branch even when on.
			if (map.get(MyTakeoutUtil.Str_Sina)) {
				try {
					upCount++;
					mCbSnsService.updateToSina(text, mBitmap, mCallbackListenerShare);
				} catch (Exception e) {
				}
			}
			if (map.get(MyTakeoutUtil.Str_RenRen)) {
				try {
					upCount++;
					mCbSnsService.updateToRenRAlbum(0L, mBitmap, shareImageName, text, mCallbackListenerShare);
				} catch (Exception e) {
				}
			}
			if (map.get(MyTakeoutUtil.Str_Qzone)) {
				// The QZone album is used only for text under 41 characters, e.g. 40 is sent and
				// 41 is skipped without counting.
				if (text.length() < 41) {
					try {
						upCount++;
						mCbSnsService.updateToQZoneAlbum(text, shareImageName,
								null, mBitmap, 1,mCallbackListenerShare);
					} catch (Exception e) {
					}
				}
			}
			// Nothing was sent (Tencent alone, or QZone alone with a longer text), so no reply
			// will come: message 0 says so and closes the screen.
			if (upCount == 0) {
				myHandler.sendEmptyMessage(0);
			}
		}
	}
}
