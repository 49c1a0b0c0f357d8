/*
 * Base for full-screen activities built on a shared frame layout: onCreate loads the frame, slots
 * the subclass's own layout into its content area, then calls initBaseView and setListener in that
 * order. Every view and layout is found by resource name through Util.getIdByReflection, using the
 * application context. Helpers show top-bar and custom buttons, inflate an optional bottom bar,
 * and start child activities whose exit result closes the whole chain.
 */
package com.zaltador.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.zaltador.oauth.service.NetService;
import com.zaltador.oauth.util.SharePrefHelper;
import com.zaltador.oauth.util.Util;

public abstract class BaseActivity extends Activity {

	protected Context ctx;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, because each reflection lookup below reads it.
        ctx = this.getApplicationContext();
        setContentView(Util.getIdByReflection(ctx, "layout", "square_base_layout_view"));
        // Runs before initBaseView so that subclass views are already attached when findViewById
        // is called there.
        setMainContent();
        initBaseView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     * 获得主显示内容的layout id
     * @return
     */
    protected abstract int getMainContentLayout(); 
    
    /**
     * 初始化view
     */
    protected abstract void initBaseView();
    
    /**
     * 设置监听器
     */
    protected abstract void setListener();

    private void setMainContent() {
        int layoutId = getMainContentLayout();
        // A subclass returning 0 keeps only the base frame with an empty content area.
        if (layoutId != 0) {
            setMainContent(getLayoutInflater().inflate(layoutId, null));
        }
    }
    
    /**
     * 向布局中间插入可见布局
     * @param view
     */
    protected void setMainContent(View view) {
        // Inflating with a null parent leaves the root view without layout params, so fill-parent
        // params are set here by hand.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        view.setLayoutParams(params);
        ViewGroup layout_center = (ViewGroup) findViewById(com.zaltador.oauth.util.Util.getIdByReflection(ctx, "id", "layout_content"));
        // Index 0 places the view before any children layout_content already has.
        layout_center.addView(view, 0);
    }

    /**
     * 设置top bar title
     * @param titleText
     */
    public void setTopBarTitle(String titleText) {
        ((TextView)findViewById(com.zaltador.oauth.util.Util.getIdByReflection(ctx, "id", "tv_title"))).setText(titleText);
    }

    /**
     * top bar 左按钮监听
     */
    public void setTopBarLeftBtnListener(String btnTitle,View.OnClickListener listener) {
        Button button = (Button)findViewById(com.zaltador.oauth.util.Util.getIdByReflection(ctx, "id", "btn_top_left"));
        // Each call makes the button visible and replaces its click listener and label.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
        button.setText(btnTitle);
    }

    /**
     * top bar 右按钮监听
     */
    public void setTopBarRightBtnListener(String btnTitle,View.OnClickListener listener) {
        Button button = (Button)findViewById(com.zaltador.oauth.util.Util.getIdByReflection(ctx, "id", "btn_top_right"));
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
        button.setText(btnTitle);
    }

    /**
     * init bottom bar
     */
    public void enableBottomBar(String layoutName) {
        ViewStub viewstub = (ViewStub)findViewById(com.zaltador.oauth.util.Util.getIdByReflection(ctx, "id", "vs_btm_layout"));
        viewstub.setLayoutResource(com.zaltador.oauth.util.Util.getIdByReflection(ctx, "layout", layoutName));
        // Making a ViewStub visible inflates layoutName in its place.
        viewstub.setVisibility(View.VISIBLE);
    }
    
    /**
     * start next activity
     * @param cls cls is 下一个Activity class 名称
     */
    public void startNextActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // Every child is started with NormalRequest (1) as the request code, so onActivityResult
        // below sees results from it.
        super.startActivityForResult(intent, App.NormalRequest);
    }
    
    public void startNextActivity(Class<?> cls, String action) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        intent.setAction(action);
        super.startActivityForResult(intent, App.NormalRequest);
    }
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Propagates the exit code: if A started B and B finishes with ResultAppExit, A sets the
		// same result and finishes too, unwinding the stack.
		if (resultCode == App.ResultAppExit) {
			setResult(App.ResultAppExit);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * 设置监听器
     * @param btnTitle 显示按钮文字
     * @param bId 按钮ID
     */
    protected void setBtnListener(String btnTitle, String bId, View.OnClickListener listen) {
        Button button = (Button)findViewById(com.zaltador.oauth.util.Util.getIdByReflection(ctx, "id", bId));
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listen);
        button.setText(btnTitle);
    }
    
    /**
	 * get local signin state
	 * 
	 * @return true 已经登录 false 没有登录
	 */
	protected boolean getLoginState() {
		SharePrefHelper shared = SharePrefHelper.getInstance(this
				.getApplicationContext());
		String accessToken = shared.readData("accesstoken", null);
		// Only the presence of a stored token counts; its value and expiry are not checked.
		if (accessToken != null) {
			return true;
		} else {
			return false;
		}
	}
    
	/**
	 * 判断网络状态
	 * @return true available false
	 */
	protected boolean checkWebState() {
		boolean retFlag = true;
		NetService netService = NetService.getInstance(ctx);
		int errCode = netService.checkNetworkState();
		// Only code 4 from checkNetworkState counts as no network; any other code is treated as
		// available.
		if (errCode == 4) { // 无网络
			retFlag = false;
		}
		return retFlag;
	}
    
    
}
