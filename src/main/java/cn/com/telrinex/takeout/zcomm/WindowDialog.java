/*
 * Starts a phone call from an activity and, once the call intent has launched, lays a system-alert
 * overlay over the screen holding a menu list, a checkbox to expand or collapse it, and a hang-up
 * button. A TelListener from getTelListener removes the overlay when the phone goes idle, but only
 * after callPhone has set isCall, so idle reports before any call change nothing. hideFloatView
 * both removes the view and stops the listener kept in mListener.
 */
package cn.com.telrinex.takeout.zcomm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zadapter.WindowListAdapter;
import cn.com.telrinex.takeout.zbean.MenuBean;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class WindowDialog {
	private WindowManager wm;
	private View mFloatView;
	private ListView mListView;
	private Activity mContext;
	/**
	 * Set only once callPhone has shown the overlay, and cleared by the listener on the next idle
	 * state.
	 */
	private boolean isCall = false;
	private TelListener mListener;
	
	private ArrayList<MenuBean> mArrayList;
	
	public WindowDialog(Activity context,ArrayList<MenuBean> mArrayList){
		mContext = context;
		this.mArrayList = mArrayList;
	}
	
	public void setArrayList(ArrayList<MenuBean> mArrayList){
		this.mArrayList = mArrayList;
	}
	
	/**
	 * Each call builds a new listener and replaces mListener, so hideFloatView stops only the most
	 * recently created one.
	 */
	public TelListener getTelListener(){
		mListener = new TelListener();
		return mListener;
	}
	
	/**
	 * Called only from callPhone, after the call intent started. The window spans the full width
	 * from the top-left, starts at content height, and its flags keep it from taking focus while
	 * touches outside it pass to the windows beneath.
	 */
	private void showFlowWindow(){
		wm = (WindowManager)mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();  
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;  
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL  
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;  
        params.gravity = Gravity.LEFT | Gravity.TOP;  
        params.width = WindowManager.LayoutParams.FILL_PARENT;  
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;  
        params.format = PixelFormat.RGBA_8888;  
        
        params.x = 0;  
        params.y = 0;  
        
        mFloatView = LayoutInflater.from(mContext.getBaseContext()).inflate(R.layout.window, null);  
        mFloatView.setLayoutParams(new ViewGroup.LayoutParams(240,wm.getDefaultDisplay().getHeight()));
        final CheckBox mBox = (CheckBox)mFloatView.findViewById(R.id.checkbox);
        final LinearLayout mLayout = (LinearLayout)mFloatView.findViewById(R.id.window_layout);
        Button mButton = (Button)mFloatView.findViewById(R.id.window_button);
        mListView = (ListView)mFloatView.findViewById(R.id.listview);
        WindowListAdapter mAdapter = new WindowListAdapter(mArrayList, this.mContext);
        mListView.setAdapter(mAdapter);
        // Checked shows the menu and stretches the window to full height, unchecked hides it and
        // shrinks it to content height; the same params object is changed and handed back to
        // updateViewLayout, and any exception, for example when the view is no longer attached, is
        // dropped.
        mBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				try{
					if (isChecked) {
						mLayout.setVisibility(View.VISIBLE);
						mBox.setText("隐藏菜单");
						params.height = WindowManager.LayoutParams.FILL_PARENT;  
						wm.updateViewLayout(mFloatView, params);
					}else {
						mLayout.setVisibility(View.GONE);
						params.height = WindowManager.LayoutParams.WRAP_CONTENT;  
						 wm.updateViewLayout(mFloatView, params);
						mBox.setText("显示菜单");
					}
				}catch(Exception e){
					
				}
			}
		});
        mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endCall(mContext);
			}
		});
        try{
        	wm.addView(mFloatView, params);
        }catch(Exception e){
        	
        }
	}
	
	/**
	 * Does nothing when no overlay exists, so repeated calls are harmless. mFloatView is cleared
	 * after removal, even one that failed because the overlay was never added, so a later idle
	 * event cannot remove it a second time.
	 */
	public void hideFloatView(){
		if (mFloatView != null) {
			try{
				wm.removeView(mFloatView);
			}catch(Exception e){
				
			}
			mFloatView = null;
			TelephonyManager telephonyMgr = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyMgr.listen(mListener, PhoneStateListener.LISTEN_NONE);
		}
	}
	
	/**
	 * Trims the number and dials it at once with ACTION_CALL: " 123 " becomes tel:123. A null
	 * number throws before the try. If starting the call fails, the method returns with no overlay
	 * and isCall left false.
	 */
	public void callPhone(String phone){
		Uri telUri = Uri.parse("tel:" + phone.trim());
		Intent call = new Intent(Intent.ACTION_CALL,telUri);
		call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try{
			mContext.startActivity(call);
		}catch(Exception e){
			return;
		}
		
		showFlowWindow();
		isCall = true;
	}
	
	/**
	 * Hangs up through TelecomManager, once the hidden getITelephony method answers. Any failure
	 * is swallowed and the call goes on.
	 */
	public void endCall(Context mContext){
		Class<TelephonyManager> telephonyClass = TelephonyManager.class;  
        Method getITelephonyMethod = null;  
        try {  
            //Get the hidden getITelephony() method  
            getITelephonyMethod = telephonyClass.getDeclaredMethod("getITelephony", (Class[])null);  
             getITelephonyMethod.setAccessible(true);  
         } catch (Exception e) {  
         }  
         // If the lookup above failed the method is still null, invoke throws, and the outer catch
         // ends the attempt before TelecomManager is reached.
         try {  
             TelephonyManager telMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);  
             Object telephonyInterface = getITelephonyMethod.invoke(telMgr, (Object[]) null);  
               
             try {  
                 ITelephony  iTelephony = (ITelephony) telephonyInterface;  
                 //Hang up through TelecomManager  
                 ((TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE)).endCall();  
             } catch (SecurityException e) {  
             }  
         } catch (Exception e) {  
         } 
	}
	
	/**
	 * Inner class so it can read isCall and call hideFloatView on its dialog; the private
	 * constructor leaves getTelListener as the only way to get one.
	 */
	public class TelListener extends PhoneStateListener {
		private TelListener() {}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// Only an idle report after a call started here triggers cleanup; ringing and
				// off-hook reports, and any idle report before a call, such as the one sent when
				// listening begins, are ignored.
				if (isCall) {
					hideFloatView();
					isCall = false;
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				break;
			}
		}
	}
}
