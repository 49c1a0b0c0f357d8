/*
 * Serializable callback that hands one selected FenBean to its implementer through onSelect.
 */
package cn.com.telrinex.takeout.zlistener;

import cn.com.telrinex.takeout.zbean.FenBean;

import java.io.Serializable;

public interface FenDianSelectListener extends Serializable{
	public void onSelect(FenBean mFenBean);
}
