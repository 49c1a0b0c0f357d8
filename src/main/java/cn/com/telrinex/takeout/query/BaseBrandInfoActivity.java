/*
 * Provides the shared frame of a brand detail screen and leaves its center and bottom parts to
 * subclasses. onCreate sets the window background, then calls the subclass's layout-id hooks,
 * inflates those layouts into the center and bottom containers, and only then asks the subclass to
 * look up its own widgets. Subclasses fill the header through setTitleText, setTitleInfoText,
 * getImageLayout and setPhoneButtonListener, which work only after onCreate has found the header
 * views.
 */
package cn.com.telrinex.takeout.query;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.main.R;

public abstract class BaseBrandInfoActivity extends BaseActivity {

	/**
	 * Layout resources for the center and bottom containers; they stay 0 until the subclass hooks
	 * call the int setters, and initPublicWidget inflates whatever they hold.
	 */
	private int mainLayoutId;
	private int bottomLayoutId;

	private TextView mTitleName;
	private TextView mTextViewPrice;
	private TextView mTextViewTime;
	private TextView mTextViewBiaoZhun;
	private TextView mTextViewOprice;
	private LinearLayout mCenterLayout;
	private LinearLayout mBottomLayout;

	private ImageView myImageLayout;

	private Button mButtonPhone;

	public void setMainLayoutId(int mainLayoutId) {
		this.mainLayoutId = mainLayoutId;
	}

	public void setBottomLayoutId(int bottomLayoutId) {
		this.bottomLayoutId = bottomLayoutId;
	}
	
	@Override
	public void setLayoutID() {
		// Every subclass shares this frame layout; only the center and bottom containers receive
		// subclass content.
		this.layoutId = R.layout.takeout_brand_layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow()
				.setBackgroundDrawableResource(R.drawable.takeout_main_backgroup_bg);
		// The id hooks must run before initPublicWidget, which inflates the ids they set, and the
		// widget hooks must run after it, because their views exist only once inflated.
		setMainLayoutId();
		setBottomLayoutId();
		initPublicWidget();
		initMainLayoutWidget();
		initBottomLayoutWidget();
	}

	private void initPublicWidget() {
		mTitleName = (TextView) findViewById(R.id.takeout_brand_layout_text_name);
		mTextViewPrice = (TextView) findViewById(R.id.takeout_brand_info_title_price);
		mTextViewTime = (TextView) findViewById(R.id.takeout_brand_info_title_time);
		mTextViewBiaoZhun = (TextView) findViewById(R.id.takeout_brand_info_title_biaozhun);
		mTextViewOprice = (TextView) findViewById(R.id.takeout_brand_info_title_oprice);
		myImageLayout = (ImageView) findViewById(R.id.takeout_brand_info_title_imgLayout);
		mBottomLayout = (LinearLayout) findViewById(R.id.takeout_brand_layout_bottom);
		mCenterLayout = (LinearLayout) findViewById(R.id.takeout_brand_layout_center);
		mButtonPhone = (Button) findViewById(R.id.takeout_brand_info_title_button);

		// 将子类提供的中部和底部布局填充进对应容器
		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated views join the activity's hierarchy and
		// findViewById in the subclass hooks can reach them.
		mInflater.inflate(mainLayoutId, mCenterLayout, true);
		mInflater.inflate(bottomLayoutId, mBottomLayout, true);
	}

	public void setTitleText(String text) {
		mTitleName.setText(text);
	}

	public ImageView getImageLayout() {
		return myImageLayout;
	}

	public void setPhoneButtonListener(View.OnClickListener mClickListener) {
		mButtonPhone.setOnClickListener(mClickListener);
	}

	public void setTitleInfoText(String price, String time, String biaozhun,
			String oprice) {
		// Price, biaozhun and oprice get a currency sign in front; time is shown unchanged.
		mTextViewPrice.setText("￥" + price);
		mTextViewTime.setText(time);
		mTextViewBiaoZhun.setText("￥" + biaozhun);
		mTextViewOprice.setText("￥" + oprice);
	}

	public abstract void setMainLayoutId();

	public abstract void setBottomLayoutId();

	public abstract void initMainLayoutWidget();

	public abstract void initBottomLayoutWidget();
}
