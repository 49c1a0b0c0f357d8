/*
 * Serves app lists, areas, brands, menus, branches and cities with a cache-first strategy built on
 * GetDataUtil and CacheUtil. Most getters read a CacheBean and treat a missing entry, content of
 * five characters or fewer, or content that fails to parse as a miss, then fetch and parse network
 * data. On a hit they return the cached result at once and, when CacheUtil reports it outdated,
 * queue a network refresh with App.addBackRunThread.
 */
package cn.com.telrinex.takeout.zutil.getdata;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.webapp.AppInfo;
import cn.com.telrinex.takeout.zbean.AreaBean;
import cn.com.telrinex.takeout.zbean.BrandBean;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zbean.MenuBean;
import cn.com.telrinex.takeout.zbean.MenuTypeBean;
import cn.com.telrinex.takeout.zbean.ShengBean;
import cn.com.telrinex.takeout.zbeans.CacheBean;
import cn.com.telrinex.takeout.zutil.FileOperationUtil;

import java.io.InputStream;
import java.util.ArrayList;

public class GetData {

	private GetDataUtil mDataUtil;

	public GetData() {
		mDataUtil = new GetDataUtil();
	}

	/**
	 * 获得web应用列表
	 * 
	 * @param url
	 * @return
	 */
	public ArrayList<AppInfo> getWebAppData(final String url) {
		final CacheBean bean = CacheUtil.readCacheData("web_app_all");
		ArrayList<AppInfo> mArrayList = null;
		String res = null;
		// Short-circuit order matters: parsing runs only when an entry longer than five characters
		// exists, and its result lands in mArrayList. For example, cached content "[]" has length
		// 2, so it counts as missing and the network is queried. Unlike the later getters, there
		// is no netState check here, and a failed parse returns null.
		if (bean == null || bean.getContext().length() <= 5
				|| (mArrayList = mDataUtil.exeWebAppData(bean.getContext())) == null) {
			res = mDataUtil.getWebAppData(url, "web_app_all");
			mArrayList = mDataUtil.exeWebAppData(res);
			return mArrayList;
		}
		// The outdated list is still returned now; this call does not use the background thread's
		// response.
		if (CacheUtil.checkCacheOutTime(bean.getTime(), 172800000L)) {
			App.addBackRunThread(new Runnable() {
				@Override
				public void run() {
					mDataUtil.getWebAppData(url, "web_app_all");
				}
			});
		}
		return mArrayList;
	}

	/**
	 * 获取二级地址
	 * 
	 * @return
	 */
	public ArrayList<AreaBean> getArea(final int cid) {
		final CacheBean bean = mDataUtil.getAreaCache(cid);
		ArrayList<AreaBean> list = null;
		String res = null;
		if (bean == null || bean.getContext().length() <= 5
				|| (list = mDataUtil.getArea(cid, bean.getContext())) == null) {
			// With no network, or fetched text that is too short or does not parse, this getter
			// returns an empty list rather than null.
			if (App.app.netState) {
				res = mDataUtil.getAreaNet(cid);
				if (res != null && res.length() > 5) {
					list = mDataUtil.getArea(cid, res);
					if (list != null) {
						return list;
					}
				}
			}
			return new ArrayList<AreaBean>();
		}
		if (CacheUtil.checkCacheOutTime(bean.getTime(), 432000000L)) {
			App.addBackRunThread(new Runnable() {
				@Override
				public void run() {
					mDataUtil.getAreaNet(cid);
				}
			});
		}
		return list;
	}

	/**
	 * 根据二级地址获得品牌列表
	 * 
	 * @param cid
	 * @return
	 */
	public ArrayList<BrandBean> getBrand(final int cid) {
		final CacheBean bean = mDataUtil.getBrandCache(cid);
		ArrayList<BrandBean> list = null;
		String res = null;
		if (bean == null || bean.getContext().length() <= 5
				|| (list = mDataUtil.getBrand(bean.getContext())) == null) {
			if (App.app.netState) {
				res = mDataUtil.getBrandNet(cid);
				if (res != null && res.length() > 5) {
					list = mDataUtil.getBrand(res);
					if (list != null) {
						return list;
					}
				}
			}
			// Callers must handle null: getBrand, getMenu, getFendianList and getFendianInfo all
			// return null on a full miss, unlike getArea.
			return null;
		}
		if (CacheUtil.checkCacheOutTime(bean.getTime(), CacheUtil.UPDATE_TIME_BRAND)) {
			App.addBackRunThread(new Runnable() {
				@Override
				public void run() {
					mDataUtil.getBrandNet(cid);
				}
			});
		}
		return list;
	}

	/**
	 * 获得默认品牌
	 * 
	 * @return
	 */
	public ArrayList<BrandBean> getDefaultBrand() {
		ArrayList<BrandBean> list = null;
		String res = null;
		try {
			// Reads the brand list bundled as a compressed raw resource, with no cache or network
			// access; any failure leaves list null, which becomes an empty list below.
			InputStream mInputStream = FileOperationUtil.getInputFromRes(
					App.app, R.raw.brand);
			res = FileOperationUtil.unzipString(mInputStream);
			list = mDataUtil.getBrand(res);
		} catch (Exception e) {

		}
		if (list == null)
			list = new ArrayList<BrandBean>();
		return list;
	}

	/**
	 * 获得缓存里的品牌
	 * 
	 * @return
	 */
	public ArrayList<BrandBean> getCacheBrand(final int cid) {
		final CacheBean bean = mDataUtil.getBrandCache(cid);
		ArrayList<BrandBean> list = null;
		// Cache only: returns null when nothing usable is cached, and never fetches or schedules a
		// refresh.
		if (bean != null && bean.getContext().length() > 5) {
			list = mDataUtil.getBrand(bean.getContext());
		}
		return list;
	}

	/**
	 * 获得菜单类别
	 * 
	 * @param fid
	 * @return
	 */
	public ArrayList<MenuTypeBean> getMenu(final int fid) {
		final CacheBean bean = mDataUtil.getMenuTypeCache(fid);
		ArrayList<MenuTypeBean> list = null;
		String res = null;
		if (bean == null || bean.getContext().length() <= 5
				|| (list = mDataUtil.getMenu(fid, bean.getContext())) == null) {
			if (App.app.netState) {
				res = mDataUtil.getMenuTypeNet(fid);
				if (res != null && res.length() > 5) {
					list = mDataUtil.getMenu(fid, res);
					if (list != null) {
						return list;
					}
				}
			}
			return null;
		}

		if (CacheUtil.checkCacheOutTime(bean.getTime(), CacheUtil.UPDATE_TIME_MENU)) {
			App.addBackRunThread(new Runnable() {
				@Override
				public void run() {
					mDataUtil.getMenuTypeNet(fid);
				}
			});
		}
		return list;
	}

	/**
	 * 获取菜单
	 * 
	 * @return
	 */
	public ArrayList<MenuBean> getMenuNew(int fid) {
		return mDataUtil.getMenuNew(fid);
	}

	/**
	 * 获取周边的分店
	 * 
	 * @param lats
	 * @param lngs
	 * @return
	 */
	public ArrayList<FenBean> getZhouBianList(double lats, double lngs,
			double saveLats, double saveLngs, boolean netOK) {
		return mDataUtil.getFD(lats, lngs, saveLats, saveLngs, netOK);
	}

	/**
	 * 获取缓存上周边的分店
	 */
	public ArrayList<FenBean> getZhouBianCache() {
		return mDataUtil.getZhouBianCache();
	}

	/**
	 * 获取品牌的分店列表
	 * 
	 * @param cid
	 * @param brandid
	 * @return
	 */
	public ArrayList<FenBean> getFendianList(final int cid, final int brandid) {
		final CacheBean bean = mDataUtil.getBrandFenCache(cid, brandid);
		ArrayList<FenBean> list = null;
		String res = null;
		if (bean == null || bean.getContext().length() <= 5
				|| (list = mDataUtil.getFendianList(bean.getContext())) == null) {
			if (App.app.netState) {
				res = mDataUtil.getBrandFDNet(cid, brandid);
				if (res != null && res.length() > 5) {
					list = mDataUtil.getFendianList(res);
					if (list != null) {
						return list;
					}
				}
			}
			return null;
		}

		if (CacheUtil.checkCacheOutTime(bean.getTime(), 259200000L)) {
			App.addBackRunThread(new Runnable() {
				@Override
				public void run() {
					mDataUtil.getBrandFDNet(cid, brandid);
				}
			});
		}
		return list;
	}

	/**
	 * 获取分店详情
	 * 
	 * @return
	 */
	public FenBean getFendianInfo(final int fid) {
		// Reads the entry through CacheUtil rather than GetDataUtil; getFendianNet is overloaded,
		// parsing when given the cached String and fetching when given the int id.
		final CacheBean bean = CacheUtil.getFenBeanCache(fid);
		FenBean fenbean = null;
		String res = null;
		if (bean == null || bean.getContext().length() <= 5
				|| (fenbean = mDataUtil.getFendianNet(bean.getContext())) == null) {
			if (App.app.netState) {
				res = mDataUtil.getFendianNet(fid);
				if (res != null && res.length() > 5) {
					fenbean = mDataUtil.getFendianNet(res);
					if (fenbean != null) {
						return fenbean;
					}
				}
			}
			return null;
		}

		if (CacheUtil.checkCacheOutTime(bean.getTime(), CacheUtil.UPDATE_TIME_FENDIAN)) {
			App.addBackRunThread(new Runnable() {
				@Override
				public void run() {
					mDataUtil.getFendianNet(fid);
				}
			});
		}
		return fenbean;
	}

	/**
	 * 获取城市列表
	 * 
	 * @return
	 */
	public ArrayList<ShengBean> getCity() {
		final CacheBean bean = mDataUtil.getCityCache();
		ArrayList<ShengBean> list = null;
		boolean isOutdate = true;
		// Unlike the other getters, a stale entry (older than 5 days) is refreshed synchronously
		// and without a netState check. The cached list is then replaced by the parsed network
		// result, unless that result is null.
		if (bean != null && bean.getContext().length() > 5) {
			isOutdate = CacheUtil.checkCacheOutTime(bean.getTime(),
					CacheUtil.UPDATE_TIME_CITY);
			list = mDataUtil.getCity(bean.getContext());
			if (isOutdate || list == null) {
				isOutdate = true;
			} else {
				isOutdate = false;
			}
		}
		if (isOutdate) {
			// Reached when there is no usable cache, when the entry is outdated, or when the
			// cached content did not parse.
			String res = mDataUtil.getCityNet();
			ArrayList<ShengBean> netList = mDataUtil.getCity(res);
			if (netList != null) {
				list = netList;
			}
		}
		// Null when there was no usable cache and the network result did not parse.
		return list;
	}
}
