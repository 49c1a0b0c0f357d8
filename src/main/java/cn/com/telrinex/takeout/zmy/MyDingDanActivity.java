/*
 * Lists the cached order history, sorted with MyDingDanComparator, and closes with a toast when
 * there is none. A tap opens MyDingDanPingJiaActivity for that order with request code 100; when a
 * review comes back, its score and text are copied onto the order with the same time and the list
 * is saved again. A long press asks whether to delete the order, removes it from the list and the
 * cache, and closes the page once the list is empty.
 */
package cn.com.telrinex.takeout.zmy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.telrinex.takeout.zadapter.MyDingDanAdapter;
import cn.com.telrinex.takeout.zbeans.HisMenuBean;
import cn.com.telrinex.takeout.zcomparator.MyDingDanComparator;
import cn.com.telrinex.takeout.zutil.getdata.CacheUtil;

import java.util.ArrayList;
import java.util.Collections;

public class MyDingDanActivity extends BaseMyActivity {
	/**
	 * The same list backs the adapter and is written back to the cache after each edit, so row
	 * positions index it directly.
	 */
	private ArrayList<HisMenuBean> mArrayList;
	private ListView mListView;
	private MyDingDanAdapter myDingDanAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTextViewTitle().setText("我的订单");
		mListView = getListView();
		mArrayList = CacheUtil.getMyDingDan();
		// A missing or empty history closes the page before any listener is attached.
		if (mArrayList == null || mArrayList.size() == 0) {
			comm.showToast("您还未有订单记录");
			finish();

		} else {
			// Sorted before the adapter is built, so a row position matches its place in
			// mArrayList.
			Collections.sort(mArrayList, new MyDingDanComparator());// 给List排序
			myDingDanAdapter = new MyDingDanAdapter(this, mArrayList);
			mListView.setAdapter(myDingDanAdapter);
			mListView.setOnItemClickListener(mClickListener);
			mListView.setOnItemLongClickListener(mItemLongClickListener);
		}
	}

	private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			showMoreDingDanInfo(position);
		}
	};
	// 长按Item时询问是否删除该订单
	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			showDelDailog(position);
			// The press is handled, so the item click doesn't also open the details on release.
			return true;
		}
	};

	// 是否要删除Item记录
	private void showDelDailog(final int postion) {

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("消息");
		mBuilder.setMessage("是否删除这条记录");
		mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				del(postion);
			}
		});
		mBuilder.setNegativeButton("取消", null);
		mBuilder.create().show();
	}

	// 删除具体的postion值
	private void del(int postion) {
		// Removing shifts each later row up by one; the adapter refresh keeps positions in step.
		mArrayList.remove(postion);
		myDingDanAdapter.notifyDataSetChanged();
		comm.showToast("删除成功");
		// The whole list is saved, replacing the cached history.
		CacheUtil.saveMyDingDan(mArrayList);
		if (mArrayList == null || mArrayList.size() == 0) {
			finish();
		}

	}

	// 看更多订单信息
	private void showMoreDingDanInfo(int postion) {
		Intent mIntent = new Intent(this, MyDingDanPingJiaActivity.class);
		HisMenuBean bean = mArrayList.get(postion);
		mIntent.putExtra("hismenubean", bean);
		// The returned bean is a separate object, so onActivityResult finds its row by time rather
		// than by reference.
		startActivityForResult(mIntent, 100);
	}

	// 接收点评结果并更新缓存中的订单
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail page sets RESULT_OK only after a review is saved there.
		if (resultCode == RESULT_OK && requestCode == 100) {
			HisMenuBean bean = (HisMenuBean) data
					.getSerializableExtra("hismenubean");
			for (int i = 0; i < mArrayList.size(); i++) {
				HisMenuBean temp = mArrayList.get(i);
				// Time acts as the order key; every row with an equal time gets the review, and
				// the cache is saved again.
				if (bean.getTime().equals(temp.getTime())) {
					temp.setDpCount(bean.getDpCount());
					temp.setDpText(bean.getDpText());
					CacheUtil.saveMyDingDan(mArrayList);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
