package cn.zaltador.api.qweibo.utils;

/** Stand-in (not the vendor's code). */
public class Utils {

	/** An IPv4 address as Android's WifiInfo gives it (lowest byte first), dotted. */
	public static String intToIp(int ip) {
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
	}
}
