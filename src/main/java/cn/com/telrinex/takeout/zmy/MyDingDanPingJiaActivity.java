/*
 * Shows one past order passed in as the "hismenubean" extra: shop name, hotline, order time, dish
 * list, dish total plus delivery fee, and the review if there is one. Tapping the review line
 * while no review exists opens PingJiaSendActivity; its text and score are stored on the bean and
 * handed back to the caller with RESULT_OK. The hotline button calls through WindowDialog, whose
 * call-state listener is registered in onCreate and removed in onDestroy. onResume hides its
 * floating view and sizes the list once.
 */
package cn.com.telrinex.takeout.zmy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MyRatingBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.pingjia.PingJiaSendActivity;
import cn.com.telrinex.takeout.zadapter.MyDingDanPingJianAdapter;
import cn.com.telrinex.takeout.zbean.MenuBean;
import cn.com.telrinex.takeout.zbeans.HisMenuBean;
import cn.com.telrinex.takeout.zcomm.WindowDialog;
import cn.com.telrinex.takeout.zutil.ActivityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 我的订单，点击进入的更多信息页
 * */
public class MyDingDanPingJiaActivity extends BaseActivity {
	private HisMenuBean mHisMenuBean;
	private TextView mTextViewDate;
	// 点评，总价，配送费，标题
	private TextView mTextViewDp, mTextViewPrice, mTextViewOprice,mTextViewName;
	private Button mButtonCall;// 订餐热线
	private WindowDialog mWindowDialog;//点击电话栏目出现的界面
	private PhoneStateListener mTelListener;// 通话状态监听
private MyRatingBar myRatingBar;// 评分
	@Override
	public void setLayoutID() {
		layoutId = R.layout.takeout_my_dingdan_pingjia;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero tells the first onResume to compute the list height.
		list_child_item_height=0;
		mButtonCall = (Button) findViewById(R.id.takeout_my_dingdan_pingjia_button);
		mButtonCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 点击电话执行的方法
				// WindowDialog places the call; the listener registered at the end of onCreate
				// then sees the call-state changes.
				mWindowDialog.callPhone(mHisMenuBean.getBean().getBusphone());
			}
		});
		mListView = (ListView) findViewById(R.id.takeout_my_dingdan_pingjia_listview);
		mTextViewDp = (TextView) findViewById(R.id.takeout_my_dingdan_pingjia_dianpin);
		mTextViewDate = (TextView) findViewById(R.id.takeout_my_dingdan_pingjia_time);
		mTextViewPrice = (TextView) findViewById(R.id.takeout_my_dingdan_pingjia_price);
		mTextViewOprice = (TextView) findViewById(R.id.takeout_my_dingdan_pingjia_oprice);
		mTextViewName=(TextView) findViewById(R.id.takeout_my_dingdan_pingjia_title);
		myRatingBar=(MyRatingBar) findViewById(R.id.takeout_my_dingdan_pingjia_ratingBar);
		// The bar only displays the stored score and does not take input.
		myRatingBar.setRatingEnable(false);
		mHisMenuBean = (HisMenuBean) getIntent().getSerializableExtra(
				"hismenubean");
		mTextViewName.setText(mHisMenuBean.getBean().getBusname());
		mButtonCall.setText("订餐热线:" + mHisMenuBean.getBean().getBusphone());
		// 时间
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		ActivityUtil
				.printLog("我的订单评价显示时间：" + mHisMenuBean.getTime());
		try {
			// The time is epoch milliseconds held as a string; any value that does not parse as a
			// long shows "---".
			mTextViewDate.setText(mDateFormat.format(new Date(Long
					.parseLong(mHisMenuBean.getTime()))));
		} catch (Exception e) {
			mTextViewDate.setText("---");
		}
		String dpText = mHisMenuBean.getDpText();// 点评
		mTextViewDp.setOnClickListener(new View.OnClickListener() {// 添加点评

					@Override
					public void onClick(View v) {
						String currentDpText = mHisMenuBean.getDpText();
						// The review is read at click time, so once save has stored one, further
						// taps do nothing.
						if (currentDpText == null || currentDpText.trim().length()==0) {// 如果包含有评价,则不需要进行评价了。
							Intent mIntent=new Intent(MyDingDanPingJiaActivity.this,PingJiaSendActivity.class);
							mIntent.putExtra("fenbean", mHisMenuBean.getBean());
							startActivityForResult(mIntent, 100);
						}
					}
				});
		// With no review the rating bar is hidden; with one it shows the score and the right
		// button is hidden.
		if (dpText == null || dpText.length() == 0) {
			mTextViewDp.setText("还没有点评哦  (点击添加点评)");
			myRatingBar.setVisibility(View.GONE);
		} else {
			mTextViewDp.setText("点评: " + dpText);
			myRatingBar.setRating(mHisMenuBean.getDpCount());
			ActivityUtil.printLog("点评分数:" + mHisMenuBean.getDpCount());
			hideRightButton(true);
		}

		ArrayList<MenuBean> list = mHisMenuBean.getMenuList();
		double price = 0d;// 菜品金额
		// Each dish adds price times count; for example, a price of "12.5" with count 2 adds 25.0.
		for (int i = 0; i < list.size(); i++) {// 算出总金额
			MenuBean bean = list.get(i);
			price += Double.parseDouble(bean.getMenuprice()) * bean.getCount();
		}
		double oprice = 0d;// 配送费
		// A missing or unparsable fee leaves it at 0.
		try {
			oprice = Double.parseDouble(mHisMenuBean.getBean().getBusoprice());
		} catch (Exception e) {

		}
		// The double is turned into text as is; for example, 25.0 plus 5.0 shows "30.0".
		mTextViewPrice.setText(price + oprice + "");
		mTextViewOprice.setText(oprice + "");// 配送费
		MyDingDanPingJianAdapter myDingDanPingJianAdapter = new MyDingDanPingJianAdapter(
				list, this);
		mListView.setAdapter(myDingDanPingJianAdapter);

		// 监听通话状态
		mWindowDialog = new WindowDialog(this, mHisMenuBean.getMenuList());
		// The listener comes from WindowDialog so the dialog can react to calls started from the
		// hotline button.
		TelephonyManager telephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelListener = mWindowDialog.getTelListener();
		telephonyMgr.listen(mTelListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	// The overlay and the call-state listener go with the page, so the system service no longer
	// holds it.
	@Override
	protected void onDestroy() {
		mWindowDialog.hideFloatView();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mTelListener,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	private ListView mListView;

	// 接收点评结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 100) {// 保存信息
			String text = data.getStringExtra("text");
			// The score falls back to 3 when the extra is absent.
			int sore = data.getIntExtra("sore", 3);
			save(text,sore);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 保存数据
	private void save(String dp,int rating) {
		// Empty text leaves the bean unchanged and sets no result, so the order list keeps its old
		// data.
		if(dp.length()>0){
			mHisMenuBean.setDpCount(rating);
			mHisMenuBean.setDpText(dp);
			// The starting intent is reused as the result, carrying the updated bean under the
			// same key MyDingDanActivity reads.
			Intent mIntent = getIntent();
			mIntent.putExtra("hismenubean", mHisMenuBean);
			setResult(RESULT_OK, mIntent);
			myRatingBar.setEnabled(false);
			mTextViewDp.setText("点评: " + dp);
			myRatingBar.setVisibility(View.VISIBLE);
			myRatingBar.setRating(rating);
		}
	}
	private int list_child_item_height;// listview ItemHeight 的高度
	@Override
	public void onResume() {

		// Runs on every resume, for example after returning from a call, so the floating view does
		// not stay over the page.
		mWindowDialog.hideFloatView();
// Done only on the first resume. The height is rows times (63 dp in px plus the divider) plus
// rows/2; with 4 rows, a 1 px divider and 63 dp as 126 px, that gives 4 × 127 + 2 = 510.
if(list_child_item_height==0){
		ListAdapter listAdapter = mListView.getAdapter();
		list_child_item_height = mListView.getDividerHeight()
				+ ActivityUtil.dip2px(this, 63);// 子项高度加分隔线高度
		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		params.height = list_child_item_height
				* listAdapter.getCount() + (listAdapter.getCount() / 2);
}
		super.onResume();
	}
}
