/*
 * Lists the user's saved takeout records, loaded through CusQuery, and shows an empty-state image
 * when there are none. Tapping a row opens the detail screen, a long press offers delete, and the
 * title-bar button opens the add screen. Results from the add screen reload the whole list, and
 * results from the detail screen patch one row by id. About a second after creation, a background
 * task collects records that were not uploaded. On Wi-Fi with a working network it asks on the
 * main handler whether to upload them, then uploads them on another background task and reports
 * the counts.
 */
package cn.com.telrinex.takeout.zmy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.zadapter.MyCusAdapter;
import cn.com.telrinex.takeout.zbeans.CusBean;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.UploadUtil;
import cn.com.telrinex.takeout.zutil.getdata.CusQuery;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;

import java.util.ArrayList;

/**
 * 
 * 
 *  我的外卖
 *
 */
public class CustomUpImageActivity extends BaseMyActivity
{
	/**
	 * Rows shown by mAdapter. initData refills this list, and the result handler and the delete
	 * dialog edit it in place before notifying the adapter.
	 */
	private ArrayList<CusBean> mArrayList;
	private MyCusAdapter mAdapter;
	private ListView mListView;
	private TextView mTextViewTitle;//TITLE
	private ImageView mImageViewNull;//空view
	public String imgSavePath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		imgSavePath=ActivityUtil.getCamerImagePath();
		mListView=getListView();
		mTextViewTitle=getTextViewTitle();
		mTextViewTitle.setText("我的外卖单");
		mImageViewNull=getImageViewNull();
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnItemLongClickListener(mItemLongClickListener);
		setRightButtonMode("新增", new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				add();
			}
		}, -1);
		initData();
		// check() runs off the main thread after a one-second sleep, by which time initData has
		// already loaded mArrayList.
		App.addBackRunThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				SystemClock.sleep(1000);
				check();
			}
		});
	}
	
	public void initData() 
	{
		// The list and the adapter are reused across calls, so a reload after an add clears and
		// refills the same objects.
		if(mArrayList==null) 
			mArrayList=new ArrayList<CusBean>();
		else
			mArrayList.clear();
		
		if(mAdapter==null) 
			mAdapter=new MyCusAdapter(this, mArrayList);
		else
			mAdapter.setArrayList(mArrayList);
		mArrayList=CusQuery.getData(mArrayList,false);//查询数据
		// The list or the empty image is shown depending on the row count after the query.
		if(mArrayList.size()==0)
		{
			mListView.setVisibility(View.GONE);
			mImageViewNull.setVisibility(View.VISIBLE);
		}
		else
		{
			mListView.setVisibility(View.VISIBLE);
			mImageViewNull.setVisibility(View.GONE);
		}
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	AdapterView.OnItemLongClickListener mItemLongClickListener=new AdapterView.OnItemLongClickListener() 
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) 
		{
			showDel(position);
			// The press is handled, so the item click doesn't also open the card on release.
			return true;
		}
	};
	/**显示删除对话框**/
	private void showDel(int position)
	{
		AlertDialog.Builder mBuilder=new AlertDialog.Builder(this);
		mBuilder.setTitle("选择操作");
		mBuilder.setIcon(android.R.drawable.ic_dialog_info);
		final String [] strs={"删除"};
		mBuilder.setItems(strs, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// There is only one option, so any pick deletes. The row leaves the list only
				// after CusQuery.delete succeeds.
				if(strs[which].equals("删除"))
				{
					// position is captured by the listener, so it still names the row that was
					// long-pressed when the dialog opened.
					CusBean mBean=mArrayList.get(position);
					if(CusQuery.delete(mBean))
					{
						mArrayList.remove(position);
						mAdapter.notifyDataSetChanged();
						if(mArrayList.size()==0)
						{
							mListView.setVisibility(View.GONE);
							mImageViewNull.setVisibility(View.VISIBLE);
						}
						comm.showToast("删除成功");
					}
					else
					{
						comm.showToast("删除失败");
					}
				}
			}
		});
		mBuilder.setNegativeButton("取消", null);
		mBuilder.create().show();
	}
	/**显示外卖*/
	AdapterView.OnItemClickListener mItemClickListener=new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// The detail screen is opened with SHOWREQUESTCODE; its result carries "flag" and "bean".
			Intent mIntent=new Intent(CustomUpImageActivity.this,CustomShowImageActivity.class);
			mIntent.putExtra("bean", mArrayList.get(position));
			startActivityForResult(mIntent, ActivityUtil.SHOWREQUESTCODE);
		}
	};
	/**新增*/
	private void add()
	{
		Intent mIntent=new Intent(this,CustomAddImageActivity.class);
		mIntent.putExtra("flag", "add");
		// ADDREQUESTCODE; any OK result reloads the whole list.
		startActivityForResult(mIntent, ActivityUtil.ADDREQUESTCODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode == RESULT_OK) 
		{
			if(requestCode==ActivityUtil.ADDREQUESTCODE)
			{
				initData();
				ActivityUtil.printLog("增加返回");
			}
			else if(requestCode==ActivityUtil.SHOWREQUESTCODE)
			{
				ActivityUtil.printLog("其它返回");
				// The detail screen sends "flag" as "update" or "del" along with the record, and
				// rows are matched by comparing getId() with ==.
				String flag=data.getExtras().getString("flag");
				CusBean bean=(CusBean)data.getSerializableExtra("bean");
				ActivityUtil.printLog("已经返回");
				if(flag.equals("update"))
				{
					for(int i=0;i<mArrayList.size();i++)
					{
						CusBean rowBean=mArrayList.get(i);
						if(rowBean.getId()==bean.getId())
						{
							// The edited bean is appended rather than put back at index i. For
							// example, updating row 0 of three moves it to index 2.
							mArrayList.remove(i);
							mArrayList.add(bean);
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
				else if(flag.equals("del"))
				{
					for(int i=0;i<mArrayList.size();i++)
					{
						CusBean rowBean=mArrayList.get(i);
						if(rowBean.getId()==bean.getId())
						{
							mArrayList.remove(i);
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
					
					// Removing the last row switches to the empty-state image.
					if(mArrayList.size()==0)
					{
						mListView.setVisibility(View.GONE);
						mImageViewNull.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**检测未上传的外卖单并提示上传**/
	private void check()
	{
		final ArrayList<CusBean> list=new ArrayList<CusBean>();
		for(int i=0;i<mArrayList.size();i++)
		{
			CusBean bean=mArrayList.get(i);
			// A record counts as not uploaded when other4 is not "1" and other2 is longer than
			// four characters. upNow sets other4 to "1" after each success.
			if(!bean.getOther4().equals("1")&&bean.getOther2().length()>4)//未上传的
			{
				list.add(bean);
			}
		}
		
		// It returns without asking unless the device is on Wi-Fi, the network check passes and at
		// least one record is pending.
		if(!HttpPostGetUitl.isWifi(this)||!App.app.comm.checkNetwork2()||list.size()<=0) return;
		// The dialog is built through the main handler because check() runs on a background
		// thread.
		App.app.appMainHandler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				AlertDialog.Builder mBuilder=new AlertDialog.Builder(CustomUpImageActivity.this);
				mBuilder.setIcon(android.R.drawable.ic_dialog_info);
				mBuilder.setTitle("消息");
				mBuilder.setMessage("检测到您还有"+list.size()+"条外卖单记录没有上传，是否现在上传？");
				mBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						showProgressBar(true);
						// Uploads run on a background thread, and the progress bar and toast are
						// updated back on the main handler.
						App.addBackRunThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								final int[] counts=upNow(list);
								App.app.appMainHandler.post(new Runnable() 
								{
									@Override
									public void run() 
									{
										// counts[0] is the successes and counts[1] the failures. For example
										// 3 and 1 give "成功3条，失败1条", no failures gives "上传完成", and
										// no successes gives "上传失败".
										showProgressBar(false);
										if(counts[1]==0) comm.showToast("上传完成");
										else if(counts[0]==0) comm.showToast("上传失败");
										else comm.showToast("上传完成，成功"+counts[0]+"条，失败"+counts[1]+"条");
									}
								});
							}
						});
					}
				});
				// Any exception from showing the dialog is caught, and the prompt is dropped.
				try
				{
					mBuilder.setNegativeButton("否", null);
					mBuilder.create().show();
				}
				catch(Exception e)
				{
					return;
				}
			}
		});
	}
	/**
	 * 执行上传
	 * @param list
	 */
	private int[] upNow(ArrayList<CusBean> list)
	{
		// counts[0] is the successful uploads and counts[1] the failed ones.
		int[] counts=new int[2];
		for(int i=0;i<list.size();i++)
		{
			// Uploads go one at a time. Each bean in list is the same object held in mArrayList,
			// so a success marks it there too and a later check() skips it.
			boolean isUp=UploadUtil.upFile(list.get(i), App.app.comm,this);
			if(isUp)
			{
				counts[0]++;
				list.get(i).setOther4("1");
			}
			else
			{
				counts[1]++;
			}
		}
		return counts;
	}
}
