/*
 * Hosts the four tab screens as child activities of an ActivityGroup and swaps their windows
 * inside mainContent. onCreate first builds the shared Common and stores it in App.app.comm, which
 * other code uses for goMain and Bye, then binds each bottom button to showPage with its own index
 * and opens page 0. The ad controller is created after showPage(0), so only button clicks ask it
 * to show.
 */
package cn.com.telrinex.takeout.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;

import cn.com.telrinex.takeout.ad.SageAdControl;
import cn.com.telrinex.takeout.comm.Common;
import cn.com.telrinex.takeout.more.MoreActivity;
import cn.com.telrinex.takeout.query.AreaActivity;
import cn.com.telrinex.takeout.zhoubian.ZhouBianActivity;
import cn.com.telrinex.takeout.zmy.MyActivity;
import cn.com.telrinex.takeout.zutil.NoticeUtil;

/**
 * 主界面：底部四个按钮切换 热门（首页）、周边、我的、更多 四个页面。
 */
public class MainActivity extends ActivityGroup {

	/**
	 * Order matches button1 to button4; showPage indexes this array and mButtons with the same
	 * number.
	 */
	private static final Class<?>[] PAGES = { AreaActivity.class,
			ZhouBianActivity.class, MyActivity.class, MoreActivity.class };

	public Handler handler = new Handler();

	private ViewGroup mContent;
	private CompoundButton[] mButtons;
	private SageAdControl mSageAdControl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common comm = new Common(this);
		comm.SHARE_TEXT = "我在用外卖查询，附近的外卖、菜单和电话一查就有，推荐给你：";
		comm.SHARE_TEXT_URL = "http://m.app.example/";
		comm.BUS_DOWN_URL = comm.DOWN_URL + "b.apk";
		comm.TRAIN_DOWN_URL = comm.DOWN_URL + "t.apk";
		comm.MTR_DOWN_URL = comm.DOWN_URL + "m.apk";
		App.app.comm = comm;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 页面的窗口背景只在顶层窗口生效，所以在这里设置全局背景
		getWindow().setBackgroundDrawableResource(R.color._while_bg_FBF8F4);
		setContentView(R.layout.main_mainactivity);
		mContent = (ViewGroup) findViewById(R.id.mainContent);
		mButtons = new CompoundButton[] { (CompoundButton) findViewById(R.id.button1),
				(CompoundButton) findViewById(R.id.button2),
				(CompoundButton) findViewById(R.id.button3),
				(CompoundButton) findViewById(R.id.button4) };
		for (int i = 0; i < mButtons.length; i++) {
			final int page = i;
			mButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPage(page);
					mSageAdControl.controlAdShow(true);
				}
			});
		}
		showPage(0);

		mSageAdControl = new SageAdControl();
		mSageAdControl.init(this, (ViewGroup) findViewById(R.id.adContent),
				(Button) findViewById(R.id.btn_ad_cancle));
		NoticeUtil.startMsgPushService(this);
	}

	/**
	 * 显示第 index 个页面，页面只创建、加入一次，其余页面隐藏（仍在界面中，数据变化时照常布局）
	 */
	private void showPage(int index) {
		// The class name is the local activity id, so later calls reuse the activity started the
		// first time, and the parent check keeps its window from being added twice.
		View page = getLocalActivityManager().startActivity(
				PAGES[index].getName(), new Intent(this, PAGES[index])).getDecorView();
		if (page.getParent() == null) {
			mContent.addView(page, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		for (int i = 0; i < mContent.getChildCount(); i++) {
			// Hidden pages are set GONE rather than removed, so their state survives tab switches.
			mContent.getChildAt(i).setVisibility(mContent.getChildAt(i) == page ? View.VISIBLE : View.GONE);
		}
		for (int i = 0; i < mButtons.length; i++) {
			// Only the shown page's button stays checked.
			mButtons[i].setChecked(i == index);
		}
	}

	/**
	 * 返回首页
	 */
	public void goMain() {
		showPage(0);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on both down and up; only the up calls Bye, so one press acts once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				App.app.comm.Bye();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		mSageAdControl.destory();
		super.onDestroy();
	}
}
