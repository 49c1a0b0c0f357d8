package cn.com.telrinex.takeout.zgps;

/**
 * 定义通知回调
 */
public interface LocationCityListener {

	/**
	 * 定位至市
	 */
	void locaton();

	/**
	 * 错误
	 * 
	 * @param errorFlag
	 *            错误码 NEWWORK 网络没连接 TIMEOUT 超时
	 */
	void error(int errorFlag);
	/**
	 * NEWWORK is sent when there is no network. TIMEOUT covers a timeout, a null location and a
	 * failed address lookup.
	 */
	public final static int NEWWORK = 1;
	public final static int TIMEOUT = 2;
}
