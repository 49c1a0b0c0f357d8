/*
 * Shows a shop's dishes in two lists, categories on the left and the tapped category's dishes on
 * the right, and keeps a running count and price of the chosen units. The menu for the shop passed
 * in the intent is fetched on a background thread, then initData builds both adapters on the main
 * thread. Adapter callbacks adjust mCount and mSumPrice, and setUI redraws the bottom bar and the
 * next-step button from them. The next-step button gathers every selected dish across all
 * categories into the shared App.app.mMenuList and opens DingDanActivity, which reads that list.
 */
package cn.com.telrinex.takeout.query;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zadapter.MenuAdapter;
import cn.com.telrinex.takeout.zadapter.MenuTypeAdapter;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zbean.MenuBean;
import cn.com.telrinex.takeout.zbean.MenuTypeBean;
import cn.com.telrinex.takeout.zlistener.MenuAdapterListener;
import cn.com.telrinex.takeout.zlistener.MenuTypeListener;
import cn.com.telrinex.takeout.zutil.AccountManager;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.BaseUtil;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;

import java.util.ArrayList;

/**
 * 弹出订餐界面
 */
public class DingCanActivity extends BaseActivity{
	
	private ListView mListViewType;
	private ListView mListViewMenu;
	private MenuTypeAdapter mAdapterType;
	/**
	 * Every category with its dishes as returned by the menu fetch; null until the background load
	 * finishes.
	 */
	private ArrayList<MenuTypeBean> mAllMenuList;
	/**
	 * Dishes of the category shown on the right; long-press positions index into it, so it must
	 * match what mAdapterMenu shows.
	 */
	private ArrayList<MenuBean> mMenuArrayList;
	private MenuAdapter mAdapterMenu;
	private RelativeLayout mTitleLayout;
	private TextView mTextViewCount;
	private TextView mTextViewSunPrice;
	private TextView mTextViewBiaoZhun;
	/**
	 * Units chosen and their total price, kept in step by the adapter callbacks and rebuilt from
	 * the beans in onRestart.
	 */
	private int mCount;
	private double mSumPrice;
	/**
	 * Same list object as App.app.mMenuList, so clearing it here also clears the shared list.
	 */
	private ArrayList<MenuBean> mTempMenuList;
	
	private FenBean mFenBean;
	/**
	 * Parsed from the shop's condition string in onCreate; 0 when that string is empty or not an
	 * integer, e.g. "15" gives 15 while "15.5" throws and gives 0.
	 */
	private int condition;//起送价格
	private String menuCancelUrl = "http://waimai.example/waimai_ht/wap/menu_c.php?id=";
    /**
     * Index order matters: showMenuError sends a request directly for choice 0 and opens
     * ErrorActivity with different flags for 1 and 2.
     */
    private static final String[] itemsMenu = new String[] { "菜色已取消","菜单信息有误", "其它" };

	
	
	//设置layout的id方法
	@Override
	public void setLayoutID() {
		layoutId = R.layout.takeout_menu_layout;
	}
		
	/**
	 * The order screen changes counts on the shared beans, so totals are rebuilt from the chosen
	 * dishes of every category (also on return from a report form, when no order was made yet).
	 * Example: 12.5 x 2 plus 8 x 1 gives count 3 and sum 33.0.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		mCount = 0;
		mSumPrice = 0.0;
		//从订单界面返回时，状态要还原
		for(int t=0;mAllMenuList!=null&&t<mAllMenuList.size();t++){
			ArrayList<MenuBean> menuBeans = mAllMenuList.get(t).getMenuList();
			for(int i=0;i<menuBeans.size();i++){
				MenuBean bean = menuBeans.get(i);
				if(bean.isSelect()){
					mCount+=bean.getCount();
					mSumPrice+=BaseUtil.reNumber(bean.getMenuprice())*bean.getCount();
				}
			}
		}
		setUI();
	}
	
	/**
	 * The bar and the next-step button show only while at least one unit is chosen; the
	 * minimum-price notice stays visible while the sum is below condition, e.g. 12.0 against 15.
	 */
	private void setUI(){
		if(mCount>0){
			mTextViewCount.setText(mCount+"");
			mTextViewSunPrice.setText(mSumPrice+"");
			if(mSumPrice>=condition){
				mTextViewBiaoZhun.setVisibility(View.GONE);				
			}else{
				mTextViewBiaoZhun.setVisibility(View.VISIBLE);
			}
			mTitleLayout.setVisibility(View.VISIBLE);
			hideRightButton(false);		
		}else{
			mTextViewCount.setText("");
			mTextViewSunPrice.setText("");
			mTitleLayout.setVisibility(View.GONE);
			hideRightButton(true);			
		}
		ActivityUtil.printLog("当有菜单被选择时对一些控件作出改变");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCount = 0;
		mSumPrice = 0.0;
		mListViewType = (ListView)this.findViewById(R.id.takeout_menu_layout_listview_left);
		mListViewMenu = (ListView)this.findViewById(R.id.takeout_menu_layout_listview_right);
		mListViewMenu.setOnItemClickListener(mItemClickListener);
		mListViewMenu.setOnItemLongClickListener(mItemLongClickListener);
		
		//底部的layout
		mTitleLayout = (RelativeLayout)findViewById(R.id.takeout_menu_layout_title);
		mTitleLayout.setVisibility(View.GONE);//隐藏掉，当有选择时在显示出来
		mTextViewSunPrice = (TextView)findViewById(R.id.takeout_menu_layout_title_pirce);
		mTextViewCount = (TextView)findViewById(R.id.takeout_menu_layout_title_num);
		mTextViewBiaoZhun = (TextView)findViewById(R.id.takeout_menu_layout_title_biaozhun);
		mTextViewSunPrice.setText(" ");
		mTextViewCount.setText("");
		// The shared order list is emptied on each entry so dishes from an earlier order don't
		// reach DingDanActivity.
		if(App.app.mMenuList==null){
			App.app.mMenuList = new ArrayList<MenuBean>();
			mTempMenuList = App.app.mMenuList;
		}else{
			App.app.mMenuList.clear();
			mTempMenuList = App.app.mMenuList;
		}
			
		// The shop bean is required here; its id drives the menu fetch and it is passed on to the
		// order screen.
		mFenBean = (FenBean)getIntent().getExtras().getSerializable("fenbean");
		String con =mFenBean.getBuscondition();
		if(con!=null&&con.length()>0){
			try{
				condition = Integer.parseInt(con);
			}catch(Exception e){
				condition = 0;
			}
		}else{
			condition=0;
		}
		
		getMenuData();//得到菜单数据
		
		//订菜页面显示下一步
		setRightButtonMode("下一步",new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Below the minimum price nothing is passed on; at or above it the selection is
				// rebuilt from the beans' select flags rather than from the counters.
				if(mSumPrice<condition){
					comm.showToast("未达到起送价格，请再多选一些吧。");
				}else{
					if(mTempMenuList == null){
						mTempMenuList = new ArrayList<MenuBean>();
					}else{
						mTempMenuList.clear();
					}
					//将选择的数据取出来
					for(int i=0;i<mAllMenuList.size();i++){
						ArrayList<MenuBean> menuBeans = mAllMenuList.get(i).getMenuList();
						for(int j=0;j<menuBeans.size();j++){
							MenuBean bean = menuBeans.get(j);
							if(bean.isSelect()){
								mTempMenuList.add(bean);
							}
						}
					}
					// Only a non-empty selection opens the order screen, which reads
					// App.app.mMenuList.
					if(mTempMenuList.size()>0){
						App.app.mMenuList = mTempMenuList;
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("fenbean", mFenBean);
						Intent mIntent = new Intent(DingCanActivity.this, DingDanActivity.class);
						mIntent.putExtras(mBundle);
						startActivity(mIntent);
					}else{
						comm.showToast("请先选择外卖");
					}
				}
			}
		},-1);
		// Hidden at start; setUI reveals it once mCount is above zero.
		hideRightButton(true);
	}
	
	//item点击事件，右边listView放置的adapter的点击事件
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// A tap only asks the adapter to change the row's check state; counts change through
			// menuAdapterListener callbacks.
			mAdapterMenu.showCheck(position);
		}
	};
	
	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
			// Reporting a dish needs a bound account; true is returned either way, so the long
			// press is consumed and no click follows.
			if(AccountManager.isBindAccount(DingCanActivity.this)){
				MenuBean bean = mMenuArrayList.get(position);
				showMenuError(bean);
			}else{
				comm.showToast("菜单纠错需要先登陆才能操作");
			}
			return true;
		}
	};
		

	//listView列表adapter点击事件
	private MenuAdapterListener menuAdapterListener = new MenuAdapterListener() {		
		@Override
		public void runSub(MenuBean bean) {
			// Called when one unit is removed: takes off one unit and one unit price.
			double dPrice = BaseUtil.reNumber(bean.getMenuprice());
			mCount--;
			mSumPrice = mSumPrice-dPrice;
			setUI();
		}
		
		@Override
		public void runSelect(MenuBean bean) {
			// Branches on the bean's current select flag. Selecting adds one unit; deselecting
			// removes all its units and resets the count, e.g. price 8 with count 3 takes off 3
			// units and 24.0, while a count of 0 takes off one unit.
			double dPrice = BaseUtil.reNumber(bean.getMenuprice());
			if(bean.isSelect()){
				mCount ++;
				mSumPrice = mSumPrice+dPrice;			
			}else{
				int tc = bean.getCount();
				if(tc==0){
					mCount -- ;
					mSumPrice = mSumPrice-dPrice;	
				}else{
					mCount -= bean.getCount();
					mSumPrice = mSumPrice-bean.getCount()*dPrice;
				}
				bean.setCount(0);
				setUI();
			}
		}
		
		@Override
		public void runAdd(MenuBean bean) {
			double dPrice = BaseUtil.reNumber(bean.getMenuprice());
			mCount ++;
			mSumPrice = mSumPrice+dPrice;
			setUI();			
		}
	};
		
	
	//左侧listView listener事件
	private MenuTypeListener menuTypeListener = new MenuTypeListener() {
		@Override
		public void runSelect(int position) {
			// Switches the right list to the tapped category and sets the adapter's position flag
			// to -1.
			mMenuArrayList = mAllMenuList.get(position).getMenuList();
			mAdapterMenu.setmArrayList(mMenuArrayList);
			mAdapterMenu.setPosFlag(-1);
			mAdapterMenu.notifyDataSetChanged();
			
		}
	};

	//获取菜品列表
	private void getMenuData(){
		// Copied into a final local so the background Runnable can read it.
		final int fid = mFenBean.getId();
		showProgressBar(true);
		comm.showToast("正在加载中,请稍候");
		App.addBackRunThread(new Runnable(){
			@Override
			public void run() {
				mAllMenuList = App.app.mGetData.getMenu(fid);
				
				// The result is handled on the main handler because initData and finish touch
				// views; a null list, no categories or an empty first category ends the screen.
				App.app.appMainHandler.post(new Runnable(){
					@Override
					public void run() {
						//加载完毕后不显示加载视图
						showProgressBar(false);
						//能获取到数据
						if(mAllMenuList!=null&&mAllMenuList.size()>0&&mAllMenuList.get(0).getMenuList().size()>0){
							initData();
						}else{
							comm.showToast("获取数据失败，请检查网络是否可用");
							finish();
						}
						
					}					
				});				
			}			
		});
	}
		
	/**
	 * The right list always starts on the first category, which getMenuData has checked is
	 * non-empty.
	 */
	public void initData(){
		//菜单种类的数据(左侧菜单listView的数据)	
		mAdapterType = new MenuTypeAdapter(DingCanActivity.this,mAllMenuList,menuTypeListener);
		
		//获取传过来的菜品数据
		try{
			// If the intent carries a dish, the category whose id equals the dish's sid is marked
			// in the left adapter; a bad extra is ignored and the screen opens as usual.
			MenuBean bean = (MenuBean)this.getIntent().getSerializableExtra("menubean");
			if(bean!=null){
				for(int i=0;i<mAllMenuList.size();i++){
					MenuTypeBean tempBean = mAllMenuList.get(i);
					if(tempBean.getId()==bean.getSid()){
						mAdapterType.setPositionFlag(i);
						break;
					}
				}
			}
		}catch(Exception e){
			//有可能传递的数据是错误的
		}
		
		mListViewType.setAdapter(mAdapterType);
		
		//设置右侧listView的adapter
		mMenuArrayList = mAllMenuList.get(0).getMenuList();
		mAdapterMenu = new MenuAdapter(comm,DingCanActivity.this,mMenuArrayList,mListViewMenu,menuAdapterListener);
		mListViewMenu.setAdapter(mAdapterMenu);		
	}	
	
	@Override
	public void onResume(){
		super.onResume();
		// The adapter is null until the menu load ends; refreshing here redraws counts the order
		// screen may have changed on the shared beans.
		if(mAdapterMenu!=null){
			mAdapterMenu.notifyDataSetChanged();
		}		
	}
	
	//菜品取消或有误的处理
    private void showMenuError(final MenuBean bean){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setIcon(android.R.drawable.ic_dialog_info);
        mBuilder.setTitle("报错类型");
        mBuilder.setItems(itemsMenu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Choice 0 sends the cancel request with the dish id on a background thread; 1 and
            	// 2 open ErrorActivity with a menu or other flag and the dish id.
            	if(which==0){
            		comm.showToast("请求已提交");
            		App.addBackRunThread(new Runnable() {					
    					@Override
    					public void run() {
    						if(HttpPostGetUitl.sendGet(menuCancelUrl+bean.getId())){
    							comm.showToast("提交成功。");
    						}else{
    							comm.showToast("网络不可用，提交失败。。");
    						}
    					}
    				});
            	}else{
	                if(which==1){
	                	Intent mIntent = new Intent(DingCanActivity.this, ErrorActivity.class);
	                	mIntent.putExtra("flag", ErrorActivity.menuFlag);
	                	mIntent.putExtra("id", bean.getId());
	                	startActivity(mIntent);
	                	dialog.cancel();
	                }else if(which==2){
	                	Intent mIntent = new Intent(DingCanActivity.this, ErrorActivity.class);
	                	mIntent.putExtra("flag", ErrorActivity.otherFlag_menu);
	                	mIntent.putExtra("id", bean.getId());
	                	startActivity(mIntent);
	                	dialog.cancel();
	                }
            	}
            }
        });
        mBuilder.setNegativeButton("取消", null);
        mBuilder.create().show();

    }

}
