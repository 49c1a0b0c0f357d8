/*
 * Shows the signed-in user's profile page. On each resume it loads the account details, either
 * from the network on a background thread or, when offline, from the serialized cache, and fills
 * in the name, city, score, gender icon and face. Background work runs through
 * App.addBackRunThread, and view updates come back through App.app.appMainHandler. Users without
 * an account see a login link and are sent to account binding once, with isJump guarding that
 * jump. Taps on favourites, orders and uploads open their pages, with repeat taps blocked for one
 * second. A confirmed logout resets the page and returns to the main screen.
 */
package cn.com.telrinex.takeout.zmy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.more.SquareJObj;
import cn.com.telrinex.takeout.zlistener.NetworkChangeEvent;
import cn.com.telrinex.takeout.zutil.AccountManager;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.getdata.CacheUtil;

import com.zaltador.oauth.PublishService;
import com.zaltador.oauth.activity.userinfo.UserDetailInfo;

public class MyActivity extends BaseActivity {
	/**
	 * Request codes passed to goMy to pick the target page; goMy returns without navigating for
	 * any other value.
	 */
	private static final int MY_SC = 101;// 我的收藏
	private static final int MY_DD = 102;// 我的订单
	private static final int MY_WMD = 103;// 我的晚点吧
	// --------------
	private boolean isGoMy;
	/**
	 * Not cancelable, so it stays up until setUserInfo cancels it after the fetch.
	 */
	private ProgressDialog mProgressDialog;
	// -------------
	private TextView mTextViewSC, mTextViewDD, mTextViewWM;// 我的收藏，我的订单 ,我的晚点吧
	// --------------------
	private ImageView mImageView;// 整个图片
	private View mLayoutUserInfo;// 用户信息显示
	private TextView mTextViewName, mTextViewCity, mTextViewSore,
			mTextViewLogin;// 用户名称，用户城市，用户积分,登录用户信息
	private ImageView imageViewFace, imageViewSex;// 用户头像，用户性别
	// -----------------
	private UserDetailInfo mDetailInfo;// 用户信息
	private RelativeLayout mLayoutNetWork;// 无网络
	/**
	 * When true, initUserInfo may open account binding; that jump clears it, and goMain sets it
	 * back after 200 ms, so a user who returns unbound from binding is not sent straight back into
	 * it.
	 */
	private boolean isJump;// 是否跳转到登录界面

	/**
	 * One listener serves the login link and the three entries; it dispatches on the clicked
	 * view's id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.takeout_my_main_layout_text_login:// 去登录

				AccountManager.startBindAccount(MyActivity.this);
				break;
			case R.id.takeout_my_main_layout_text_sc:// 我的收藏
				goMy(MY_SC);
				break;
			case R.id.takeout_my_main_layout_text_dd:// 我的订单
				goMy(MY_DD);

				break;
			case R.id.takeout_my_main_layout_text_wmd:// 我的晚点吧
				goMy(MY_WMD);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void setLayoutID() {
		layoutId = R.layout.takeout_my_main_layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isGoMy = false;// 代表没有跳转
		// Created once here so every resume can show it again and setUserInfo can cancel it.
		mProgressDialog = new ProgressDialog(MyActivity.this);
		mProgressDialog.setMessage("正在获取用户信息.");
		mProgressDialog.setCancelable(false);
		isJump = true;// 等于允许跳转
		// The logout button is registered now but hidden until setUserInfo shows it for a bound
		// account.
		setRightButtonMode("注销", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 注销
				showLogOutDialog();
			}
		}, -1);
		mLayoutNetWork = (RelativeLayout) findViewById(R.id.takeout_no_network_layout);
		mLayoutNetWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtil.goNetworkSetting(MyActivity.this);
			}
		});

		// The no-network banner starts visible; onResume sets the real state and the listener
		// registered below keeps it current.
		setNetState(false);

		hideRightButton(true);
		mTextViewSC = (TextView) findViewById(R.id.takeout_my_main_layout_text_sc);
		mTextViewDD = (TextView) findViewById(R.id.takeout_my_main_layout_text_dd);
		mTextViewWM = (TextView) findViewById(R.id.takeout_my_main_layout_text_wmd);
		mImageView = (ImageView) findViewById(R.id.takeout_my_main_layout_img_wmd);
		// isFullMem 时隐藏上传图片入口
		if (ActivityUtil.isFullMem(this)) {
			mTextViewWM.setVisibility(View.GONE);
			mImageView.setVisibility(View.GONE);
		}
		mLayoutUserInfo = findViewById(R.id.takeout_my_main_layout_info);
		mTextViewCity = (TextView) findViewById(R.id.takeout_my_main_layout_city);
		mTextViewName = (TextView) findViewById(R.id.takeout_my_main_layout_user_name);
		mTextViewSore = (TextView) findViewById(R.id.takeout_my_main_layout_score_title);
		mTextViewLogin = (TextView) findViewById(R.id.takeout_my_main_layout_text_login);
		imageViewFace = (ImageView) findViewById(R.id.takeout_my_main_layout_user_face);
		imageViewSex = (ImageView) findViewById(R.id.takeout_my_main_layout_user_sex);
		mTextViewSC.setOnClickListener(mClickListener);
		mTextViewDD.setOnClickListener(mClickListener);
		mTextViewWM.setOnClickListener(mClickListener);
		mTextViewLogin.setOnClickListener(mClickListener);
		// Null means the details are not loaded yet; initUserInfo only loads while it is null, so
		// after one load later resumes reuse it.
		mDetailInfo = null;

		// App calls this on each network change, and the banner follows the new state.
		App.app.addNetChangEvent(new NetworkChangeEvent() {

			@Override
			public void onNetChange(boolean netOk) {
				setNetState(netOk);
			}
		});
	}

	/**
	 * A working network hides the banner; no network shows it.
	 */
	private void setNetState(boolean netOk) {
		mLayoutNetWork.setVisibility(netOk ? View.GONE : View.VISIBLE);
	}

	// 设置用户信息到UI上面
	private void initUserInfo() {
		// Runs on every resume; once the details are held, nothing is reloaded and the views keep
		// what setUserInfo wrote.
		if (AccountManager.isBindAccount(this)) {// 判断是否是有登陆的账号
			if (mDetailInfo == null) {// 如果没有获取到用户信息,就开始获取
				if (App.app.netState) {
					mProgressDialog.show();
					comm.showToast("正在获取用户信息");
					// The fetch runs off the main thread and its result is applied through the
					// main handler, because setUserInfo touches views; a null result still
					// switches the page to the info layout.
					App.addBackRunThread(new Runnable() {

						@Override
						public void run() {
							mDetailInfo = AccountManager
									.getUserInfo(MyActivity.this);
							App.app.appMainHandler.post(new Runnable() {

								@Override
								public void run() {
									setUserInfo(true);
								}
							});

						}
					});
				} else {// 如果没有网络,就去数据加载
					// Reads what an earlier online load cached; with no cache, mDetailInfo stays
					// null. Passing false means nothing is re-saved and no face polling starts.
					mDetailInfo = (UserDetailInfo) CacheUtil
							.readSerializableCacheData("userInfo");
					Bitmap faceBitmap = CacheUtil
							.readSerializableBitmap("userFace");
					if (faceBitmap != null) {
						imageViewFace.setImageBitmap(faceBitmap);
					}
					setUserInfo(false);
				}

			}
		} else {// 否则显示登陆信息
			mTextViewLogin.setVisibility(View.VISIBLE);
			mLayoutUserInfo.setVisibility(View.GONE);
			// Only the first unbound resume jumps, so returning from the binding screen without an
			// account shows the login link instead of looping.
			if (isJump) {// 是否是第一次去跳转到登录吗?
				isJump = false;
				AccountManager.startBindAccount(this);
			}
		}
	}

	/**
	 * 设置UI数据
	 * 
	 * @param isSave
	 *            是否将数据存入缓存
	 */
	private void setUserInfo(boolean isSave) {
		// Cancelled before the null check so the dialog also closes when no details came back.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
		if (mDetailInfo != null) {
			// Only freshly fetched details are written to the cache.
			if (isSave) {
			CacheUtil.saveSerializableCacheData("userInfo", mDetailInfo);
			}
			String userName = mDetailInfo.getUserName();
			String city = mDetailInfo.getCity();
			String score = mDetailInfo.getScore();
			mTextViewName.setText(userName);
			mTextViewSore.setText("积分 " + score);
			mTextViewCity.setText(city);
			// Any gender value other than "1" shows the girl icon.
			if (mDetailInfo.getGender().equals("1")) {// 判断男女
				imageViewSex.setBackgroundResource(R.drawable.ic_boy);
			} else {
				imageViewSex.setBackgroundResource(R.drawable.ic_girl);
			}
			// 设置头像，等待头像加载后在后台存入缓存
			if (isSave) {
				// The face is checked on the main thread once a second until it is a plain bitmap
				// (the loader's placeholder is a subclass holding the load); that bitmap is then
				// cached as "userFace" for offline use on a background thread. The checks stop
				// with the page if the face never loads.
				AccountManager.setUserFace(this, mDetailInfo.getFaceUrl(),
						imageViewFace);
				App.app.appMainHandler.post(new Runnable() {

					@Override
					public void run() {
						Drawable mDrawable = imageViewFace.getDrawable();
						// An exact class match, not instanceof, is what separates the loader's
						// placeholder from the finished face.
						if (mDrawable == null || mDrawable.getClass() != BitmapDrawable.class) {
							if (!isDestroyed()) {
								App.app.appMainHandler.postDelayed(this, 1000);
							}
							return;
						}
						// The bitmap is read on the main thread; only the cache write moves to the
						// background.
						final Bitmap face = ((BitmapDrawable) mDrawable).getBitmap();
						App.addBackRunThread(new Runnable() {

							@Override
							public void run() {
								CacheUtil.saveSerializableBitmap("userFace", face);
							}
						});
					}
				});
			}
		}
		// Reached with or without details, so a bound user always leaves here with the info layout
		// and logout button visible.
		mTextViewLogin.setVisibility(View.GONE);
		mLayoutUserInfo.setVisibility(View.VISIBLE);
		hideRightButton(false);
	}

	@Override
	public void onResume() {
		initUserInfo();
		// Set after initUserInfo so the banner reflects the network state at this resume.
		setNetState(App.app.netState);
		super.onResume();
	}

	/**
	 * 跳转到我的收藏、我的订单或上传图片页面
	 * 
	 * @param flag
	 *            MY_SC、MY_DD 或 MY_WMD
	 */
	private void goMy(int flag) {
		// Taps within the one-second window after a navigation are silently ignored; taps while
		// offline get a toast instead.
		if (!isGoMy) {
			if (!App.app.netState) {
				comm.showToast("无法连接网络");
				return;
			}
			Class<?> mClass;
			if (flag == MY_SC) {
				mClass = CollectActivity.class;
			} else if (flag == MY_DD) {
				mClass = MyDingDanActivity.class;
			} else if (flag == MY_WMD) {
				mClass = CustomUpImageActivity.class;
			} else {
				return;
			}
			Intent mIntent = new Intent(this, mClass);
			startActivity(mIntent);
			sleepIsGoMy();
		}
	}

	// 在跳转的时候设置1秒种内不可以在点击。
	private void sleepIsGoMy() {
		// Set before the background sleep starts, so the block lasts about 1000 ms from the tap.
		isGoMy = true;
		App.addBackRunThread(new Runnable() {

			@Override
			public void run() {
				SystemClock.sleep(1000);
				isGoMy = false;
			}
		});
	}

	/**
	 * 显示注销对话框
	 * 
	 * */
	private void showLogOutDialog() {
		// Logout needs the network; when offline, only a toast is shown and no dialog opens.
		if (!App.app.netState) {
			comm.showToast("无法连接网络");
			return;
		}
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("消息");
		mBuilder.setMessage("确认注销用户？");
		mBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				logOut();
			}
		});
		mBuilder.setNegativeButton("取消", null);
		mBuilder.create().show();
	}

	/**
	 * 用户注销，
	 * 
	 * */
	private void logOut() {
		// The page goes back to its signed-out look because this Activity stays alive; the next
		// resume then shows the login link.
		AccountManager.logout(this);
		mTextViewLogin.setVisibility(View.VISIBLE);
		mLayoutUserInfo.setVisibility(View.GONE);
		hideRightButton(true);
		mDetailInfo = null;// 注销用户的时候,Activity不被摧毁.
		goMain();// 跳转到首页
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs after any returned page, including account binding. If an account is now bound, its
		// access token is handed to SquareJObj; otherwise the user goes to the main screen.
		// Exceptions are dropped so super is still called.
		try {
			if (AccountManager.isBindAccount(this)) {
				SquareJObj.saveAccesstoken(this,
						PublishService.getAccessToken(this));
			} else {
				goMain();// 去首页
			}
		} catch (Exception e) {
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 跳转到主界面
	 */
	private void goMain() {
		comm.mainForm.goMain();
		// The 200 ms delay re-enables the binding jump only after the switch to the main screen
		// has begun.
		App.addBackRunThread(new Runnable() {

			@Override
			public void run() {
				SystemClock.sleep(200);
				isJump = true;// 等于允许跳转
			}
		});
	}
}
