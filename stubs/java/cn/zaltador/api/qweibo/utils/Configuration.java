package cn.zaltador.api.qweibo.utils;

/** Stand-in (not the vendor's code): the client IP sent with each call. */
public class Configuration {

	public static String wifiIp = "127.0.0.1";
}
