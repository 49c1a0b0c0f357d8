/*
 * Shows one brand passed in the launching Intent under "brand", fills the shared header from it
 * and offers up to two of its branches. The logo and the branch list for the current province are
 * loaded on background threads, and each result is posted to the main handler before any view is
 * touched. setFD then picks branches from the app's nearby list or from the fetched list and
 * enables the buttons, which start disabled. The bottom buttons share the brand or, once an
 * account is bound, open a correction dialog.
 */
package cn.com.telrinex.takeout.query;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.more.SquareJObj;
import cn.com.telrinex.takeout.zbean.BrandBean;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zbean.ShengBean;
import cn.com.telrinex.takeout.zutil.AccountManager;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.JumpActivityUtil;
import cn.com.telrinex.takeout.zutil.ShareImageUitl;
import cn.com.telrinex.takeout.zutil.UmengEventUtil;
import cn.com.telrinex.takeout.zutil.getdata.CityDataUtil;
import cn.com.telrinex.takeout.zutil.image.ImageUtil;

import com.zaltador.oauth.PublishService;

import java.util.ArrayList;

/**
 * 品牌详情，显示品牌信息及其分店
 */
public class BrandInfoActivity extends BaseBrandInfoActivity {

	private Button mButtonOne;// 单个分店
	private Button mButtonFd1;// 第一家分店
	private Button mButtonFd2;// 第二家分店
	private Button mButtonMore;// 更多分店
	private Button mButtonError;// 纠错
	private Button mButtonShare;// 分享

	/**
	 * Shows the brand's busremark text.
	 */
	private TextView mTextViewMark;

	/**
	 * Branch list for the current province and brand; written by a background thread and read
	 * after setFD is posted, so it stays null until the fetch finishes.
	 */
	private ArrayList<FenBean> mFenBeansAll;
	/**
	 * First and second branch of this brand as chosen by setFD; the phone button needs mFenBean1
	 * to open ordering.
	 */
	private FenBean mFenBean1;
	private FenBean mFenBean2;
	private BrandBean mBrandBean;

	/**
	 * Entries of the correction dialog; the tapped index 0 or 1 decides the flag that error()
	 * sends.
	 */
	private static final String[] itemsBusiness = { "品牌信息有误", "其它" };

	@Override
	public void setMainLayoutId() {
		setMainLayoutId(R.layout.takeout_brand_layout_center);
	}

	@Override
	public void setBottomLayoutId() {
		setBottomLayoutId(R.layout.takeout_brand_info_bottom_layout);
	}

	@Override
	public void initMainLayoutWidget() {
		mButtonOne = (Button) findViewById(R.id.takeout_brand_layout_center_buttonText_fdone);
		mButtonFd1 = (Button) findViewById(R.id.takeout_brand_layout_center_buttonText_fd1);
		mButtonFd2 = (Button) findViewById(R.id.takeout_brand_layout_center_buttonText_fd2);
		mButtonMore = (Button) findViewById(R.id.takeout_brand_layout_center_buttonText_fdmore);
		// All branch buttons stay disabled until setFD has filled the beans they pass on.
		mButtonFd1.setEnabled(false);
		mButtonFd2.setEnabled(false);
		mButtonMore.setEnabled(false);
		mButtonOne.setEnabled(false);
		mButtonOne.setOnClickListener(mClickListener);
		mButtonFd1.setOnClickListener(mClickListener);
		mButtonFd2.setOnClickListener(mClickListener);
		mButtonMore.setOnClickListener(mClickListener);

		mTextViewMark = (TextView) findViewById(R.id.takeout_brand_layout_center_brand_mark);

	}

	@Override
	public void initBottomLayoutWidget() {
		mButtonError = (Button) findViewById(R.id.takeout_brand_info_bottom_layout_error);
		mButtonShare = (Button) findViewById(R.id.takeout_brand_info_bottom_layout_share);

		mButtonError.setOnClickListener(mClickListener);
		mButtonShare.setOnClickListener(mClickListener);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every later step reads this bean, so the Intent must carry a BrandBean under "brand".
		mBrandBean = (BrandBean) getIntent().getSerializableExtra("brand");
		setTitleInfoText(mBrandBean.getBusprice(), mBrandBean.getBustime(),
				mBrandBean.getBuscondition(), mBrandBean.getBusoprice());
		mTextViewMark.setText(mBrandBean.getBusremark());
		setTitleText(mBrandBean.getBusname());
		App.addBackRunThreads(new Runnable() {
			@Override
			public void run() {
				// Loaded off the main thread; a null drawable leaves the header image as the
				// layout set it.
				final Drawable drawable = ImageUtil.getDrawableBySD(
						mBrandBean.getBuslogo(), comm, BrandInfoActivity.this);
				// 切换线程
				App.app.appMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (drawable != null) {
							getImageLayout().setImageDrawable(drawable);
						}
					}
				});
			}
		});
		setPhoneButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFenBean1 != null) {
					jumpMenuActivity();
				} else {
					// With no branch yet, the progress state tells a still-loading request apart
					// from a brand without branches.
					if (getProgressFlag()) {
						comm.showToast("正在加载中,请稍候");
					} else {
						comm.showToast("无可用分店信息.");
					}
				}
			}
		});
		exeBrandFenList();
	}

	private void jumpMenuActivity() {
		Intent mIntent = new Intent(BrandInfoActivity.this,
				DingCanActivity.class);
		mIntent.putExtra("fenbean", mFenBean1);
		startActivity(mIntent);
	}

	private void exeBrandFenList() {
		showProgressBar(true);
		// Without province data the screen closes at once and the app-wide no-city listener runs.
		if (App.app.mShengBeans == null) {
			finish();
			App.app.runNoCityDataListener();
		} else {
			ShengBean mShengBean = CityDataUtil.getShengBean(App.app.cityNameHz,
					App.app.mShengBeans);
			// If the current city is not among the provinces, the error is reported, the progress
			// bar hides and no branch list is requested.
			if (mShengBean == null) {
				showProgressBar(false);
				UmengEventUtil
						.sendCustomError(this, App.app.cityNameHz
								+ "获取城市bean类错误 by BrandInfoActivity.java=>exeBrandFenList()");
			} else {
				final int cid = mShengBean.getId();
				final int bid = mBrandBean.getId();
				// 开启子线程
				App.addBackRunThread(new Runnable() {
					@Override
					public void run() {
						mFenBeansAll = App.app.mGetData.getFendianList(cid,
								bid);
						// 切换线程
						App.app.appMainHandler.post(new Runnable() {
							@Override
							public void run() {
								setFD();
							}
						});
					}

				});

			}
		}

	}

	/**
	 * Chooses mFenBean1 and mFenBean2 with one matching rule: take the first entry whose brandid
	 * equals the brand id, then the next such entry, and stop. The nearby list is scanned only
	 * when a city is chosen and the location check passes; the fetched list is scanned when that
	 * gave no match or either check fails. Example: nearby brandids 5, 7, 7, 7 for brand 7 give
	 * mFenBean1 as the second entry and mFenBean2 as the third, and the fetched list is skipped.
	 */
	private void setFD() {
		showProgressBar(false);
		mFenBean1 = null;
		mFenBean2 = null;
		boolean isCity =  ActivityUtil.checkCity();
		//首先判断是否选择了城市
		int bid = mBrandBean.getId();
		boolean isZhoubian = false;
		if(isCity){
			if(ActivityUtil.checkLocationCity()){
				ArrayList<FenBean> mArrayList = App.app.mZhouBianList;
					if(mArrayList!=null){
						for (int i = 0; i < mArrayList.size(); i++) {
							FenBean b = mArrayList.get(i);
							if (b.getBrandid() == bid) {
								if (mFenBean1 != null) {
									mFenBean2 = b;// 有两个分店的都重新赋值为第二个分店
									break;
								} else {
									mFenBean1 = b;
								}
							}
						}
						// Exactly one match switches to the single-branch button and hides the
						// two-branch and more buttons; with two matches the inflated layout stays
						// as it is.
						if (mFenBean1 != null
								&& mFenBean2 == null) {
							mButtonOne.setVisibility(View.VISIBLE);
							mButtonFd1.setVisibility(View.GONE);
							mButtonFd2.setVisibility(View.GONE);
							mButtonMore.setVisibility(View.GONE);
						}
					}
				
				if(mFenBean1 == null && mFenBean2==null){
					isZhoubian = true;
				}
			}
		}else{
			isZhoubian = true;
		}
		//周边未开启或者未获取到分店数据
		if(isZhoubian || !ActivityUtil.checkLocationCity()){
			ArrayList<FenBean> mArrayList = mFenBeansAll;
			if(mArrayList!=null){
				for (int i = 0; i < mArrayList.size(); i++) {
					FenBean b = mArrayList.get(i);
					if (b.getBrandid() == bid) {
						if (mFenBean1 != null) {
							mFenBean2 = b;// 有两个分店的都重新赋值为第二个分店
							break;
						} else {
							mFenBean1 = b;
						}
					}
				}
				if (mFenBean1 != null
						&& mFenBean2 == null) {
					mButtonOne.setVisibility(View.VISIBLE);
					mButtonFd1.setVisibility(View.GONE);
					mButtonFd2.setVisibility(View.GONE);
					mButtonMore.setVisibility(View.GONE);
				}
			}
			
		}

		if (mFenBean1 != null) {
			mButtonFd1.setText(mFenBean1.getBusname());
			mButtonFd1.setEnabled(true);
			mButtonOne.setText(mFenBean1.getBusname());
			mButtonOne.setEnabled(true);
		}
		if (mFenBean2 != null) {
			mButtonFd2.setText(mFenBean2.getBusname());
			mButtonFd2.setEnabled(true);
			// More is enabled only when a second branch exists, while its click handler checks
			// mFenBeansAll instead of these beans.
			mButtonMore.setEnabled(true);
		}
		if (mFenBean1 == null && mFenBean2 == null) {
			comm.showToast("获取分店信息失败");
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.takeout_brand_layout_center_buttonText_fdone://单个分店与第一家分店同样方法
			case R.id.takeout_brand_layout_center_buttonText_fd1:
				JumpActivityUtil.jumpFDinfo(mFenBean1, BrandInfoActivity.this);
				break;
			case R.id.takeout_brand_layout_center_buttonText_fd2:
				JumpActivityUtil.jumpFDinfo(mFenBean2, BrandInfoActivity.this);
				break;
			case R.id.takeout_brand_layout_center_buttonText_fdmore:
				// This check reads the fetched list, so branches found only in the nearby list
				// still lead to the data-error toast here.
				if (mFenBeansAll == null || mFenBeansAll.size() <= 0) {
					comm.showToast("数据错误");
				} else {
					Intent mIntent = new Intent(BrandInfoActivity.this,
							FDListActivity.class);
					// FDListActivity receives only the brand id and the "jump" flag, not the
					// chosen beans.
					mIntent.putExtra("brandid", mBrandBean.getId());
					mIntent.putExtra("flag", "jump");
					startActivity(mIntent);
				}
				break;
			case R.id.takeout_brand_info_bottom_layout_error:
				// Without a bound account the binding flow starts instead of the dialog.
				if (AccountManager.isBindAccount(BrandInfoActivity.this)) {
					error();
				} else {
					AccountManager.startBindAccount(BrandInfoActivity.this);
				}
				break;
			case R.id.takeout_brand_info_bottom_layout_share:
				share();
				break;
			}
		}
	};

	private void share() {
		// The share text is built from the brand name alone, and the second argument is passed as
		// null.
		ShareImageUitl.share("Hi，我用“小橙点餐”发现了"
				+ mBrandBean.getBusname() + "，尝尝这家的菜，不错哦！", null,
				BrandInfoActivity.this);
	}

	private void error() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(BrandInfoActivity.this);
		mBuilder.setIcon(android.R.drawable.ic_dialog_info);
		mBuilder.setTitle("纠错类型");
			// Both entries open ErrorActivity with the brand id and differ only in the flag:
			// businessErrorFlag for index 0, otherFlag_fd for index 1.
			mBuilder.setItems(itemsBusiness,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Intent mIntent = new Intent(
										BrandInfoActivity.this,
										ErrorActivity.class);
								mIntent.putExtra("flag", ErrorActivity.businessErrorFlag);
								mIntent.putExtra("id", mBrandBean.getId());
								startActivity(mIntent);
								dialog.cancel();
							} else if (which == 1) {
								Intent mIntent = new Intent(
										BrandInfoActivity.this,
										ErrorActivity.class);
								mIntent.putExtra("flag", ErrorActivity.otherFlag_fd);
								mIntent.putExtra("id", mBrandBean.getId());
								startActivity(mIntent);
								dialog.cancel();
							}
						}
					});
		mBuilder.setNegativeButton("取消",null);
		mBuilder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only requestCode 1 with resultCode 2 is handled; if an account is bound by then, its
		// access token is saved and the correction dialog reopens.
		if (resultCode == 2
				&& requestCode == 1) {
			// 判断是否已绑定账号
			if (AccountManager.isBindAccount(BrandInfoActivity.this)) {
				SquareJObj.saveAccesstoken(BrandInfoActivity.this,
						PublishService.getAccessToken(BrandInfoActivity.this));
				error();
			}
		}
	}

}
