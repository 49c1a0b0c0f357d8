/*
 * Hosts a shared title bar, progress overlay and content area for every screen that extends it.
 * The constructor calls the subclass's setLayoutID, which sets layoutId before onCreate runs.
 * onCreate then loads the common frame layout, binds the title-bar views through initUI, and
 * inflates layoutId into the baseContent container. The title-bar helpers work only after initUI
 * has run. showProgressBar and getProgressFlag work only after mProgressLayout is found, which
 * happens only when App.app.comm is not null. onResume and onPause report each screen to
 * MobclickAgent.
 */
package cn.com.telrinex.takeout.comm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zutil.ActivityUtil;

import com.umeng.analytics.MobclickAgent;

/**
 * 本类为主框架类。
 * 除启动页之外，所有页面都继承此类
 */
public abstract class BaseActivity extends Activity {
	private RelativeLayout mTitleLayout;
	private Button mLeftButton;
	private Button mRightButton;
	private RelativeLayout mCenterLayout;
	private TextView mCenterText;
	private View mProgressLayout;

	protected Common comm;
	
	/**
	 * 页面布局资源ID。
	 */
	public int layoutId;
	
	/**
	 * Called during construction, before onCreate and before the subclass's own field initializers
	 * have run, so an override should only assign layoutId.
	 */
	public BaseActivity() {
		setLayoutID();
	}

	/**
	 * 隐藏标题栏。
	 * 
	 * @param isHide
	 *            true＝隐藏
	 */
	public void hideTitleLayout(boolean isHide) {
		mTitleLayout.setVisibility(isHide ? View.GONE : View.VISIBLE);
	}

	// 标题栏所有元素初始化
	public void initUI() {
		mTitleLayout = (RelativeLayout) this.findViewById(R.id.base_title);

		mLeftButton = (Button) this.findViewById(R.id.basetitlebtnLeft);
		// The left button starts hidden; setLeftButtonMode or hideLeftButton(false) makes it
		// visible.
		mLeftButton.setVisibility(View.GONE);

		mRightButton = (Button) this.findViewById(R.id.basetitlebtnRight);

		mCenterLayout = (RelativeLayout) this
				.findViewById(R.id.basetitleLayoutCenter);
		mCenterText = (TextView) this.findViewById(R.id.basetitleTextViewCenter);
	}

	/**
	 * 设置左侧按钮的事件，以及显示按钮。
	 * 
	 * @param mClickListener
	 *            左侧按钮事件
	 */
	public void setLeftButtonMode(String text, View.OnClickListener mClickListener) {
		// With null or empty text the button keeps its current text and background, but the
		// listener is still set and the button shown.
		if (text != null && text.length() > 0) {
			mLeftButton.setBackgroundResource(R.drawable.baseactivity_title_button_btn_bg);
			mLeftButton.setText(text);
		}
		mLeftButton.setOnClickListener(mClickListener);
		mLeftButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置右侧按钮的背景、事件，以及显示按钮。
	 * 
	 * @param mClickListener
	 *            右侧按钮事件
	 * @param backgroupRes
	 *            右侧按钮背景图
	 */
	public void setRightButtonMode(String text,final View.OnClickListener mClickListener,
			int backgroupRes) {
		// A positive resource ID wins: the background is replaced and text is ignored. With 0 or
		// less, only the text is set.
		if (backgroupRes > 0) {
			mRightButton.setBackgroundResource(backgroupRes);
		}else{
			mRightButton.setText(text);
		}
		mRightButton.setOnClickListener(mClickListener);
		mRightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置中间按钮的事件，以及显示按钮。
	 * 
	 * @param mClickListener
	 *            中间按钮事件
	 */
	public void setCenterButtonMode(View.OnClickListener mClickListener) {
		// Showing the centre area also switches the whole title bar to the titled background;
		// setCenterText does the same.
		mTitleLayout.setBackgroundResource(R.drawable.baseactivity_title_bg);
		mCenterLayout.setVisibility(View.VISIBLE);
		mCenterLayout.setOnClickListener(mClickListener);
	}
	
	public void setCenterText(String text) {
		mTitleLayout.setBackgroundResource(R.drawable.baseactivity_title_bg);
		mCenterLayout.setVisibility(View.VISIBLE);
		mCenterText.setText(text);
	}

	/**
	 * 设置左边按钮上的文字。
	 * 
	 * @param text
	 *            文本
	 */
	public void setLeftText(String text) {
		mLeftButton.setText(text);
		mLeftButton.setBackgroundResource(R.drawable.baseactivity_title_button_btn_bg);
	}

	/**
	 * 设置右边按钮上的文字。
	 * 
	 * @param text
	 *            文本
	 */
	public void setRightText(String text) {
		mRightButton.setText(text);
	}

	/**
	 * 隐藏左侧按钮。
	 * 
	 * @param isHide
	 *            true＝隐藏
	 */
	public void hideLeftButton(boolean isHide) {
		mLeftButton.setVisibility(isHide ? View.GONE : View.VISIBLE);
	}

	/**
	 * 隐藏右侧按钮。
	 * 
	 * @param isHide
	 *            true＝隐藏
	 */
	public void hideRightButton(boolean isHide) {
		mRightButton.setVisibility(isHide ? View.GONE : View.VISIBLE);
	}

	/**
	 * 显示或隐藏进度条。
	 * 
	 * @param isShow
	 *            true＝显示
	 */
	public void showProgressBar(boolean isShow) {
		mProgressLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * 获得进度条现在是显示还是消失，现在在跑。
	 * 
	 * @return true=现在在跑，false＝消失。
	 */
	public boolean getProgressFlag() {
		// Only VISIBLE counts as running; INVISIBLE and GONE both report false.
		if (mProgressLayout.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	public Button getmLeftButton() {
		return mLeftButton;
	}

	public Button getmRightButton() {
		return mRightButton;
	}

	/*****************************************************************/

	/**
	 * 设置继承自本类的画面layoutID。
	 */
	public abstract void setLayoutID();

	/*****************************************************************/

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//取消标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		//设置全局背景
		getWindow().setBackgroundDrawableResource(R.color._while_bg_FBF8F4);	//FBF8F4,FAF8F5
		
		//加载汇总页面。
		setContentView(R.layout.comm_baseactivity);

		// initUI runs before the null check, so the title-bar views are bound even on the path
		// that ends the process.
		comm = App.app.comm;
		// 其他类全在这里初始化。
		initUI();
		
		ActivityUtil.printLog("进入oncreate");
		
		if (App.app.comm == null) {
			this.finish();
			android.os.Process.killProcess(android.os.Process.myPid());//先退掉，再重新进入。
		} else {
			//加载个性页面页面。
			if (layoutId > 0) {
				RelativeLayout ll = (RelativeLayout) findViewById(R.id.baseContent);
				// Existing children are removed first so the screen's layout replaces them instead
				// of stacking on them. With attach set to true, inflate adds the inflated root to
				// ll directly.
				ll.removeAllViews();
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				li.inflate(layoutId, ll, true);
			}
			//生成进度条对象。
			mProgressLayout = findViewById(R.id.baseProbar);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Finishes the screen again on resume if the shared Common is gone.
		if (App.app.comm == null) {
			this.finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
