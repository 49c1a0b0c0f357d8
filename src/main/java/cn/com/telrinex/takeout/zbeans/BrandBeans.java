/*
 * Wraps the brand list under the field brandlist and doubles as a Gson instance creator for brand
 * lists.
 */
package cn.com.telrinex.takeout.zbeans;

import cn.com.telrinex.takeout.zbean.BrandBean;

import com.google.gson.InstanceCreator;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class BrandBeans implements InstanceCreator<ArrayList<BrandBean>>,Serializable{

	private static final long serialVersionUID = 1L;

	private ArrayList<BrandBean> brandlist;

	/**
	 * Ignores the requested type and hands back a new empty list on every call.
	 */
	@Override
	public ArrayList<BrandBean> createInstance(Type type) {
		return new ArrayList<BrandBean>();
	}

	public ArrayList<BrandBean> getBrandlist() {
		return brandlist;
	}

	public void setBrandlist(ArrayList<BrandBean> brandlist) {
		this.brandlist = brandlist;
	}	
	
}
