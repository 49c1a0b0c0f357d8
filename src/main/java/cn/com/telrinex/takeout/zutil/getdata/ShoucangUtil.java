/*
 * Keeps the user's favourite shops in step between the in-memory list on App.app and a remote
 * favourites service. Adding or cancelling changes App.app.mArrayHistoryBean at once on the
 * calling thread, then hands the network calls to App.addBackRunThread so the caller returns
 * before any reply. sendData, delData and getData each build a multipart form with the session id,
 * post it with the long_time timeout, and treat a JSON error_code of 0 as success, while any parse
 * or request failure gives false or null. getData turns the returned favlist into HistoryBean
 * objects through getDataByServer and exeHistoryBean.
 */
package cn.com.telrinex.takeout.zutil.getdata;

import android.content.Context;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zbean.HistoryBean;
import cn.com.telrinex.takeout.zutil.AccountManager;
import cn.com.telrinex.takeout.zutil.ActivityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShoucangUtil {//收藏处理
	/**
	 * Timeout value passed to every SendMultipartFile call here; the square sync posts pass their
	 * own 15000 instead.
	 */
	public static final int long_time=10000;
	public static void syncSquare(final int id){//同步广场数据
		String sid=AccountManager.getSessionId(App.app);
		// A null session id becomes an empty string, so the post always carries a sid value.
		if (sid==null||sid.equals(""))sid="";
		final String session=sid;
		// The post runs on a background thread and its reply is ignored; the method returns at
		// once.
		App.addBackRunThread(new Runnable() {
			
			@Override
			public void run() {
				HttpPostGetUitl.sendPost("https://api.takeout.example/waimai_ht/get_post2.php?cmd=favbusiness",
		                new String[]{"businessid","sid"}, 
		                new String[]{id+"",session},
		                15000);
			}
		});
		
	}
	
	/**
	 * 收藏店铺，本地记录后在后台同步到服务端
	 */
	public static boolean scAdd(FenBean mFenBean,Context mContext){//收藏
		// The new record is appended to the shared list without checking for an existing entry
		// with the same id, so adding a shop twice gives two entries.
		ArrayList<HistoryBean>beans=App.app.mArrayHistoryBean;//更新app里的记录
		final HistoryBean bean=new HistoryBean();
		bean.setId(mFenBean.getId());
		bean.setCity(App.app.cityNameHz);
		bean.setName(mFenBean.getBusname());
		bean.setOther(mFenBean.getBusphone());
		// Time is stored as a fourteen-digit year-to-second string with no separators.
		SimpleDateFormat df=new SimpleDateFormat("yyyyMMddHHmmss");
		String time=df.format(new Date());
		bean.setTime(time);
		beans.add(bean);
		// A repeat shop id replaces the earlier FenBean in the map, unlike the list above, which
		// keeps both.
		App.app.mHashMapFenBeans.put(mFenBean.getId(), mFenBean);
		// The session id is read on the calling thread, before the work moves to the background.
		final String sid=AccountManager.getSessionId(mContext);
		App.addBackRunThread(new Runnable() {
			
			@Override
			public void run() {
				// sendData runs first so that, on success, it writes the server id into the same
				// bean object held in the shared list, which scCancel later passes to delData.
				sendData(sid,bean);
				String sq=HttpPostGetUitl.sendPost("https://api.takeout.example/waimai_ht/get_post2.php?cmd=favbusiness", 
		    			new String[]{"businessid","sid"}, 
		                new String[]{bean.getId()+"",sid},
		                15000);
				ActivityUtil.printLog("收藏店铺_发送广场同步返回:"+sq);
			}
		});
		// Always true, because the remote calls are not awaited.
		return true;
	}
	
	public static void scCancel(final HistoryBean mHistoryBean,Context mContext){//取消收藏
		ArrayList<HistoryBean>beans=App.app.mArrayHistoryBean;
		// Removal uses the list's equals-based lookup; if nothing matches, the list is unchanged
		// and removed is false.
		boolean removed=beans.remove(mHistoryBean);
		ActivityUtil.printLog("取消收藏操作:"+removed);
		final String sid=AccountManager.getSessionId(mContext);
		App.addBackRunThread(new Runnable() {
			
			@Override
			public void run() {
				// Uses the server id set by sendData or getDataByServer; the remote delete runs
				// even when the local removal found nothing.
				delData(sid,mHistoryBean.getServerID());
			}
		});
	}
	
	public static boolean sendData(String sid,HistoryBean data){//发送收藏数据
		String turl="https://fav.takeout.example/gc/index.php?doapi=fav/add";
		MultipartEntity entity=new MultipartEntity();
		// The bean adds its own fields to the form first, and the returned entity replaces the one
		// created above.
		entity=data.exeMultipartEntity(entity);
		// If building a part throws, the exception is swallowed and the request goes out with
		// whatever parts were already added.
		try {
			entity.addPart("sid",new StringBody(sid));
			entity.addPart("favtype",new StringBody("4"));
		} catch (Exception e) {
		}
		String rs=HttpPostGetUitl.SendMultipartFile(turl, entity, long_time);
		ActivityUtil.printLog("新增收藏数据返回:"+rs);
		try {
			// A reply that is null, not JSON or without error_code lands in the catch, and the
			// method returns false.
			JSONObject obj=new JSONObject(rs);
			int error_code=obj.getInt("error_code");
			if (error_code==0){
				// On success the id in the reply becomes the bean's server id, the value delData
				// later needs.
				int id=obj.getInt("id");
				data.setServerID(id);
			}
			return error_code==0;
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * id is the server id, not the shop id.
	 */
	public static boolean delData(String sid,int id){//删除远程收藏
		String turl="https://fav.takeout.example/gc/index.php?doapi=fav/remove";
		MultipartEntity entity=new MultipartEntity();
		try {
			entity.addPart("sid",new StringBody(sid));
			entity.addPart("id",new StringBody(id+""));
		} catch (Exception e) {
		}
		String rs=HttpPostGetUitl.SendMultipartFile(turl, entity, long_time);
		ActivityUtil.printLog("删除收藏返回数据:"+rs);
		try {
			JSONObject obj=new JSONObject(rs);
			int error_code=obj.getInt("error_code");
			return error_code==0;
		} catch (Exception e) {
		}
		return false;
	}
	
	public static ArrayList<HistoryBean> getData(String sid){//获取远程收藏
		String turl="https://fav.takeout.example/gc/index.php?doapi=fav/myfav";
		MultipartEntity entity=new MultipartEntity();
		try {
			entity.addPart("sid",new StringBody(sid)); 
			entity.addPart("favtype",new StringBody("4"));//获取外卖数据
			entity.addPart("offset",new StringBody("100"));//返回数量
			entity.addPart("start_time", new StringBody(""));//下载起始时间
			
		} catch (Exception e) {
		}
		String rs=HttpPostGetUitl.SendMultipartFile(turl, entity, long_time);
		try {
			JSONObject obj=new JSONObject(rs);
			int error_code=obj.getInt("error_code");
			if (error_code==0){
				String data=obj.getString("favlist");
				// The literal string "null" means the server has no favourites; an empty list is
				// returned so callers can tell this apart from a failure.
				if (data.equals("null")){
					return new ArrayList<HistoryBean>();
				}
				// If favlist cannot be parsed, getDataByServer returns null and the size call
				// below throws, so the method ends by returning null.
				final ArrayList<HistoryBean> backData=getDataByServer(data);
				final ArrayList<HistoryBean> mList=new ArrayList<HistoryBean>();
				// Records whose id is below 100 are collected, dropped from the result and deleted
				// on the server; e.g. ids 5, 120 and 99 leave a result of just 120.
				for (int i=0;i<backData.size();i++){//list数据处理
					if (backData.get(i).getId()<100){
						mList.add(backData.get(i));
					}
				}
				for (int i=0;i<mList.size();i++){
					backData.remove(mList.get(i));
				}
				// Deletions run on a background thread, so getData returns before they finish and
				// their outcome is not checked.
				App.addBackRunThreads(new Runnable() {
					
					@Override
					public void run() {
						for (int i=0;i<mList.size();i++){
							delData(sid,mList.get(i).getServerID());
						}
					}
				});
				return backData;
			}
		} catch (Exception e) {
		}
		// null means the request or reply failed, unlike the empty list returned when the server
		// has none.
		return null;
	}
	/**
	 * Every key is read with a throwing getter, so one missing key or a non-integer id makes the
	 * whole record null.
	 */
	private static HistoryBean exeHistoryBean(String jsonString){
		HistoryBean bean=new HistoryBean();
		try {
			JSONObject mJsonObject=new JSONObject(jsonString);
			bean.setId(mJsonObject.getInt("id"));
			bean.setCity(mJsonObject.getString("city"));
			bean.setName(mJsonObject.getString("name"));
			bean.setOther(mJsonObject.getString("other"));
			bean.setOther1(mJsonObject.getString("other1"));
			bean.setOther2(mJsonObject.getString("other2"));
			bean.setOther3(mJsonObject.getString("other3"));
			bean.setOther4(mJsonObject.getString("other4"));
			bean.setOther5(mJsonObject.getString("other5"));
			bean.setTime(mJsonObject.getString("time"));
		} catch (Exception e) {
			bean=null;
		}
		return bean;
	}
	
	/**
	 * Each element holds the server id plus a nested JSON string in favdata; an element whose
	 * favdata fails to parse is skipped, but a malformed array or element discards everything and
	 * returns null.
	 */
	private static ArrayList<HistoryBean> getDataByServer(String jsonString){
		ArrayList<HistoryBean> mArrayList=new ArrayList<HistoryBean>();
		try {
			JSONArray mJsonArray=new JSONArray(jsonString);
			for (int i=0;i<mJsonArray.length();i++){
				JSONObject jo=mJsonArray.getJSONObject(i);
				int serverId=jo.getInt("id");
				String jdata=jo.getString("favdata");
				ActivityUtil.printLog("服务端分店数据sid:"+serverId+"__"+jdata);
				HistoryBean bean=exeHistoryBean(jdata);
				if (bean!=null){
					bean.setServerID(serverId);
					mArrayList.add(bean);
				}
			}
		} catch (Exception e) {
			mArrayList=null;
		}
		return mArrayList;
	}
}
