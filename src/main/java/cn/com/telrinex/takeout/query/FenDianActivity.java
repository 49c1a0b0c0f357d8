/*
 * Shows one branch's detail screen: logo, price and time info, phone, address, up to two latest
 * reviews, newly listed dishes with pictures, and bottom actions for reviewing, taking photos,
 * favoriting, sharing and reporting errors. initData starts three loads: the logo on a background
 * thread, the reviews through PingJiaUtil into mSendPJListener, and the dishes through getNewMenu.
 * The review and dish callbacks share netCount, and the progress bar hides once both have
 * reported. Favorite clicks only swap buttons and set scFlag, and saveShouCang applies the change
 * when the screen is destroyed or another branch is picked. Actions that need an account store
 * saveFlag before binding starts, and onActivityResult replays them when binding returns.
 */
package cn.com.telrinex.takeout.query;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MyGridView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.more.SquareJObj;
import cn.com.telrinex.takeout.pingjia.PingJiaBean;
import cn.com.telrinex.takeout.pingjia.PingJiaSendActivity;
import cn.com.telrinex.takeout.pingjia.PingJiaShowActivity;
import cn.com.telrinex.takeout.pingjia.PingJiaUtil;
import cn.com.telrinex.takeout.pingjia.SendPJListener;
import cn.com.telrinex.takeout.zbean.BrandBean;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zbean.HistoryBean;
import cn.com.telrinex.takeout.zbean.MenuBean;
import cn.com.telrinex.takeout.zlistener.DataGetOverListener;
import cn.com.telrinex.takeout.zmap.MyMapActivity;
import cn.com.telrinex.takeout.zmy.SuiShouActivity;
import cn.com.telrinex.takeout.zutil.AccountManager;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.BootUtil;
import cn.com.telrinex.takeout.zutil.ShareImageUitl;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;
import cn.com.telrinex.takeout.zutil.getdata.ShoucangUtil;
import cn.com.telrinex.takeout.zutil.image.ImageLoader;
import cn.com.telrinex.takeout.zutil.image.ImageUtil;

import com.zaltador.oauth.PublishService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FenDianActivity extends BaseBrandInfoActivity {
	/**
	 * Request code for the review send and review list screens; an OK result reloads the reviews.
	 */
	public static final int RE_SEND_DP = 11;
	/**
	 * Request code for the branch picker; an OK result may replace mFenBean with the chosen
	 * branch.
	 */
	public static final int RE_SELETE_FENDIAN = 12;
	/**
	 * Branch being shown; every load, intent and favorite check reads it, and a branch switch
	 * replaces it.
	 */
	private FenBean mFenBean;
	private Button mButtonPhone;
	private Button mButtonAddress;
	private Button mButtonAddPj;
	private Button mButtonShouCang;
	/**
	 * Button for the favorited state; shoucang always shows one of the two favorite buttons and
	 * hides the other.
	 */
	private Button mButtonShouCang_;
	/**
	 * Stored favorite whose name matched this branch during the initial check, or null when none
	 * matched.
	 */
	private HistoryBean historyBean;
	// 0-初始状态；1-添加收藏；2-取消收藏；3-取消
	private int scFlag;
	/**
	 * One listener serves the center buttons, the bottom bar and both review layouts, and
	 * dispatches on the view id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.takeout_fendian_info_bottom_layout_dianpin:
				FenDianActivity.this.addDp();
				break;
			case R.id.takeout_fendian_info_bottom_layout_photo:
				FenDianActivity.this.photo();
				break;
			case R.id.takeout_fendian_info_bottom_layout_shoucang:
			case R.id.takeout_fendian_info_bottom_layout_shoucang_:
				// false marks a user click, so it toggles the state instead of only syncing the
				// buttons.
				FenDianActivity.this.getShouCang(false);
				break;
			case R.id.takeout_fendian_info_bottom_layout_share:
				FenDianActivity.this.share();
				break;
			case R.id.takeout_fendian_info_bottom_layout_error:
				FenDianActivity.this.error();
				break;
			case R.id.takeout_fendian_layout_center_buttonText_nullPj:
				FenDianActivity.this.addDp();
				break;
			case R.id.takeout_fendian_layout_center_pj_layout1:
			case R.id.takeout_fendian_layout_center_pj_layout2:
				Intent mIntent = new Intent(FenDianActivity.this, PingJiaShowActivity.class);
				mIntent.putExtra("fenbean", mFenBean);
				mIntent.putExtra("pingjialist", beans);
				// Uses RE_SEND_DP so that an OK result from the list screen also reloads the
				// reviews.
				startActivityForResult(mIntent, RE_SEND_DP);
				break;
			case R.id.takeout_fendian_layout_center_buttonText_phone:
				ActivityUtil.callPhone(mFenBean.getBusphone(), FenDianActivity.this);
				break;
			case R.id.takeout_fendian_layout_center_buttonText_address:
				Intent mIntentMap = new Intent(FenDianActivity.this, MyMapActivity.class);
				mIntentMap.putExtra("fenbean", mFenBean);
				FenDianActivity.this.startActivity(mIntentMap);
				break;
			case R.id.takeout_fendian_layout_center_buttonText_fd:// 切换到其他分店
				Intent mIntentFD = new Intent(FenDianActivity.this, FDListActivity.class);
				mIntentFD.putExtra("brandid", mFenBean.getBrandid());
				mIntentFD.putExtra("flag", "res");
				// The picker returns the chosen branch as the "fenbean" extra, and
				// onActivityResult reads it.
				startActivityForResult(mIntentFD, RE_SELETE_FENDIAN);
				break;
			case R.id.takeout_fendian_layout_center_buttonText_menu:
				// This button only gets the listener in getNewMenu after menuBeans has at least
				// one dish, so index 0 exists here.
				MenuBean bean = menuBeans.get(0);
				jumpMenuActivity(bean);
				break;
			default:
				break;
			}
		}

	};
	/**
	 * -1 means nothing is waiting; onActivityResult replays the stored action once binding
	 * succeeds, then resets it.
	 */
	private int saveFlag;// 1：添加点评；2：收藏；3：报错；4：随手拍
	/**
	 * Order matters: error() maps dialog positions 0, 1 and 2 to these items.
	 */
	private static final String[] itemsBus = { "该餐厅已关闭", "餐厅信息有误", "其它" };
	/**
	 * The branch id is appended to this value to build the GET request for the "closed" report.
	 */
	private String businessCancelUrl = "http://takeout.example/waimai_ht/wap/cant2_c.php?id=";
	/* 短点评数据处理 */
	private ArrayList<PingJiaBean> beans;
	/**
	 * Review times are shown as month and day only.
	 */
	private SimpleDateFormat mDateFormat;
	/**
	 * Receives the review response as a JSON String and fills up to two review rows, or shows the
	 * add-review button when there are none.
	 */
	private SendPJListener mSendPJListener = new SendPJListener() {

		@Override
		public void sendResult(Object o) {
			// This is one of two loads; the progress bar stays until the menu callback has also
			// counted.
			netCount++;
			if (netCount >= 2) {
				showProgressBar(false);
			}
			String json = (String) o;
			// 处理数据
			if (json.length() > 1) {
				beans = PingJiaUtil.getDataList(json, beans);
			}
			if (beans != null && beans.size() > 0) {
				mButtonAddPj.setVisibility(View.GONE);// 隐藏添加短评
				PingJiaBean bean1 = beans.get(0);
				TextView mTextViewPjText1 = (TextView) findViewById(R.id.takeout_fendian_layout_center_pj_text1);
				TextView mTextViewPjName1 = (TextView) findViewById(R.id.takeout_fendian_layout_center_pj_name1);
				TextView mTextViewPjTime1 = (TextView) findViewById(R.id.takeout_fendian_layout_center_pj_time1);
				RatingBar mRatingBar1 = (RatingBar) findViewById(R.id.takeout_fendian_layout_center_pj_rat1);
				// The rating arrives as text; a value that is not numeric throws
				// NumberFormatException here.
				mRatingBar1.setRating(Float.parseFloat(bean1.getRating()));
				mTextViewPjText1.setText(bean1.getText());
				mTextViewPjName1.setText(bean1.getName());
				mTextViewPjTime1.setText(mDateFormat.format(bean1.getTime()));
				View mLinearLayoutDP1 = findViewById(R.id.takeout_fendian_layout_center_pj_layout1);
				View mLinearLayoutDP2 = findViewById(R.id.takeout_fendian_layout_center_pj_layout2);
				mLinearLayoutDP1.setOnClickListener(mClickListener);
				mLinearLayoutDP2.setOnClickListener(mClickListener);
				// At most two reviews are shown. A single one uses the one-item background (the
				// second layout hides), and two use the top and bottom backgrounds.
				if (beans.size() == 1) {
					mLinearLayoutDP1.setBackgroundResource(R.drawable.takeout_more_item_one_bg);
					mLinearLayoutDP1.setVisibility(View.VISIBLE);
					mLinearLayoutDP2.setVisibility(View.GONE);
				} else {
					PingJiaBean bean2 = beans.get(1);
					TextView mTextViewPjText2 = (TextView) findViewById(R.id.takeout_fendian_layout_center_pj_text2);
					TextView mTextViewPjName2 = (TextView) findViewById(R.id.takeout_fendian_layout_center_pj_name2);
					TextView mTextViewPjTime2 = (TextView) findViewById(R.id.takeout_fendian_layout_center_pj_time2);
					RatingBar mRatingBar2 = (RatingBar) findViewById(R.id.takeout_fendian_layout_center_pj_rat2);
					mRatingBar2.setRating(Float.parseFloat(bean2.getRating()));
					mTextViewPjText2.setText(bean2.getText());
					mTextViewPjName2.setText(bean2.getName());
					mTextViewPjTime2.setText(mDateFormat.format(bean2.getTime()));

					mLinearLayoutDP1.setBackgroundResource(R.drawable.takeout_more_item_top_bg);
					mLinearLayoutDP2.setBackgroundResource(R.drawable.takeout_more_item_bottom_bg);
					mLinearLayoutDP1.setVisibility(View.VISIBLE);
					mLinearLayoutDP2.setVisibility(View.VISIBLE);
				}
			} else {// 没有点评：显示添加点评
				findViewById(R.id.takeout_fendian_layout_center_pj_layout1).setVisibility(View.GONE);
				findViewById(R.id.takeout_fendian_layout_center_pj_layout2).setVisibility(View.GONE);
				mButtonAddPj.setVisibility(View.VISIBLE);
			}
		}
	};
	/* 是否推荐菜相关 */
	private ArrayList<MenuBean> menuBeans;
	private ArrayList<Drawable> mArrayListDrawble;
	private int netCount;

	// 1、初始化布局
	@Override
	public void setMainLayoutId() {
		setMainLayoutId(R.layout.takeout_fendian_layout_center);
	}

	@Override
	public void setBottomLayoutId() {
		setBottomLayoutId(R.layout.takeout_fendian_info_bottom_layout);
	}

	@Override
	public void initMainLayoutWidget() {
		// 电话
		mButtonPhone = (Button) findViewById(R.id.takeout_fendian_layout_center_buttonText_phone);
		// 地址
		mButtonAddress = (Button) findViewById(R.id.takeout_fendian_layout_center_buttonText_address);
		// 添加评价
		mButtonAddPj = (Button) findViewById(R.id.takeout_fendian_layout_center_buttonText_nullPj);
		// The switch-branch button needs no stored reference, so only its listener is set.
		findViewById(R.id.takeout_fendian_layout_center_buttonText_fd).setOnClickListener(mClickListener);
		mButtonAddress.setOnClickListener(mClickListener);
		mButtonPhone.setOnClickListener(mClickListener);
		mButtonAddPj.setOnClickListener(mClickListener);
	}

	@Override
	public void initBottomLayoutWidget() {
		// Favorite buttons are wired separately below because their references are kept for
		// toggling.
		int[] ids = { R.id.takeout_fendian_info_bottom_layout_dianpin, R.id.takeout_fendian_info_bottom_layout_photo,
				R.id.takeout_fendian_info_bottom_layout_share, R.id.takeout_fendian_info_bottom_layout_error, };
		for (int i = 0; i < ids.length; i++) {
			findViewById(ids[i]).setOnClickListener(mClickListener);
		}
		mButtonShouCang = (Button) findViewById(R.id.takeout_fendian_info_bottom_layout_shoucang);
		mButtonShouCang_ = (Button) findViewById(R.id.takeout_fendian_info_bottom_layout_shoucang_);
		mButtonShouCang.setOnClickListener(mClickListener);
		mButtonShouCang_.setOnClickListener(mClickListener);
		// Hides the photo action whenever ActivityUtil.isFullMem returns true.
		findViewById(R.id.takeout_fendian_info_bottom_layout_photo).setVisibility(
				ActivityUtil.isFullMem(this) ? View.GONE : View.VISIBLE);
	}

	// 2、实例化其他的组件等；

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initData below uses mButtonPhone, mButtonAddress and the favorite buttons, so these
		// widgets must already be found by this point.
		super.onCreate(savedInstanceState);
		scFlag = 0;
		historyBean = null;
		this.saveFlag = -1;
		this.beans = null;
		mDateFormat = new SimpleDateFormat("MM-dd");
		// An extra of the wrong type throws ClassCastException here, and the screen then closes
		// before any load starts.
		try {
			mFenBean = (FenBean) getIntent().getSerializableExtra("fenbean");
		} catch (Exception e) {
			comm.showToast("数据异常");
			finish();
			return;
		}

		// The title's button opens the ordering screen without preselecting a dish.
		this.setPhoneButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpMenuActivity(null);
			}
		});
		initData();
	}

	@Override
	protected void onDestroy() {
		ActivityUtil.printLog("窗口退出时处理收藏");
		// Applies any pending favorite change for the branch that is currently shown.
		saveShouCang(mFenBean);
		super.onDestroy();
	}

	private void saveShouCang(FenBean bean) {
		// Favorite changes are applied to the branch they were made on when the activity is
		// destroyed or another branch is chosen. Add runs only if no existing favorite matched
		// this branch, and cancel runs only if one did.
		if (scFlag == 1) {
			if (this.historyBean == null) {
				ShoucangUtil.scAdd(bean, this);
			}
		} else if (scFlag == 2) {
			if (this.historyBean != null) {
				ShoucangUtil.scCancel(historyBean, this);
			}
		}
		// Clearing prevents a second application: after a switch from A to B with scFlag 1, A is
		// added, and onDestroy on B then does nothing. A value of 3 is cleared without any action.
		scFlag = 0;
	}

	private void initData() {
		showProgressBar(true);
		// Reset before the two loads below start, so a reload after switching branch waits for
		// both again and keeps none of the previous branch's reviews.
		netCount = 0;
		beans = null;
		// The brand's logo, taken from App.app.mBrandMap, is tried only when loading the branch
		// logo throws; a null result from the first try keeps null.
		App.addBackRunThreads(new Runnable() {

			@Override
			public void run() {
				Drawable drawable = null;
				try {
					drawable = ImageUtil.getDrawableBySD(mFenBean.getBuslogo(), comm, FenDianActivity.this);
				} catch (Exception e1) {
					BrandBean bean = App.app.mBrandMap.get(mFenBean.getBrandid());
					if (bean != null) {
						if (bean.getBuslogo() != null && bean.getBuslogo().length() > 0) {
							drawable = ImageUtil.getDrawableBySD(bean.getBuslogo(), comm, FenDianActivity.this);
						}
					}
				}
				final Drawable drawable2 = drawable;
				// The image is set on the main handler, and a null drawable leaves the current
				// image unchanged.
				App.app.appMainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (drawable2 != null) {
							getImageLayout().setImageDrawable(drawable2);
						}
					}
				});
			}
		});
		// Asks for the first page of this branch's reviews; the result arrives in mSendPJListener.
		PingJiaUtil.getPL(mFenBean.getId(), PingJiaUtil.TYPE_FD, 1, PingJiaShowActivity.PAGE_CODE, mSendPJListener);
		setTitleInfoText(mFenBean.getBusprice(), mFenBean.getBustime(), mFenBean.getBuscondition(),
				mFenBean.getBusoprice());
		setTitleText(mFenBean.getBusname());
		mButtonPhone.setText(mFenBean.getBusphone());
		mButtonAddress.setText(mFenBean.getBaddress());
		getNewMenu();
		// true only syncs the favorite buttons with the stored list, with no toast or bind prompt.
		getShouCang(true);
	}

	private void getNewMenu() {
		App.addBackRunThreads(new Runnable() {

			@Override
			public void run() {
				// Runs on a background thread; menuBeans and mArrayListDrawble are written here
				// and read in the runnable posted below.
				menuBeans = App.app.mGetData.getMenuNew(mFenBean.getId());
				if (menuBeans != null) {
					ImageLoader mImageLoader = new ImageLoader();
					mArrayListDrawble = new ArrayList<Drawable>();
					for (int i = 0; i < menuBeans.size(); i++) {
						// One drawable per dish in list order, so a grid position pos matches
						// menuBeans.get(pos).
						mArrayListDrawble.add(mImageLoader.getImage(menuBeans.get(i).getMenuphoto()));
					}
				}
				App.app.appMainHandler.post(new Runnable() {

					@Override
					public void run() {
						// Counted even when menuBeans is null, so the progress bar still hides
						// once reviews have arrived.
						netCount++;
						if (netCount >= 2) {
							showProgressBar(false);
						}
						if (menuBeans != null) {
							if (menuBeans.size() > 0) {
								StringBuffer mBuffer = new StringBuffer();
								for (int i = 0; i < menuBeans.size(); i++) {
									mBuffer.append(menuBeans.get(i).getMenuname());
									mBuffer.append(",");
								}
								// Drops the trailing comma, so "A,B," becomes "A,B". The buffer is
								// never empty here because size is above zero.
								String menuMsg = mBuffer.substring(0, mBuffer.length() - 1);
								findViewById(R.id.takeout_fendian_layout_center_menu_layout)
										.setVisibility(View.VISIBLE);
								MyGridView mGridView = (MyGridView) findViewById(R.id.takeout_fendian_layout_center_grid);
								Button mButtonMenu = (Button) findViewById(R.id.takeout_fendian_layout_center_buttonText_menu);
								mButtonMenu.setOnClickListener(mClickListener);
								mButtonMenu.setText(menuMsg);
								mGridView.setImageDrawbles(mArrayListDrawble);
								mGridView.setOnItemListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
										MenuBean bean = menuBeans.get(pos);
										jumpMenuActivity(bean);
									}
								});
							}
						}
					}
				});
			}
		});

	}

	/**
	 * A null menuBean opens the ordering screen without the "menubean" extra.
	 */
	private void jumpMenuActivity(MenuBean menuBean) {
		Intent mIntent = new Intent(FenDianActivity.this, DingCanActivity.class);
		mIntent.putExtra("fenbean", mFenBean);
		if (menuBean != null) {
			mIntent.putExtra("menubean", menuBean);
		}
		FenDianActivity.this.startActivity(mIntent);
	}

	// 分享
	private void share() {
		ShareImageUitl.share("Hi，我用“示例点餐”发现了" + mFenBean.getBusname() + "，尝尝这家的菜，不错哦！", null, this);
	}

	// 收藏处理
	private void getShouCang(final boolean isInit) {
		// 判断是否登录了
		boolean isBind = AccountManager.isBindAccount(this);
		// Favorites are used only with a bound account and a session id. Otherwise the initial
		// check leaves the buttons as laid out.
		if (isBind && AccountManager.getSessionId(this) != null) {
			// The favorites list is fetched only when the app-wide cache is still null, and
			// shoucang runs after it has loaded.
			if (App.app.mArrayHistoryBean == null) {
				BootUtil.getShouCang(new DataGetOverListener() {

					@Override
					public void runOver() {
						shoucang(isInit);
					}

					@Override
					public void runError() {
						// Failures during the initial check stay silent; only a click reports
						// them.
						if (!isInit) {
							comm.showToast("收藏失败");
						}
					}
				}, this);
			} else {
				shoucang(isInit);
			}
		} else {
			if (!isInit) {
				// Stores the favorite action so that it replays after binding.
				saveFlag = 2;
				AccountManager.startBindAccount(this);
			}
		}
	}

	private void shoucang(boolean isInit) {
		if (isInit) {// 初始化是否可以点击
			// Favorites are matched to this branch by name. The first match is kept in historyBean
			// (none until one matches) and the favorited button is shown.
			historyBean = null;
			ArrayList<HistoryBean> beans = App.app.mArrayHistoryBean;
			for (int i = 0; i < beans.size(); i++) {
				// Matches by exact name equality with the branch name, not by id.
				if (beans.get(i).getName().equals(mFenBean.getBusname())) {
					historyBean = beans.get(i);
					mButtonShouCang.setVisibility(View.GONE);
					mButtonShouCang_.setVisibility(View.VISIBLE);
					return;
				}
			}
			mButtonShouCang.setVisibility(View.VISIBLE);
			mButtonShouCang_.setVisibility(View.GONE);
		} else {
			// A hidden mButtonShouCang means the branch is currently shown as favorited, so this
			// click toggles it off: 2 cancels a stored favourite, 3 only undoes an unsaved add.
			if (mButtonShouCang.getVisibility() == View.GONE) {
				mButtonShouCang.setVisibility(View.VISIBLE);
				mButtonShouCang_.setVisibility(View.GONE);
				// Example: with a stored favorite, the first click sets 2 and a second click sets
				// 1. saveShouCang then skips the add because historyBean is not null, so the
				// stored favorite stays.
				scFlag = historyBean != null ? 2 : 3;
				comm.showToast("取消收藏");
			} else {
				mButtonShouCang.setVisibility(View.GONE);
				mButtonShouCang_.setVisibility(View.VISIBLE);
				scFlag = 1;
				comm.showToast("收藏成功");
			}
		}
	}

	/**
	 * Only a bound account is needed here; no session id is checked.
	 */
	private void photo() {
		boolean isBind = AccountManager.isBindAccount(this);
		if (isBind) {
			Intent mIntent = new Intent(FenDianActivity.this, SuiShouActivity.class);
			mIntent.putExtra("id", mFenBean.getId());
			startActivity(mIntent);
		} else {
			saveFlag = 4;
			AccountManager.startBindAccount(this);
		}
	}

	private void error() {
		boolean isBind = AccountManager.isBindAccount(this);
		if (isBind) {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setIcon(android.R.drawable.ic_dialog_info);
			mBuilder.setTitle("报错类型");
			mBuilder.setItems(itemsBus, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the position in itemsBus: 0 sends the report directly, while 1 and
					// 2 open ErrorActivity with different flags.
					if (which == 0) {
						comm.showToast("已经提交");
						// The GET runs off the main thread; the app-wide comm shows the result
						// toast.
						App.addBackRunThread(new Runnable() {

							@Override
							public void run() {
								if (HttpPostGetUitl.sendGet(businessCancelUrl + mFenBean.getId())) {
									App.app.comm.showToast("提交成功。");
								} else {
									App.app.comm.showToast("网络不可用，提交失败。。");
								}
							}
						});
					} else if (which == 1) {
						Intent mIntent = new Intent(FenDianActivity.this, ErrorActivity.class);
						mIntent.putExtra("flag", ErrorActivity.businessFlag);
						mIntent.putExtra("id", mFenBean.getId());
						startActivity(mIntent);
						dialog.cancel();
					} else if (which == 2) {
						Intent mIntent = new Intent(FenDianActivity.this, ErrorActivity.class);
						mIntent.putExtra("flag", ErrorActivity.otherFlag_fd);
						mIntent.putExtra("id", mFenBean.getId());
						startActivity(mIntent);
						dialog.cancel();
					}
				}
			});
			mBuilder.setNegativeButton("取消", null);
			mBuilder.create().show();
		} else {
			saveFlag = 3;
			AccountManager.startBindAccount(this);
		}
	}

	private void addDp() {
		boolean isBind = AccountManager.isBindAccount(this);
		if (isBind) {
			Intent mIntent = new Intent(FenDianActivity.this, PingJiaSendActivity.class);
			mIntent.putExtra("fenbean", mFenBean);
			startActivityForResult(mIntent, RE_SEND_DP);
		} else {
			saveFlag = 1;
			AccountManager.startBindAccount(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled for the two request codes above; result 2 is handled as the
		// return from binding.
		if (resultCode == RESULT_OK) {
			if (requestCode == RE_SEND_DP) {
				PingJiaUtil.getPL(mFenBean.getId(), PingJiaUtil.TYPE_FD, 1, PingJiaShowActivity.PAGE_CODE, mSendPJListener);
			} else if (requestCode == RE_SELETE_FENDIAN) {
				// Keep the old bean so its favorite change is applied and data is reloaded only when
				// a different branch was chosen. If reading the extra throws, the current bean stays.
				FenBean old = mFenBean;
				try {
					mFenBean = (FenBean) data.getExtras().getSerializable("fenbean");
				} catch (Exception e) {
					return;
				}
				if (old.getId() != mFenBean.getId()) {
					// Applies the old branch's pending favorite before initData re-checks
					// favorites for the new one.
					saveShouCang(old);
					initData();
				}
			}
		} else if (resultCode == 2) {// 授权后返回
			// The stored action replays only for request code 1 with result 2, and only if the
			// account is now bound.
			if (requestCode == 1) {
				boolean isBind = AccountManager.isBindAccount(this);
				if (isBind) {
					// Saves the access token from PublishService before the stored action runs.
					SquareJObj.saveAccesstoken(this, PublishService.getAccessToken(this));
					switch (saveFlag) {
					case 1:// 添加点评
						addDp();
						break;
					case 2:// 收藏
						getShouCang(false);
						break;
					case 3:// 报错
						error();
						break;
					case 4:// 随手拍
						photo();
						break;
					default:
						break;
					}
					// Cleared only after a successful bind; if binding did not take effect,
					// saveFlag keeps its value.
					saveFlag = -1;
				}
			}
		}
	}
}
