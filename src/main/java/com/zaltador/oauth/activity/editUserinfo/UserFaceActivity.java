/*
 * Runs the profile-completion screen, where the user sets an avatar, gender, area and birthday and
 * then submits them. Each choice is stored in a field: the area comes from the city database or a
 * wheel dialog, the birthday from a date picker, and the avatar from UserFaceChooser. Pressing
 * finish copies those fields into a UserEditInfo and hands it to EditUserInfoTask with the
 * InnerHandler. On success the handler ends the screen with App.Result_Signup_Succ, which "next
 * time" also returns without saving. Back ends it with App.ResultAppExit. A camera or gallery
 * photo is first written out by UserFaceHandleTask, and its name field is cleared.
 */
package com.zaltador.oauth.activity.editUserinfo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltador.oauth.App;
import com.zaltador.oauth.BaseActivity;
import com.zaltador.oauth.BaseHandler;
import com.zaltador.oauth.components.CityWheellViewChooser;
import com.zaltador.oauth.db.dao.CityDao;
import com.zaltador.oauth.util.CommonUtil;
import com.zaltador.oauth.util.Util;
import com.zaltador.oauth.vo.AreaInfo;
import com.zaltador.oauth.vo.UserEditInfo;

import java.util.Calendar;

public class UserFaceActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	private Context ctx;
	private Handler handler;
	private UserFaceChooser choseFacedialog;
	/**
	 * Holds a default-face file name from the grid, or is empty once a custom photo arrives;
	 * "no.png" is the name UserFaceLoader draws as the placeholder.
	 */
	private String faceImgName = "no.png";
	private ImageView userFace = null;
	private TextView locationEdit;
	private TextView dateEdit;
	private int gender = 1; // [0:女；1：男]
	/**
	 * Stays -1 until initBaseView fills it from the database or the App defaults, and is sent as a
	 * string.
	 */
	private int areaId = -1;
	private UserFaceHandleTask handleFacetask;
	private Calendar calendar;
	/**
	 * Kept as yyyy-MM-dd; getDateToday and the picker callback build it the same way.
	 */
	private String birthday;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getApplicationContext();
		handler = new InnerHandler(ctx);
	}
	
	@Override
	protected int getMainContentLayout() {
		return Util.getIdByReflection(ctx, "layout", "square_set_user_face");
	}

	@Override
	protected void initBaseView() {
		setTopBarTitle("完善资料");
		choseFacedialog = new UserFaceChooser(this);
		userFace = (ImageView) findViewById(Util.getIdByReflection(ctx,"id", "img_user_face"));
		
		locationEdit = (TextView) findViewById(Util.getIdByReflection(ctx,"id", "location_edit"));
		dateEdit = (TextView) findViewById(Util.getIdByReflection(ctx,"id", "birthdate_edit"));
		//设置区域码
		setDefaultArea();
		// Defaults to today, so finishing without opening the picker still sends a date.
		birthday = getDateToday();
		dateEdit.setText(birthday);
	}
	
	/**
	 * 从选择数据库获取城市码	
	 */
	private void setDefaultArea() {
		// Uses the App default name and id when there is no local area name or the lookup finds no
		// row.
		if (App.LOCAL_AREA != null) {
			AreaInfo areaInfo = getCityInfo();
			if (areaInfo != null) {
				// Shown as "province-city", the same form the wheel dialog writes.
				locationEdit.setText(areaInfo.getProvinceName() + "-"+ areaInfo.getName());
				areaId = areaInfo.getId();
			} else {
				locationEdit.setText(App.defaultAreaName);
				areaId = App.defaultAreaId;
			}
		} else {
			locationEdit.setText(App.defaultAreaName);
			areaId = App.defaultAreaId;
		}
	}

	/**
	 * Looks up App.LOCAL_AREA by name; setDefaultArea handles a null result.
	 */
	private AreaInfo getCityInfo() {
		CityDao dao = new CityDao(this);
		return dao.getCityInfoByName(App.LOCAL_AREA);
	}
	
	@Override
	protected void onDestroy() {
		choseFacedialog.destory();
		super.onDestroy();
	}
	
	@Override
	protected void setListener() {
		RadioGroup radioGroup_gender = (RadioGroup) findViewById(Util.getIdByReflection(ctx,"id", "radio_group_gender"));
		radioGroup_gender.setOnCheckedChangeListener(this);
		
		findViewById(Util.getIdByReflection(ctx,"id", "btn_finish")).setOnClickListener(this);
		findViewById(Util.getIdByReflection(ctx,"id", "face_setting")).setOnClickListener(this);
		findViewById(Util.getIdByReflection(ctx,"id", "birthdate_setting")).setOnClickListener(this);
		findViewById(Util.getIdByReflection(ctx,"id", "location_setting")).setOnClickListener(this);
		findViewById(Util.getIdByReflection(ctx,"id", "btn_nexttime")).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Ids are resolved by name on each click, so each branch repeats the reflection lookup
		// until one matches.
		int viewId = v.getId();
		if(viewId == Util.getIdByReflection(ctx,"id", "btn_top_left"))
		{
			onBackClick();
		}else if(viewId == Util.getIdByReflection(ctx,"id", "face_setting"))
		{
			showFaceChoser();
		}else if(viewId == Util.getIdByReflection(ctx,"id", "btn_finish"))
		{
			onSaveImg();
		}else if(viewId == Util.getIdByReflection(ctx,"id", "birthdate_setting"))
		{
			showDatePickerDialog();
		}else if(viewId == Util.getIdByReflection(ctx,"id", "location_setting"))
		{
			showCityChoserDialog();
		}else if(viewId == Util.getIdByReflection(ctx,"id", "btn_nexttime"))
		{
			// Skips the upload but returns the same success result as a completed save.
			doSaveImgSucc();
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled;
		// Sends only the first back event to the same exit path as the top-left button;
		// auto-repeat events fall through to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			onBackClick();
			isHandled = true;
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	private void onBackClick() {
		setResult(App.ResultAppExit);
		this.finish();
	}
	
	private void onSaveImg() {
		// Takes a snapshot of the current fields, so edits made after this call are not sent.
		UserEditInfo info = new UserEditInfo();
		info.setFace(faceImgName);
		info.setGender(gender);
		info.setAreaid(String.valueOf(areaId));
		info.setBirthday(birthday);
		// Success comes back as EditUserInfoSucc to InnerHandler.
		new EditUserInfoTask(this, handler).execute(info);
	}
	
	private void showFaceChoser() {
		choseFacedialog.showChoseModeDialog(new UserFaceChooser.OnChooseUserImageListener() {
			@Override
			public void onChosed(String name,Bitmap face) {
				faceImgName = name;//使用系统默认的头像名称上传
				userFace.setImageBitmap(face);
				userFace.invalidate();
			}
		});
	}
	
	private void showDatePickerDialog(){
		// Resets the shared calendar to now; today is both the picker's start value and the latest
		// date it accepts.
		calendar=Calendar.getInstance(); 
		final int nYear=calendar.get(Calendar.YEAR);
		final int nMonth=calendar.get(Calendar.MONTH);
		final int nDay=calendar.get(Calendar.DAY_OF_MONTH);
		Dialog dialog=new DatePickerDialog(
				this,
				new DatePickerDialog.OnDateSetListener(){
					public void onDateSet(  
				            DatePicker dp, int year, int month, int dayOfMonth) {  
						// Rejects future dates by comparing year, then zero-based month, then day;
						// for example, the same year and month with a later day is refused and the
						// previous birthday stays.
						if(year > nYear || (year == nYear && month > nMonth ) || (year == nYear && month == nMonth && dayOfMonth > nDay)){
							CommonUtil.showToast(ctx, "请选择正确的出生日期");
							return;
						}
						// Month is zero-based, so 1 is February: leap years (divisible by 4 but
						// not 100, or by 400) allow 29 days, others 28.
						if(month == 1){
							if((year % 4 == 0 && year %100 != 0) || year % 400 == 0 ){
								if(dayOfMonth > 29){
									CommonUtil.showToast(ctx, "日期格式不正确，请重新输入");
									return;
								}
							}else{
								if(dayOfMonth >28){
									CommonUtil.showToast(ctx, "日期格式不正确，请重新输入");
									return;
								}
							}
						}
							
						String monthDate = "";
						// Converts to a one-based month and pads it to two digits; month 0 and day
						// 5 become "01" and "05".
						int mDate = month + 1;
						if(mDate < 10){
							monthDate = "0" + mDate;
						}else{
							monthDate = "" + mDate;
						}
						String date = "";
						if(dayOfMonth < 10){
							date = "0" + dayOfMonth;
						}else{
							date = "" + dayOfMonth;
						}
			        	 // Changed only after both checks pass, so a refused pick leaves the
			        	 // earlier value in place.
			        	 birthday = year + "-" +monthDate + "-" + date;
			        	 dateEdit.setText(birthday);
				}
			},//绑定监听器
			nYear, nMonth,nDay);
		
		dialog.show();
	}
	
	private String getDateToday(){
		calendar=Calendar.getInstance(); 
		String monthDate = "";
		int month = calendar.get(Calendar.MONTH) + 1;
		if(month < 10){
			monthDate = "0" + month;
		}else{
			monthDate = "" + month;
		}
		String day = "";
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		if( dayOfMonth < 10){
			day = "0" + dayOfMonth;
		}else{
			day = "" + dayOfMonth;
		}
		return calendar.get(Calendar.YEAR) + "-" +monthDate + "-" + day;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results reach the chooser; cancelled picks change nothing.
		if (resultCode == Activity.RESULT_OK) {
			choseFacedialog.onActivityResult(requestCode, data,
					new ImageChoser.ImageChosedListener() {
						@Override
						public void onResult(Bitmap photo) {
							// A new task is made for each photo; it saves the bitmap and shows it
							// on userFace once the write succeeds.
							handleFacetask = new UserFaceHandleTask(UserFaceActivity.this, handler, userFace);
							handleFacetask.execute(photo);
							// Cleared at once, before the task ends, so a later save sends an
							// empty face name instead of a default-face name.
							faceImgName = "";
						}

						@Override
						public void onResult(String photoPath) {
							// 不使用此回调方法
						}
			});
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private class InnerHandler extends BaseHandler {

		public InnerHandler(Context ct) {
			super(ct);
		}

		@Override
		public void handleSelfMsg(Message msg) {
			switch (msg.what) {
			// Only EditUserInfoSucc triggers a reaction; every other code is ignored and failures do nothing
			// here.
			case App.EditUserInfoSucc:
				CommonUtil.showToast(ctx, "个人资料完善成功！");
				doSaveImgSucc();
				break;
			default:
				break;
			}
		}

		@Override
		public void failMsgCallback() {
		}
	}
	
	protected void doSaveImgSucc() {
		// Same result for a completed save and for the "next time" skip.
		setResult(App.Result_Signup_Succ);
		this.finish();
	}
	
	private void showCityChoserDialog() {
		final CityWheellViewChooser choser = new CityWheellViewChooser(this);
		choser.initChooserView(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button updates the area; every button closes the dialog.
				if(which == DialogInterface.BUTTON_POSITIVE) {
					AreaInfo city = choser.getCity();
					AreaInfo province = choser.getProvince();
					
					locationEdit.setText(new StringBuilder(String.valueOf(province.getName())).append("-").append(city.getName()).toString());
					// Stores the city's id, not the province's.
					areaId = city.getId();
				}
				dialog.dismiss();
			}
		});
		choser.showDialog(null,null);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than maleText counts as female (0).
		if(checkedId == Util.getIdByReflection(ctx,"id", "maleText")){
			gender = 1;
		} else {
			gender = 0;
		}
	}
}
