/*
 * Shows the logged-in user's profile and offers logout. onCreate adds an optional extra layout,
 * creates the handler and, when a stored user id exists, starts GetUserInfoTask with it. The
 * task's GetUserInfoSucc message reaches InnerHandler, which caches the profile to disk and fills
 * the name, gender icon, sign, city, score and face views. The logout button opens a confirm
 * dialog whose confirm branch calls an optional listener, starts LoginOutThread and finishes.
 */
package com.zaltador.oauth.activity.userinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.oauth.App;
import com.zaltador.oauth.BaseActivity;
import com.zaltador.oauth.BaseHandler;
import com.zaltador.oauth.PublishService;
import com.zaltador.oauth.activity.editUserinfo.UserFaceLoader;
import com.zaltador.oauth.activity.editUserinfo.UserFaceType;
import com.zaltador.oauth.util.Util;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * This is read from PublishService on create. If it is null or empty, no fetch happens and the
	 * views keep their layout defaults.
	 */
	public String userId = null;
	
	private InnerHandler handler = null;
	private Context ctx = null;
	/**
	 * This extra layout is inserted at the top of the container with id layout, and 0 adds
	 * nothing. It is read during onCreate, so it must be set before then.
	 */
	public int layoutId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ctx is set first because setContent and the later id lookups use it. The handler must
		// exist before initUserInfo hands it to the task.
		ctx = getApplicationContext();
		setContent();
		handler = new InnerHandler(ctx);
		initUserInfo();
	}
	
	private void initUserInfo() {
		userId = PublishService.getUserId(ctx);
		
		if(userId != null && !"".equals(userId)) {
			reflashUserInfo();
		} 
	}
	
	private void setContent() {
		if(layoutId != 0) {
			// The view is inflated with no parent, so setContent(View) supplies its layout
			// parameters.
			setContent(getLayoutInflater().inflate(layoutId, null));
		}
	}
	
	protected void setContent(View content) {
		// The view takes the full width and a height that wraps its content. Index 0 places it
		// before the container's existing children.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		content.setLayoutParams(params);
		((ViewGroup)findViewById(Util.getIdByReflection(ctx, "id", "layout"))).addView(content,0);
	}
	
	protected void reflashUserInfo() {
		// Each call starts a new task, and nothing cancels an earlier one.
		new GetUserInfoTask(this, handler).execute(userId);
	}
	
	private void initViewByInfo(UserDetailInfo info) {
		ImageView userFace = (ImageView)findViewById(Util.getIdByReflection(ctx, "id", "iv_user_face"));
		
		UserFaceLoader faceLoader = new UserFaceLoader(ctx, UserFaceType.Big);
		faceLoader.notUseMemoryCache();

		faceLoader.setViewImage(userFace, info.getFaceUrl(), 
								Util.getIdByReflection(ctx, "drawable", "img_user_face_big"));
		
		
		TextView userName = (TextView)findViewById(Util.getIdByReflection(ctx, "id", "tv_user_name"));
		userName.setText(info.getUserName());
		int res = Util.getIdByReflection(ctx, "drawable", "ic_boy");
		// Only "0" selects the girl icon; any other value, such as "1" or "", keeps the boy icon.
		if(info.getGender().equals("0")) {
			res = Util.getIdByReflection(ctx, "drawable", "ic_girl");
		} 
		Drawable genderDrawable = ctx.getResources().getDrawable(res);
		genderDrawable.setBounds(0, 0, 24, 24);// 这一步必须要做,否则不会显示.
		userName.setCompoundDrawables(null, null, genderDrawable, null);// 只放右边
		
		String intro = info.getIntroduce();
		// The literal text null is also skipped. When it is skipped, the sign view keeps whatever
		// text it already had.
		if(intro != null && intro.length() > 0 && !intro.equals("null")) {
			TextView signT = (TextView)findViewById(Util.getIdByReflection(ctx, "id", "tv_sign_text"));
			signT.setText(intro);
		}
		String province = info.getProvince();
		if(province != null && province.length() > 0) {
			// For example, Hebei and Baoding show as Hebei-Baoding; only the province is checked
			// before display.
			String area = info.getProvince() + "-" + info.getCity();
			TextView cityT = (TextView)findViewById(Util.getIdByReflection(ctx, "id", "tv_city"));
			cityT.setText(area);
		}
		
		if(info.getScore() != null) {
			TextView scoreT = (TextView)findViewById(Util.getIdByReflection(ctx, "id", "tv_score"));
			scoreT.setText(info.getScore());
		}
	}

	@Override
	protected int getMainContentLayout() {
		return Util.getIdByReflection(ctx, "layout", "square_user_info_view");
	}
	@Override
	protected void initBaseView() {
	}

	
	@Override
	protected void setListener() {
		findViewById(Util.getIdByReflection(ctx, "id", "cancellation")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onLogoutClick();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
	
		int view_cancellation = Util.getIdByReflection(ctx, "id", "cancellation");
	
		if (view_cancellation ==viewId){
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode){
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * This is an optional hook, run on confirm before the logout itself; null skips it.
	 */
	public LogoutClickListener logoutClickListener = null;
	
	
	private void onLogoutClick() {
		AlertDialog dialog = new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle("确认注销个人账号？")
        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	if(logoutClickListener != null) {
            		logoutClickListener.logoutButtonClick();
            	}
            	
            	// Clears the stored account (LoginOutThread), then closes the activity.
            	doLogout();
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        }).create();//创建按钮框
		
		dialog.show();
	}
	
	private void doLogout() {
		// The thread is started and the activity finished without waiting, so the preference clear
		// may complete after the screen closes.
		new LoginOutThread(ctx).start();
		finish();
	}
	
	private class InnerHandler extends BaseHandler {
		public InnerHandler(Context ctx) {
			super(ctx);
		}

		@Override
		public void failMsgCallback() {
		}

		@Override
		public void handleSelfMsg(Message msg) {
			switch(msg.what) {
			// GetUserInfoSucc carries the profile from GetUserInfoTask. It is cached to disk before the
			// views are filled, and other codes are ignored here.
			case App.GetUserInfoSucc: {
				// A null profile is ignored and the views stay unchanged.
				if(msg.obj != null) {
					UserDetailInfo info = (UserDetailInfo)msg.obj;
					UserInfoUtil.writeUserInfoObject(ctx, info);				
					initViewByInfo(info);
				} 
			}
			}
		}
	}
}
