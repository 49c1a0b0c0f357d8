/*
 * Screen for writing one review of the branch passed in as the "fenbean" extra. Four rating bars
 * start at three stars, and the "提交" button calls send behind a two-second guard. send checks the
 * network, the account binding and that the text is not empty, then posts the scores and text
 * through PingJiaUtil.sendPL. The reply arrives in a SendPJListener, is posted to the app's main
 * handler and closes the screen; success also returns the total score and text to the caller.
 */
package cn.com.telrinex.takeout.pingjia;

import android.content.Intent;
import android.os.Bundle;
import android.view.MyRatingBar;
import android.view.View;
import android.widget.TextView;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.comm.EditTextEx;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zutil.AccountManager;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;
import cn.com.telrinex.takeout.zutil.time.SleepHandler;

public class PingJiaSendActivity extends BaseActivity{
	private EditTextEx mEditText;
	private FenBean mFenBean;
	
	private MyRatingBar mRatingBarMeiwei;
	private MyRatingBar mRatingBarFenliang;
	private MyRatingBar mRatingBarSudu;
	private MyRatingBar myRatingBarSum;
	
	private SleepHandler mSleepHandler;
	@Override
	public void setLayoutID() {
		layoutId=R.layout.takeout_dianpin_send_layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSleepHandler=new SleepHandler(false, this);
		setRightButtonMode("提交", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ignore repeated taps for two seconds
				if (!(mSleepHandler.flag)) {
					mSleepHandler.sendEmptyMessageDelayed(0, 2000);
					send();
				}
			}
		}, -1);
		// initWidget and send both dereference this bean, so the extra is required.
		mFenBean=(FenBean) getIntent().getSerializableExtra("fenbean");
		initWidget();
	}
	
	private void initWidget(){
		mEditText=(EditTextEx) findViewById(R.id.takeout_dianpin_send_edittext);
		TextView mTextViewTitle=(TextView) findViewById(R.id.takeout_dianpin_send_text_name);
		mTextViewTitle.setText(mFenBean.getBusname());
		mRatingBarMeiwei=(MyRatingBar)findViewById(R.id.takeout_dianpin_send_myrating_weidao);
		mRatingBarFenliang=(MyRatingBar) findViewById(R.id.takeout_dianpin_send_myrating_fenliang);
		mRatingBarSudu=(MyRatingBar) findViewById(R.id.takeout_dianpin_send_myrating_sudu);
		myRatingBarSum=(MyRatingBar)findViewById(R.id.takeout_dianpin_send_myrating_sum);
		
		// A form left untouched submits 3 for every score.
		mRatingBarMeiwei.setRating(3.0f);
		mRatingBarFenliang.setRating(3.0f);
		mRatingBarSudu.setRating(3.0f);
		myRatingBarSum.setRating(3.0f);
	}
	
	private void send(){
		if(!HttpPostGetUitl.checkNetWork(this)){
			comm.showToast("无法连接网络");
			return;
		}
		if(!AccountManager.isBindAccount(this)){
			// Returns without sending; the send is retried from onActivityResult.
			AccountManager.startBindAccount(this);
			return;
		}
		String name=AccountManager.getNickName(this);
		// Casting a float rating to int truncates it, so 3.5 stars is sent as 3.
		int sudu=(int) mRatingBarSudu.getRating();
		int fenliang=(int) mRatingBarFenliang.getRating();
		int meiwei=(int) mRatingBarMeiwei.getRating();
		final int sum=(int) myRatingBarSum.getRating();
		// The text is trimmed, so text made only of whitespace counts as empty.
		final String text=mEditText.getText().toString().trim();
		if(text.length()==0){
			comm.showToast("评论内容不能为空");
			return;
		}
		// sum and text are final because the callback below captures them.
		PingJiaUtil.sendPL(name, mFenBean.getId(), text, sudu, meiwei,fenliang,sum, PingJiaUtil.TYPE_FD, new SendPJListener() {
			@Override
			public void sendResult(Object resCode) {
				// Posting to appMainHandler makes the toast, setResult and finish run on that
				// handler's thread, whatever thread calls sendResult.
				App.app.appMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only RESOK counts as success. The screen closes either way, but only success
						// sets RESULT_OK.
						if((Integer)resCode==PingJiaUtil.RESOK){
							comm.showToast("发表成功");
							Intent mIntent=new Intent();
							// The caller reads the keys "sore" and "text" exactly as spelled here.
							mIntent.putExtra("sore", sum);
							mIntent.putExtra("text", text);
							setResult(RESULT_OK, mIntent);
						}else{
							comm.showToast("发表失败..");
						}
						finish();
					}
				});
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any returning result lands here. Request 1 with result 2 resends at once; otherwise it
		// resends only if an account is now bound, else shows a toast.
		if(resultCode==2&&requestCode==1){
			send();
		}else{
			if(AccountManager.isBindAccount(this)){
				send();
			}else{
				comm.showToast("请先绑定用户");
			}
		}
	}

}
