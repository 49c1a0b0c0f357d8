/*
 * Lists the reviews of one branch and pages through them. Reviews come from a "pingjialist" extra
 * or are fetched in the background: a reused PingJiaUtil.MyRunnble is queued with
 * App.addBackRunThread and reports to mListener. mListener forwards the reply to MyHandler, which
 * parses it and either replaces the list or appends a next page. page, isMoreData and
 * mPingJiaBeans are shared across these steps. Refresh, a timeout retry and returning from a
 * successful post all refetch from page 1 with page times PAGE_CODE items.
 */
package cn.com.telrinex.takeout.pingjia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zutil.ActivityUtil;

import java.util.ArrayList;

public class PingJiaShowActivity extends BaseActivity {
	/**
	 * PAGE_CODE is the item count of one page and the threshold for showing the "more" footer.
	 */
	public static final int PAGE_CODE = 12;
	public static final int PINGJIA_RESULT = 100;
	private MyHandler myHandler;
	private ListView mListView;
	private FrameLayout mFrameLayout;
	private PingJiaAdapter mAdapter;
	private ArrayList<PingJiaBean> mPingJiaBeans;
	private FenBean mFenBean;
	private Button mButtonAdd;
	private TextView mTextViewTitle;
	/**
	 * A single runnable is reused; setData overwrites its parameters before each submit.
	 */
	private PingJiaUtil.MyRunnble myRunnble;
	private int page;
	private Button mButtonMore;
	
	/**
	 * True only while a "more" request is pending, so its reply is appended rather than replacing
	 * the list.
	 */
	private boolean isMoreData;
	
	@Override
	public void setLayoutID() {
		layoutId = R.layout.takeout_dianpin_layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButtonMode("刷新", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refresh();
			}
		}, -1);
		isMoreData = false;
		myRunnble = new PingJiaUtil.MyRunnble();
		myHandler = new MyHandler();
		// A missing extra or one that is not an ArrayList falls back to an empty list.
		try {
			mPingJiaBeans = (ArrayList<PingJiaBean>) getIntent().getSerializableExtra("pingjialist");
		} catch (Exception e) {
			mPingJiaBeans = null;
		}

		if (mPingJiaBeans == null) {
			mPingJiaBeans = new ArrayList<PingJiaBean>();
		}
		mFenBean = (FenBean) getIntent().getSerializableExtra("fenbean");
		mAdapter = new PingJiaAdapter(this, mPingJiaBeans);
		mTextViewTitle = (TextView) findViewById(R.id.takeout_dianpin_layout_text_name);
		mListView = (ListView) findViewById(R.id.takeout_dianpin_layout_listview);
		mFrameLayout = (FrameLayout) findViewById(R.id.takeout_dianpin_framelayout);
		mButtonAdd = (Button) findViewById(R.id.takeout_dianpin_button_add);
		mButtonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				add();
			}
		});
		mButtonMore=(Button) LayoutInflater.from(this).inflate(R.layout.takeout_pingjia_item_bottom, null);
		mButtonMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// page is raised before the request, so the first tap asks for page 2 with 12
				// items.
				page++;
				isMoreData=true;
				getData(mFenBean.getId(), page, PingJiaUtil.TYPE_FD, PAGE_CODE);
			}
		});
		// The footer is added before setAdapter, as older ListView versions require;
		// setListViewButton may later remove it.
		mListView.addFooterView(mButtonMore);
		mListView.setAdapter(mAdapter);
		mTextViewTitle.setText(mFenBean.getBusname());
		page = 1;
		// Without a passed-in list the first page is fetched.
		if (!getIntent().hasExtra("pingjialist")) {
			getData(mFenBean.getId(), page, PingJiaUtil.TYPE_FD, PAGE_CODE);
		} else {
			setListViewButton(mPingJiaBeans.size());
		}

	}

	private void refresh() {
		// Page 3 becomes page 1 with count 36, reloading everything shown so far in one request.
		getData(mFenBean.getId(), 1, PingJiaUtil.TYPE_FD, page * PAGE_CODE);
	}

	private void getData(int sid, int page, int type, int count) {
		myRunnble.setData(sid, page, type, count, mListener);
		mFrameLayout.setVisibility(View.VISIBLE);
		App.addBackRunThread(myRunnble);
	}

	private void setListViewButton(int size) {
		try {
			// With 13 entries the footer is shown; with 12 or fewer it is removed.
			if (size > PAGE_CODE) {
				// Checking the count stops the same footer from being added twice.
				if(mListView.getFooterViewsCount()==0){
					mListView.addFooterView(mButtonMore);
				}
				ActivityUtil.printLog("评价add");
			} else {
				mListView.removeFooterView(mButtonMore);
				ActivityUtil.printLog("评价remove");
			}
		} catch (Exception e) {
			ActivityUtil.printLog("评价显示更多出错" + e.getMessage());
		}
	}

	/**
	 * Created in onCreate with no looper argument, so it runs on the main thread.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mFrameLayout.setVisibility(View.GONE);
				String res = (String) msg.obj;
				if(isMoreData){
					ArrayList<PingJiaBean> tempList=new ArrayList<PingJiaBean>();
					tempList=PingJiaUtil.getDataList(res, tempList);
					setListViewButton(tempList.size());
					// The loop starts at 1, so the first parsed entry is skipped: 13 parsed
					// entries append 12.
					for(int i=1;i<tempList.size();i++){
						mPingJiaBeans.add(tempList.get(i));
					}
				}else{
					 // The current list is handed to getDataList, and the result is assigned back
					 // to the field.
					 mPingJiaBeans=PingJiaUtil.getDataList(res,mPingJiaBeans);
					setListViewButton(mPingJiaBeans.size());
				}
				isMoreData=false;
				mAdapter.notifyDataSetChanged();
				// An empty list after any successful reply asks whether to write the first review.
				if (mPingJiaBeans.size() == 0) {
					showDialog();
				}
				break;
			case 0:
				mFrameLayout.setVisibility(View.GONE);
				showDialog();
				break;
			case 10:
				showTimeDialog();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	private SendPJListener mListener = new SendPJListener() {

		@Override
		public void sendResult(Object resCode) {
			// resCode is turned into a string. Anything longer than one character after trimming
			// is treated as data, while a one-character code such as "0" is reported as failure.
			String res =""+  resCode ;
			if(res.trim().length()>1){
				Message msg=new Message();
				msg.obj=res;
				msg.what=1;
				myHandler.sendMessage(msg);
			}else{
				myHandler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Shown on an empty result or a failure. "添加" opens the writing screen; "取消" or dismissing the
	 * dialog closes this screen.
	 */
	private void showDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("消息");
		mBuilder.setIcon(android.R.drawable.ic_dialog_info);
		mBuilder.setMessage("当前还没有针对该分店的评论，是否立即添加？");
		mBuilder.setPositiveButton("添加", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				add();
			}
		});
		mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		// Any exception thrown by show is ignored.
		try {
			mBuilder.create().show();
		} catch (Exception e) {
		}
	}
	
	private void showTimeDialog(){
		mFrameLayout.setVisibility(View.GONE);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("消息");
		mBuilder.setIcon(android.R.drawable.ic_dialog_info);
		mBuilder.setMessage("获取数据超时，是否重新获取？");
		mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Retrying reloads all pages seen so far, the same way refresh does.
				getData(mFenBean.getId(), 1, PingJiaUtil.TYPE_FD, page * PAGE_CODE);
			}
		});
		mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		try {
			mBuilder.create().show();
		} catch (Exception e) {
		}
	}

	private void add() {
		Intent mIntent = new Intent(this, PingJiaSendActivity.class);
		mIntent.putExtra("fenbean", mFenBean);
		// The outcome comes back in onActivityResult under PINGJIA_RESULT.
		startActivityForResult(mIntent, PINGJIA_RESULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK&&requestCode==PINGJIA_RESULT) {
			// Reloads the list so the new review appears, and passes RESULT_OK on to this screen's
			// own caller.
			getData(mFenBean.getId(), 1, PingJiaUtil.TYPE_FD, page * PAGE_CODE);
			setResult(RESULT_OK);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
