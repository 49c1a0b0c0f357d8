/*
 * Picks ShengBean entries by matching city names by prefix, either to find the bean for a located
 * city name or to collect the beans for a fixed list of popular cities.
 */
package cn.com.telrinex.takeout.zutil.getdata;

import cn.com.telrinex.takeout.zbean.ShengBean;
import cn.com.telrinex.takeout.zutil.ActivityUtil;

import java.util.ArrayList;

public class CityDataUtil {
	
	
	/**查找定位城市
	 * @param cityName
	 * @param mArrayList
	 */
	public static ShengBean getShengBean(String cityName,ArrayList<ShengBean> mArrayList)
	{
		if(mArrayList!=null)
		{
			for(int i=0;i<mArrayList.size();i++)
			{
				ShengBean mBean = mArrayList.get(i);
				// The incoming name only has to start with the stored name, e.g. "深圳市" matches
				// "深圳"; the first match in list order wins, and a null cityName throws.
				if(cityName.startsWith(mBean.getCityname()))
				{
					ActivityUtil.printLog("定位城市:"+mBean.getCityname());
					return mBean;
				}
			}
		}else {
			return null;
		}
		return null;
	}
	
	public static ArrayList<ShengBean> getHotCity(ArrayList<ShengBean> allCityList)
	{
		ArrayList<ShengBean> list  = new ArrayList<ShengBean>();
		
		if(allCityList!=null)
		{
			 ArrayList<String> hotCityString = new ArrayList<String>();
			 hotCityString.add("北京");
			 hotCityString.add("上海");
			 hotCityString.add("广州");
			 hotCityString.add("深圳");
			 hotCityString.add("天津");
			 hotCityString.add("杭州");
			 hotCityString.add("南京");
			 hotCityString.add("长沙");
			 hotCityString.add("武汉");
			 hotCityString.add("重庆");
			 
			 for(int i=0;i<allCityList.size();i++)
			 {
				 ShengBean bean = allCityList.get(i);
				 
				 for(int j=0;j<hotCityString.size();j++)
				 {
					 if(bean.getCityname().startsWith(hotCityString.get(j)))
					 {
						 list.add(bean);
						 // Removing the matched name means each hot city adds at most one bean,
						 // the first in allCityList; removing is safe because the inner loop
						 // breaks at once, and the result keeps allCityList's order.
						 hotCityString.remove(j);
						 break;
					 }
				 }
			 }
		}
		
		
		return list;
	}
}
