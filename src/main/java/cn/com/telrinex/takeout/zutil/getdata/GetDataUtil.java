/*
 * Fetches takeout data (web apps, areas, brands, menus, nearby branches, branch info, cities) from
 * the server through HttpPostGetUitl and turns the JSON replies into bean lists with Gson and
 * org.json. Most topics come as a trio: a cache reader returns the saved CacheBean, a network
 * method fetches the raw reply and saves it through CacheUtil under an id-based key, and a parse
 * method converts a raw string into beans. This lets a caller take the string from either source
 * and parse it the same way. checkCacheDate compares a saved millisecond timestamp against a
 * maximum age. Failures are swallowed and come back as "" or null.
 */
package cn.com.telrinex.takeout.zutil.getdata;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.webapp.AppInfo;
import cn.com.telrinex.takeout.zbean.AreaBean;
import cn.com.telrinex.takeout.zbean.BrandBean;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zbean.MenuBean;
import cn.com.telrinex.takeout.zbean.MenuTypeBean;
import cn.com.telrinex.takeout.zbean.ShengBean;
import cn.com.telrinex.takeout.zbeans.BrandBeans;
import cn.com.telrinex.takeout.zbeans.CacheBean;
import cn.com.telrinex.takeout.zcomparator.CityComparator;
import cn.com.telrinex.takeout.zcomparator.JuliComparator;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.BaseUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDataUtil {

	/**
	 * A single Gson instance is reused by every parse method of this object.
	 */
	private Gson mGson;

	public GetDataUtil() {
		super();
		mGson = new Gson();
	}

	// ///////////获取WEB应用数据--开始-----//

	public String getWebAppData(String webAppUrl, String cacheKey) {
		// Uses a plain GET with a 20 s timeout. Only a non-empty body is cached, so a failed fetch
		// leaves any earlier cache entry in place. Any exception yields "".
		try {

			// 获取返回的结果
			String res = HttpPostGetUitl.sendGet(webAppUrl, 20000);

			// 解析信息进行缓存
			if (!(res == null || res.length() == 0)) {

				// The timestamp is stored as epoch milliseconds in text form, which is the format
				// checkCacheDate parses.
				CacheBean cacheBean = new CacheBean(cacheKey, res, new Date()
						.getTime()
						+ "");
				CacheUtil.saveCacheData(cacheBean);
				return res;
			} else {
				return "";
			}


		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The reply must be a top-level JSON array. The result is null when parsing throws, because
	 * appInfos keeps its initial value.
	 */
	public ArrayList<AppInfo> exeWebAppData(String res ){

		ArrayList<AppInfo> appInfos = null;
		
		try {
			// 解析返回的结果
			
			appInfos=mGson.fromJson(res, new TypeToken<ArrayList<AppInfo>>() {}	.getType());

		
		} catch (Exception e) {

		}
		return appInfos;
	}
	
	// ///////////获取WEB应用数据--结束-----//

	
	// ///////////地区信息获取--开始-----//

	public CacheBean getAreaCache(int cityid) {

		// The key has the form "<cityid>_area", for example 21 → "21_area", and must match the key
		// written by getAreaNet.
		String cacheKey = cityid + "_area";

		return CacheUtil.readCacheData(cacheKey);

	}
	
	/**
	 * Posts cid with the default 20 s timeout. Only replies longer than 15 characters are cached,
	 * but shorter ones are still returned to the caller. An exception returns whatever res held,
	 * normally "".
	 */
	public String getAreaNet(int cityid){
		// 本城市所有地区信息//

		String res = "";
		
		String cacheKey = cityid + "_area";
		try {
			res = HttpPostGetUitl.sendPostAuto("http://api.takeout.example/takeout_ht/get_data.php?cmd=get_area",
					new String[] { "cid" }, new String[] { cityid
							+ "" }, 0);
			// 缓存数据
			if(res.length()>15){
				CacheBean bean = new CacheBean(cacheKey, res, new Date().getTime()
						+ "");
				CacheUtil.saveCacheData(bean);
			}

		} catch (Exception e1) {

		}
		
		return res;
	}

	/**
	 * Reads the "arealist" member as text and hands it to Gson. cityid plays no part in parsing.
	 * Any failure is logged and null is returned.
	 */
	public ArrayList<AreaBean> getArea(int cityid,String res) {

		ArrayList<AreaBean> data = null;
		try {

			JSONObject json = new JSONObject(res);
			
			String areaListStr = json.getString("arealist");

			data = mGson
					.fromJson(areaListStr,
							new TypeToken<ArrayList<AreaBean>>() {
							}.getType());

		} catch (Exception e) {
			   ActivityUtil.printLog("获取地区错误"+e.getMessage());
		}

		return data;
	}

	// ///////////地区信息获取--结束-----//

	// ///////////品牌信息获取--开始-----//

	public CacheBean getBrandCache(int cityid) {

		// The key has the form "<cityid>_brand" and is shared with getBrandNet.
		String cacheKey = cityid + "_brand";

		return CacheUtil.readCacheData(cacheKey);

	}
	
	public String getBrandNet(int cityid){
		// 本城市所有品牌信息//

		String res = "";
		
		String cacheKey = cityid + "_brand";
		try {
			res = HttpPostGetUitl.sendPostAuto("http://api.takeout.example/takeout_ht/get_data.php?cmd=get_brand",
					new String[] { "cid" }, new String[] { cityid
							+ "" }, 0);

			// Unlike getAreaNet, this caches any non-empty reply.
			if(res.length()>0){
				// 缓存数据
				CacheBean bean = new CacheBean(cacheKey, res, new Date().getTime()
						+ "");
				CacheUtil.saveCacheData(bean);
			}
			

		} catch (Exception e1) {

		}
		
		return res;
	}
	
	/**
	 * The whole reply is mapped onto the BrandBeans wrapper and its brand list is returned. A
	 * parse failure, or a null wrapper that throws on getBrandlist, is logged and yields null.
	 */
	public ArrayList<BrandBean> getBrand(String res) {

		ArrayList<BrandBean> data = null;
		try {

			
			BrandBeans brandBeans=mGson.fromJson(res, new TypeToken<BrandBeans>() {}.getType());
			data =brandBeans.getBrandlist();

		} catch (Exception e) {
			   ActivityUtil.printLog("获取所有品牌错误"+e.getMessage());
		}

		return data;
	}

	// ///////////品牌信息获取--结束-----//	
	
	// ///////////品牌分店外卖菜单--开始-----//

	public CacheBean getMenuTypeCache(int shopid) {
		// 首先从数据库进行读取
		String cacheKey = shopid + "_menu";

		// The key is "<shopid>_menu", the same one getMenuTypeNet writes.
		return CacheUtil.readCacheData(cacheKey);

	}
	
	/**
	 * Posts the shop id and caches any non-empty reply under "<shopid>_menu". Returns "" when the
	 * request throws.
	 */
	public String getMenuTypeNet(int shopid){
		String res = "";
		String cacheKey = shopid + "_menu";
		try {
			// 从网络获得信息
			res = HttpPostGetUitl.sendPostAuto("http://api.takeout.example/takeout_ht/get_data.php?cmd=get_menu",
					new String[] { "id" }, new String[] { shopid
							+ "" }, 0);

			// 缓存数据
			if(res.length()>0){
				CacheBean bean = new CacheBean(cacheKey, res, new Date().getTime()
						+ "");
				CacheUtil.saveCacheData(bean);
			}
			
		} catch (Exception e1) {

		}
		return res;
		
	}

	/**
	 * Each element of "list" must hold "sortinfo" (with id and sortname) and "menulist". A
	 * category whose menulist fails to parse or is empty is skipped. An empty result therefore
	 * means a valid reply with no usable categories, while null means the reply itself was
	 * malformed.
	 */
	public ArrayList<MenuTypeBean> getMenu(int shopid,String res) {

		ArrayList<MenuTypeBean> data = new ArrayList<MenuTypeBean>();
		
		try {

			JSONObject json = new JSONObject(res);
			String allMenuListStr = json.getString("list");

			JSONArray menuArray = new JSONArray(allMenuListStr);
			for (int i = 0; i < menuArray.length(); i++) {

				JSONObject obj1 = menuArray.getJSONObject(i);

				// 获取菜单类型信息
				JSONObject menuTypeJson = obj1.getJSONObject("sortinfo");

				int menuTypeId = menuTypeJson.getInt("id");
				
				String sortname = menuTypeJson.getString("sortname");

				// 获取菜单信息
				String menuListStr = obj1.getString("menulist");
				ArrayList<MenuBean> menus = null;

				try {
					menus = mGson.fromJson(menuListStr,
							new TypeToken<ArrayList<MenuBean>>() {
							}.getType());
				} catch (Exception e) {
					// Drops only this category and keeps the rest of the loop going.
					continue;
				}
				if (menus == null || menus.size() == 0) {
					// 没有数据
					continue;
				}
				MenuTypeBean menuTypeBean = new MenuTypeBean();
				menuTypeBean.setId(menuTypeId);
				menuTypeBean.setSortname(sortname);
				menuTypeBean.setMenuList(menus);

				data.add(menuTypeBean);

			}

		} catch (Exception e) {
			ActivityUtil.printLog("获取菜色菜单错误"+e.getMessage());
			// A structural error discards categories already built and returns null rather than a
			// partial list.
			return null;
		}
		return data;
	}
	
	/**
	 * Uses the in-memory App cache rather than CacheUtil, so entries carry no timestamp. On a miss
	 * it asks for at most 5 recommended dishes. An empty reply is not cached, so the next call
	 * fetches again. Any failure returns null.
	 */
	public ArrayList<MenuBean> getMenuNew(int shopid){
		
		ArrayList<MenuBean> data = null;
		String cacheKey = shopid + "_menu_new";
		try {

			// 从缓存中读取
			String res = App.app.getCache(cacheKey);
			if (res == null) {
				// 没有数据,从网络获得信息
				res = HttpPostGetUitl.sendPostAuto("http://api.takeout.example/takeout_ht/get_data.php?cmd=get_tui_menu",
						new String[] { "id", "limit" },
						new String[] { shopid + "", "5" }, 0);

				// 缓存数据
				if (res.length() > 0) {
					App.app.addCache(cacheKey, res);
				}

			}
			// Reached with either the cached string or the fresh reply.
			if (res != null && res.length() > 0) {
				// 解析返回的结果
				JSONObject json = new JSONObject(res);
				
				String menuList = json.getString("listmenu");

				data = mGson.fromJson(menuList,
						new TypeToken<ArrayList<MenuBean>>() {
						}.getType());
			}

		} catch (Exception e) {

		}
		return data;
		
	}
	

	// ///////////品牌分店外卖菜单--结束-----//

	// ///////////附近分店--开始-----//

	public ArrayList<FenBean> getFD(double lats, double lngs, double savedlats,
			double savedlngs, boolean isNetOK) {
		// Source selection works like this: when the coordinates exactly equal the saved ones and
		// neither is 0, the cache is tried first and the network used only if it is empty.
		// Otherwise the network is used when isNetOK is true, and the cache when it is false. For
		// example, (0,0) matching saved (0,0) takes the else branch, so a zero position is never
		// treated as a cache hit.
		ArrayList<FenBean> data = null;
		// 首先进行判断，如果当前的经纬度和上次的经纬度（针对同一缓存）相等，就获取数据缓存，否则获取网络数据
		if (savedlats == lats && savedlngs == lngs && lats != 0 && lngs != 0) {

			// 经纬度相等，使用数据库

			data = getZhouBianCache();
			// An empty cache falls through to a network fetch even though the coordinates matched.
			if (data != null) {
				return data;
			}

			// 缓存为空，从网络获取数据
			data = getZhouBianNet(lats, lngs);

		} else {
			// 经纬度不相等，使用网络
			if (isNetOK) {
				// 网络正常,使用网络数据
				data = getZhouBianNet(lats, lngs);
			} else {

				// 网络不正常，使用数据库
				data = getZhouBianCache();
			}

		}

		return data;
	}
	
	/**
	 * Sends longitude before latitude with a 5000 radius. Distances are computed and the list
	 * sorted before it is saved under one fixed key, so only the latest search is kept and the
	 * cached list is already ordered. Because saving is the last step, any failure returns null
	 * and leaves the previous cache untouched.
	 */
	public ArrayList<FenBean> getZhouBianNet(double lats,double lngs){
		
		ArrayList<FenBean> data = null;
		try {
			// 查询附近的分店
			String key = "get_fd_lats_lngs";
			String res = HttpPostGetUitl.sendPostAuto("http://api.takeout.example/takeout_ht/get_data.php?cmd=get_near",
					new String[] { "blngs", "blats", "distance" },
					new String[] { lngs + "", lats + "", 5000 + "" }, 0);

			// 解析返回的结果
			JSONObject json = new JSONObject(res);
			String fdList = json.getString("list");

			data = mGson.fromJson(
					fdList, new TypeToken<ArrayList<FenBean>>() {
					}.getType());

			exeFD(lats, lngs, data);

			// Saving after exeFD means cached beans already carry their distance and sort order.
			CacheUtil.saveSerializableCacheData(key, data);
		} catch (Exception e) {
			   ActivityUtil.printLog("获取经纬度分店错误"+e.getMessage());
			   data = null;
		}
		
		return data;
	}

	public ArrayList<FenBean> getZhouBianCache() {

		String key = "get_fd_lats_lngs";
		
		Object obj = CacheUtil.readSerializableCacheData(key);
		if (obj != null) {
			// Returns whatever object was serialized under the shared key, through an unchecked
			// cast.
			return (ArrayList<FenBean>) obj;
		} else {
			return null;
		}

	}

	/**
	 * Writes each branch's distance from (lats, lngs) into the bean in place, then sorts the list
	 * with JuliComparator. A null list throws here, and getZhouBianNet catches it.
	 */
	private void exeFD(double lats, double lngs, ArrayList<FenBean> data) {

		for (int i = 0; i < data.size(); i++) {

			FenBean fenBean = data.get(i);
			fenBean.setJuli(BaseUtil.getDistance(lats, lngs, fenBean.getBlats(),
					fenBean.getBlngs()));

		}
		JuliComparator mComparator = new JuliComparator();
		Collections.sort(data, mComparator);
	}

	// ///////////附近分店--结束-----//

	// ///////////某品牌所有分店--开始-----//
	
	public CacheBean getBrandFenCache(int shopId,int brandid){
		
		// The key has the form "<shopId>_<brandid>_fendian", for example 3 and 7 → "3_7_fendian".
		// It must match getBrandFDNet.
		String key = shopId+"_"+brandid+"_fendian";
		
		return CacheUtil.readCacheData(key);
		
	}

	/**
	 * shopId is sent as the cid field and brandId as brandid. Any non-empty reply is cached; "" is
	 * returned on an exception.
	 */
	public String getBrandFDNet(int shopId,int brandId){
		String res="";
		try {
			// 某品牌分店的缓存键
			String key = shopId+"_"+brandId+"_fendian";
			
			// 从网络获取信息
				res = HttpPostGetUitl.sendPostAuto(
						"http://api.takeout.example/takeout_ht/get_data.php?cmd=get_fendian", new String[] {
								 "brandid", "cid" }, new String[] {
								 brandId+"", shopId+""  }, 0);

				// 缓存数据
				if(res.length()>0){
					CacheBean bean = new CacheBean(key, res, new Date().getTime()
							+ "");
					CacheUtil.saveCacheData(bean);
				}
				

		} catch (Exception e) {

		}
		return res;
	}
	
	/**
	 * Parses the "list" member into branches. Logs the error and returns null on any failure.
	 */
	public ArrayList<FenBean> getFendianList(String res) {
		ArrayList<FenBean> data = null;
		
		try {
			// 解析返回的结果

			JSONObject json = new JSONObject(res);

			String fendianList = json.getString("list");

			data =  mGson.fromJson(fendianList,
					new TypeToken<ArrayList<FenBean>>() {
					}.getType());
			

		} catch (Exception e) {
			   ActivityUtil.printLog("获取某品牌的所有分店错误"+e.getMessage());
		}
		return data;
	}

	// ///////////某品牌所有分店--结束-----//

	
	// ///////////获取分店信息--开始-----//
		
	public String getFendianNet(int shopId) {
		// Unlike the other network methods, this one extracts the "info" member, caches only that
		// through saveFenBeanCache, and returns it instead of the whole reply. A missing member or
		// a request failure yields "".
		String res = "";
		try {
			// 从网络获取信息
			res = HttpPostGetUitl.sendPostAuto("http://api.takeout.example/takeout_ht/get_data.php?cmd=fendianinfo",
					new String[] { "id" }, new String[] { shopId + "" }, 0);
			JSONObject json = new JSONObject(res);
			res = json.getString("info");
			// 缓存返回数据
			CacheUtil.saveFenBeanCache(shopId, res);
		} catch (Exception e) {
			   ActivityUtil.printLog("获取分店信息错误"+e.getMessage());
			   res = "";
		}
		return res;

	}
	
	/**
	 * Expects the extracted info string from getFendianNet(int) and maps it onto one FenBean. Null
	 * on failure.
	 */
	public FenBean getFendianNet(String res){
		
		FenBean fenBean=null;
		try {
			fenBean = mGson.fromJson(res, FenBean.class);

				    } catch (Exception e) {
			   ActivityUtil.printLog("获取分店信息错误"+e.getMessage());
		}
		return fenBean;
	}

	
	// ///////////获取分店信息--结束-----//

	// ///////////获取城市信息--开始-----//
	public CacheBean getCityCache(){
		// The city list is kept under one global key, not per id.
		String key="get_city";
		return CacheUtil.readCacheData(key);
	}
	
	/**
	 * Uses GET with gzip requested unless the network is WAP, and a 20 s timeout. Caches any
	 * non-empty reply.
	 */
	public String getCityNet(){
		
		String res="";
		String key="get_city";
		try{
			res = HttpPostGetUitl.sendGetAuto("http://api.takeout.example/takeout_ht/get_data.php?cmd=get_city", 20000);
			if(res.length()>0){
				CacheBean bean = new CacheBean(key, res, new Date().getTime()
						+ "");
				CacheUtil.saveCacheData(bean);
			}
		}catch(Exception e){
		}
		return res;
		
		
	}
	
	/**
	 * Parses "citylist" and sorts it with CityComparator. A failed parse, including sorting a null
	 * list, is logged and yields null.
	 */
	public ArrayList<ShengBean> getCity(String res){
		
		ArrayList<ShengBean> data = null;
		
		try {

			JSONObject json = new JSONObject(res);
			String cityListStr = json.getString("citylist");
			data = mGson
					.fromJson(cityListStr,
							new TypeToken<ArrayList<ShengBean>>() {
							}.getType());
			//按城市进行排序
			CityComparator mCityComparator = new CityComparator();
			Collections.sort(data, mCityComparator);

		} catch (Exception e) {
			   ActivityUtil.printLog("获取城市列表错误"+e.getMessage());
			   data = null;
		}
		return data;
	}

	// ///////////获取城市信息--结束-----//
	
	/**
	 * 检测缓存是否已过期
	 * 
	 * */
	public static boolean checkCacheDate(String cacheDate,long maxAge){
		
		// Returns true when the entry is expired, meaning cacheDate is earlier than now minus
		// maxAge. With now = 1,000,000 and maxAge = 60,000, the cutoff is 940,000: "930000" gives
		// true, while "950000" and "940000" give false. Text that cannot be parsed falls to the
		// catch and counts as expired.
		try{
			long currentTime=new Date().getTime();
			long oldestValidTime =currentTime-maxAge;
				if(oldestValidTime>Long.parseLong(cacheDate)){
					return true;
			}else{
				return false;
			}
			
		}catch(Exception e){
			//如果发生异常，则认为缓存已过期
		}
		return true;
		
	}
	

}
