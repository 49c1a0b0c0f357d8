/*
 * Shows one saved takeout record passed in the launching intent under "bean": its name, address,
 * phone, an optional rating with review text, and a grid of thumbnails loaded from the app's
 * camera folder. onCreate reads the bean, initData binds the views and listeners, and showWidget
 * fills them; showWidget runs again whenever the edit screen reports an update. The delete, edit
 * and share buttons act on mBean. A deletion or an update is reported to the caller by writing
 * "bean" and "flag" into this activity's own intent and setting RESULT_OK.
 */
package cn.com.telrinex.takeout.zmy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MyGridView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zbeans.CusBean;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.ShareImageUitl;
import cn.com.telrinex.takeout.zutil.getdata.CusQuery;
import cn.com.telrinex.takeout.zutil.image.ImageUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * 查看外卖详细
 *
 */
public class CustomShowImageActivity extends BaseActivity
{
	/**
	 * The record on screen. It is read in both onCreate and initData, and replaced when an edit
	 * comes back with "update".
	 */
	private CusBean mBean;//数据
	
	private Button mButtonDel,mButtonShare,callButton,mButtonUpdate;
	private TextView nameTextView,phoneTextView,addressTextView,dianpinTextView;
	private RatingBar mRatingBar;
	private MyGridView myGridView;
	/**
	 * Image file names parsed from the bean's context string by showWidget. Grid position i is
	 * list index i, and show() and the share button both rely on that.
	 */
	private ArrayList<String> mArrayList;
	public String imgSavePath;
	
	@Override
	public void setLayoutID() 
	{
		layoutId=R.layout.takeout_my_takeout_info;
	}

	
	public void initData() 
	{
		mBean=(CusBean)getIntent().getSerializableExtra("bean");
		nameTextView=(TextView)findViewById(R.id.takeout_my_info_textview);
		phoneTextView=(TextView)findViewById(R.id.takeout_my_main_phone);
		addressTextView=(TextView)findViewById(R.id.takeout_my_main_address);
		dianpinTextView=(TextView)findViewById(R.id.takeout_my_main_text_dp);
		mRatingBar=(RatingBar)findViewById(R.id.takeout_my_main_rating);
		myGridView=(MyGridView)findViewById(R.id.takeout_my_takeout_info_mygridview);
		callButton=(Button)findViewById(R.id.takeout_my_takeout_info_button);
		callButton.setOnClickListener(mClickListener);
		mButtonDel=(Button)findViewById(R.id.takeout_my_takeout_info_bottom_del);
		mButtonShare=(Button)findViewById(R.id.takeout_my_takeout_info_bottom_share);
		mButtonUpdate=(Button)findViewById(R.id.takeout_my_takeout_info_bottom_update);
		mButtonDel.setOnClickListener(mClickListener);
		mButtonShare.setOnClickListener(mClickListener);
		mButtonUpdate.setOnClickListener(mClickListener);
		
		mArrayList=new ArrayList<String>();
		// Folder holding the record's images; each name in mArrayList is resolved against it with
		// a "/" separator.
		imgSavePath=comm.getAppDataPath()+"camer";
	}

	
	public void showWidget() 
	{
		nameTextView.setText(mBean.getName());
		String address=mBean.getAddress();
		// An empty address or phone is shown as "---", and an empty phone also hides the call
		// button.
		if(address.length()==0) address="---";
		String phone=mBean.getPhone();
		if(phone.length()==0) 
		{
			phone="---";
			callButton.setVisibility(View.GONE);
		}
		else
		{
			callButton.setText("订餐热线:"+mBean.getPhone());
			callButton.setVisibility(View.VISIBLE);
		}
		// The review field holds a score and text joined by "==". For example, "4.5==good" sets
		// the bar to 4.5 and shows "good"; a null or empty field shows "暂无点评" and hides the bar.
		String dpText=mBean.getOther3();
		if(dpText==null||dpText.length()==0)
		{
			dianpinTextView.setText("暂无点评");
			mRatingBar.setVisibility(View.GONE);
		}
		else
		{
			String[] dpTexts=dpText.split("==");
			float dpNum=Float.parseFloat(dpTexts[0]);
			dianpinTextView.setText(dpTexts[1]);
			mRatingBar.setVisibility(View.VISIBLE);
			mRatingBar.setRating(dpNum);
		}
		addressTextView.setText(address);
		phoneTextView.setText(phone);
		mArrayList=CusQuery.getListByString(mBean.getContext(),mArrayList);
		ArrayList<Bitmap> mArrayListBitmaps=new ArrayList<Bitmap>();
		// Thumbnails are decoded in list order with a 120 by 120 request, so the grid order
		// matches mArrayList.
		for(int i=0;i<mArrayList.size();i++)
		{
			Bitmap mBitmap=ImageUtil.getImage(imgSavePath+"/"+mArrayList.get(i),120,120);
			mArrayListBitmaps.add(mBitmap);
		}
		myGridView.setImageBitmaps(mArrayListBitmaps);
		myGridView.setOnItemListener(mItemClickListener);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try
		{
			mBean=(CusBean)getIntent().getSerializableExtra("bean");
			// finish() doesn't return from this method, so initData and showWidget still run after
			// it.
			if(mBean==null) finish();
		}
		catch(Exception e)
		{
			finish();
		}
		initData();
		showWidget();
	}
	
	
	/**
	 * UPDATEREQUESTCODE is the edit screen. Its result is copied onto this activity's own intent under
	 * the same "bean" and "flag" keys, so the list screen can update or drop its row.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode == RESULT_OK) 
		{
			if(requestCode==ActivityUtil.UPDATEREQUESTCODE)//修改参数
			{
				String flag=data.getExtras().getString("flag");
				CusBean bean=(CusBean)data.getSerializableExtra("bean");
				Intent mIntent=getIntent();
				mIntent.putExtra("bean", bean);
				// "update" keeps the screen open and redraws it, while "del" closes it at once.
				// Any other flag leaves the result unset.
				if(flag.equals("update"))
				{
					mIntent.putExtra("flag", "update");
					setResult(RESULT_OK, mIntent);
					// mBean is replaced before showWidget so the redraw uses the edited values.
					mBean=bean;
					showWidget();
				}
				else if(flag.equals("del"))
				{
					mIntent.putExtra("flag", "del");
					setResult(RESULT_OK, mIntent);
					finish();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	View.OnClickListener mClickListener=new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			int id=v.getId();
			switch (id) 
			{
			case R.id.takeout_my_takeout_info_bottom_del://删除
				// Deletion waits for the positive button; the cancel button has a null listener
				// and only dismisses the dialog.
				AlertDialog.Builder mDialog=new AlertDialog.Builder(CustomShowImageActivity.this);
				mDialog.setTitle("提示");
				mDialog.setMessage("确认要删除该外卖单吗？");
				mDialog.setNegativeButton("取消", null);
				mDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						del();
					}
				});
				mDialog.create().show();
				break;
			case R.id.takeout_my_takeout_info_bottom_update://修改
				// The edit screen gets the current bean with flag "update"; its answer arrives as
				// UPDATEREQUESTCODE.
				Intent mIntent=new Intent(CustomShowImageActivity.this,CustomAddImageActivity.class);
				mIntent.putExtra("bean", mBean);
				mIntent.putExtra("flag", "update");
				startActivityForResult(mIntent, ActivityUtil.UPDATEREQUESTCODE);
				break;
			case R.id.takeout_my_takeout_info_bottom_share://分享
				StringBuffer mBuffer=new StringBuffer();
				mBuffer.append("我最近发现了一家不错的外卖：\n");
				mBuffer.append("店名：");
				mBuffer.append(mBean.getName());
				mBuffer.append("；\n");
				// The phone and address lines are added only when they are non-blank after
				// trimming.
				if(mBean.getPhone().trim().length()>0)
				{
					mBuffer.append("电话：");
					mBuffer.append(mBean.getPhone());
					mBuffer.append("；\n");
				}
				if(mBean.getAddress().trim().length()>0)
				{
					mBuffer.append("地址：");
					mBuffer.append(mBean.getAddress());
					mBuffer.append("；\n");
				}
				mBuffer.append("使用“8684外卖”查询外卖，离线查询，节省流量，还能查看附近商家和记录外卖单，快来下载吧！");
				// The first image name in mArrayList is shared along with the text.
				ShareImageUitl.share(mBuffer.toString(),mArrayList.get(0),CustomShowImageActivity.this);
				break;
			case R.id.takeout_my_takeout_info_button://拨号
				String phone=mBean.getPhone();
				// With an empty phone the user gets a toast and nothing is dialed.
				if(phone.length()==0)
				{
					comm.showToast("没有可拨的号码");
					return;
				}
				ActivityUtil.callPhone(phone, CustomShowImageActivity.this);
				break;
			default:
				break;
			}
		}
	};
	
	AdapterView.OnItemClickListener mItemClickListener=new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// The grid position indexes mArrayList directly because the thumbnails were built in
			// the same order.
			show(position);
		}
	};
	
	/**显示大图*/
	private void show(int position)
	{
		String img=mArrayList.get(position);
		ActivityUtil.openImage(new File(imgSavePath+"/"+img), CustomShowImageActivity.this, comm);
	}

	
	
	/**删除*/
	private void del()
	{
		// Only a successful delete reports back and closes the screen; on failure the screen stays
		// and shows nothing.
		if(CusQuery.delete(mBean))
		{
			comm.showToast("删除成功");
			Intent mIntent=getIntent();
			mIntent.putExtra("bean", mBean);
			mIntent.putExtra("flag", "del");
			setResult(RESULT_OK, mIntent);
			finish();
		}
	}
}
