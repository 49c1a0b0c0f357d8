/*
 * Shows the order built on the previous screen, from the shared App.app.mMenuList and the shop
 * passed in the intent, with the dish total plus the shop's extra fee. Adapter callbacks keep
 * sumPrice in step as counts change. The call button checks the minimum price, hands the selected
 * dishes with a count above zero to a WindowDialog, calls the shop's number, then appends the
 * order to the cached history on a background thread. The dialog follows the call state from
 * onCreate until onDestroy.
 */
package cn.com.telrinex.takeout.query;

import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zadapter.DingDanAdapter;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zbean.MenuBean;
import cn.com.telrinex.takeout.zbeans.HisMenuBean;
import cn.com.telrinex.takeout.zcomm.WindowDialog;
import cn.com.telrinex.takeout.zlistener.MenuAdapterListener;
import cn.com.telrinex.takeout.zutil.BaseUtil;
import cn.com.telrinex.takeout.zutil.UmengEventUtil;
import cn.com.telrinex.takeout.zutil.getdata.CacheUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 放置打电话界面
 */
public class DingDanActivity extends BaseActivity {

	private TextView mTextViewName;//业务商家名字
	private TextView mTextViewSumPrice;//总价格
	private TextView mTextViewOprice;//其他费用
	private Button mButtonCall;//拨打电话button
	private ListView mListView;//菜品列表listView
	
	private FenBean mFenBean;
	/**
	 * Dish total without the extra fee; the minimum-price check compares this value alone.
	 */
	private double sumPrice;//所有菜的总价
	private double oPrice;//其它费用总价
	private ArrayList<MenuBean> mTempMenuList;
	private DingDanAdapter mAdapter;
	private WindowDialog mWindowDialog;//电话小对话框
	private PhoneStateListener mTelListener;
	private int condition;//起送价格
	
	@Override
	public void setLayoutID() {
		layoutId = R.layout.takeout_dingdan_layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sumPrice = 0.0;
		mTextViewName = (TextView)this.findViewById(R.id.takeout_dingdan_layout_name);
		mTextViewSumPrice = (TextView)this.findViewById(R.id.takeout_dingdan_layout_price);
		mTextViewOprice = (TextView)this.findViewById(R.id.takeout_dingdan_oprice);
		mButtonCall = (Button)this.findViewById(R.id.takeout_dingdan_layout_button);
		
		mButtonCall.setOnClickListener(mClickListener);
		mListView = (ListView)this.findViewById(R.id.takeout_dingdan_layout_listview);		
		
		try{
			mFenBean = (FenBean)this.getIntent().getExtras().getSerializable("fenbean");
			try{
				// An extra fee that doesn't parse as a number counts as 0.0.
				oPrice = Double.parseDouble(mFenBean.getBusoprice());
			}catch(Exception e){
				oPrice = 0.0;
			}
			mTextViewOprice.setText(oPrice+"");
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
			
			String name = mFenBean.getBusname();
			mTextViewName.setText(name);
			mButtonCall.setText("拨打电话:"+mFenBean.getBusphone());
			mTempMenuList = App.app.mMenuList;
			mAdapter = new DingDanAdapter(this,mTempMenuList,mAdapter2Listener);
			mListView.setAdapter(mAdapter);	
			// Sum of unit price times count, e.g. 6 x 3 plus 10 x 1 gives 28.0.
			for(int i=0;i<mTempMenuList.size();i++){
				MenuBean menuBean = mTempMenuList.get(i);
				double dprice = BaseUtil.reNumber(menuBean.getMenuprice())*menuBean.getCount();
				sumPrice = sumPrice+dprice;
			}
			
		}catch(Exception e){
			//有可能传递的数据是错误的
			this.finish();
		}
		
		// The shown total includes the extra fee, e.g. 28.0 plus 2.0 shows "30.0元".
		mTextViewSumPrice.setText(sumPrice+oPrice+"元");//总价格
		
		mWindowDialog = new WindowDialog(this,null);
		TelephonyManager telephonyMgr=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// Lets mWindowDialog follow the phone's call state, until the screen is destroyed.
		mTelListener = mWindowDialog.getTelListener();
		telephonyMgr.listen(mTelListener,PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void onDestroy() {
		// Hides the floating view and stops call-state updates so the listener doesn't outlive the
		// screen.
		mWindowDialog.hideFloatView();
		((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(mTelListener,PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}
	
	
	//拨打电话按钮的点击事件
	private View.OnClickListener mClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(sumPrice<condition){
				comm.showToast("未达到起送价格，请再多选一些吧。");
			}else{
				Double d = 0.00;
				try{
					// The shown total text is turned back into a number by BaseUtil.reNumber; only
					// a total above zero goes on.
					String sum = mTextViewSumPrice.getText().toString();
					if(sum==null||sum.length()==0){
						comm.showToast("无可用的号码");
						return;
					}else{
						d = BaseUtil.reNumber(sum);
					}
				}catch(Exception e){
					return;
				}
				if(d>0){
					// selectedCount becomes 1 as soon as any item is still selected.
					int selectedCount = 0;
					if(mTempMenuList.size()==0){
						
					}else{
						for(int i=0;i<mTempMenuList.size();i++){
							if(mTempMenuList.get(i).isSelect()){
								selectedCount++;
								break;
							}
						}
					}
					// With no selected dish the tap does nothing.
					if(selectedCount!=0){
						// The dialog gets only selected dishes with a count above zero, then the
						// shop is called and the same set is saved.
						ArrayList<MenuBean> mArrayList = getDingDan();//得到订单的集合
						mWindowDialog.setArrayList(mArrayList);//初始化mArrayList
						mWindowDialog.callPhone(mFenBean.getBusphone());//启动电话对话框
						
						//存储历史订单
						saveList();
					}else{
						return;
					}
				}else{
					return;
				}
			}			
		}
	};
	
	//adapter的接口，监听增加/减少的动作
	private MenuAdapterListener mAdapter2Listener = new MenuAdapterListener() {		
		@Override
		public void runSub(MenuBean bean) {
			// Removes one unit price; at exactly 0.0 the text shows "0元" without the fee.
			double dprice = BaseUtil.reNumber(bean.getMenuprice());
			sumPrice = sumPrice-dprice;
			mTextViewSumPrice.setText((sumPrice+oPrice)+"元");
			if(sumPrice==0.0){
				mTextViewSumPrice.setText("0元");
			}
		}
		
		@Override
		public void runSelect(MenuBean bean) {
			
		}
		
		@Override
		public void runAdd(MenuBean bean) {
			double dprice = BaseUtil.reNumber(bean.getMenuprice());
			sumPrice = sumPrice+dprice;
			mTextViewSumPrice.setText((sumPrice+oPrice)+"元");
		}
	};
	
	//确认订单后，得到选择的条目
	private ArrayList<MenuBean> getDingDan(){
		// Returns a new list holding the shared beans themselves, skipping unselected ones and
		// those with a count of 0 or less.
		ArrayList<MenuBean> list = new ArrayList<MenuBean>();
		for(int i=0;i<mTempMenuList.size();i++){
			MenuBean bean = mTempMenuList.get(i);
			if(bean.isSelect()&&bean.getCount()>0){
				list.add(bean);
			}
		}
		return list;
	}
	
	//关闭公共的FloatView
	@Override
	public void onResume() {
		// Hidden whenever the screen comes back to the front.
		mWindowDialog.hideFloatView();
		super.onResume();
	}
	
	//保存用户的历史订单
	public void saveList(){
		final ArrayList<MenuBean> list = getDingDan();
		int count = list.size();
		// An empty order saves nothing and sends no event.
		if(count==0){
			return;
		}
		App.addBackRunThread(new Runnable() {				
			@Override
			public void run() {
				HisMenuBean bean = new HisMenuBean();
				bean.setBean(mFenBean);
				bean.setDpCount(0);
				bean.setDpText("");
				// Stored with a dp count of 0, empty dp text and the time as epoch milliseconds in
				// text.
				bean.setTime(new Date().getTime()+"");
				bean.setMenuList(list);	
				
				// Reads the whole cached history, appends this entry and writes it all back; a
				// null history starts a new list.
				ArrayList<HisMenuBean> allBean = CacheUtil.getMyDingDan();
				if(allBean==null){
					allBean = new ArrayList<HisMenuBean>();
				}
				allBean.add(bean);
				CacheUtil.saveMyDingDan(allBean);
			}
		});
		// Sent at once, without waiting for the background save.
		UmengEventUtil.umengHostoryDingDan(this,count+"条订单");
	}
	
	
}
