/*
 * Keeps a fixed JSON text of brands as a single constant, with no methods or state. Its top-level
 * object holds one array under brandlist, matching the field of BrandBeans, and each element uses
 * the field names of BrandBean.
 */
package cn.com.telrinex.takeout.zcomm;

public class TakeoutData {
	/**
	 * Seven brand objects, ids 4, 6, 7, 8, 9, 13 and 19. Every value is a quoted string, ids
	 * included, so a reader filling BrandBean's int id has to turn the text into a number; Gson
	 * does this for int fields. Logo values are relative paths, not full addresses. Hours are kept
	 * as text of the form start-end and are never parsed here. The last object has no buslink key,
	 * so after mapping that field stays null.
	 */
	public static final String BRAND_DATA = "{\"brandlist\":["
			+"{\"id\":\"4\",\"busname\":\"真功夫\",\"busremark\":\"真功夫是全国知名的中式快餐品牌，分布全国各地，主打健康、美味、营养的原盅蒸汤、蒸饭。\","
			+"\"busoprice\":\"3.5\",\"buscondition\":\"20\",\"busprice\":\"22\",\"buslogo\":\"photo/brand/1335333690.jpg\","
			+"\"buslink\":\"http://www.4006009900.com/\",\"bustime\":\"10:00-22:00\"},{\"id\":\"6\","
			+"\"busname\":\"必胜客\",\"busremark\":\"必胜客，著名西式餐饮品牌，隶属于世界上最大的餐厅集团系统百胜全球餐饮集"
			+"团。“必胜客欢乐餐厅”以“欢乐、休闲、时尚、情趣、品位”为主题，为您提供西式全餐美味。\",\"busoprice\":\"8\","
			+"\"buscondition\":\"0\",\"busprice\":\"63\",\"buslogo\":\"photo/brand/1335333645.jpg\","
			+"\"buslink\":\"http://www.4008123123.com/\",\"bustime\":\"10:00-22:00\"},"
			+"{\"id\":\"7\",\"busname\":\"棒约翰\",\"busremark\":\"棒约翰坚持选用手拍传统饼底、全天然比萨酱、经典芝士、高品质的"
			+"肉类和蔬菜，用更好的馅料做出更好的比萨，一直是棒约翰给顾客做出的承诺。棒约翰目前在全国门店数已达160多家，其中华东地"
			+"区130多家。\",\"busoprice\":\"6\",\"buscondition\":\"0\",\"busprice\":\"58\","
			+"\"buslogo\":\"photo/brand/1335333622.jpg\",\"buslink\":\"http://www.papajohnschina.com/\","
			+"\"bustime\":\"10:00-22:00\"},"
			+"{\"id\":\"8\",\"busname\":\"肯德基\",\"busremark\":\"肯德基，通常简称为KFC，是来自美国的著名连锁快餐厅，由"
			+"哈兰·山德士上校于1952年创建，主要出售炸鸡、汉堡、薯条、汽水等西式快餐食品。\",\"busoprice\":\"8\","
			+"\"buscondition\":\"0\",\"busprice\":\"25\",\"buslogo\":\"photo/brand/1335333601.jpg\","
			+"\"buslink\":\"http://www.4008823823.com.cn/kfc/index.htm\",\"bustime\":\"10:00-22:00\"},"
			+"{\"id\":\"9\",\"busname\":\"麦当劳\",\"busremark\":\"McDonald's Plaza麦当劳餐厅（McDonald's Corporation）"
			+"是大型的连锁快餐集团，在世界上大约拥有三万间分店，主要售卖汉堡包、薯条、炸鸡、汽水、冰品、沙拉、水果。"
			+"麦当劳餐厅遍布在全世界六大洲百余个国家。\",\"busoprice\":\"7\",\"buscondition\":\"0\","
			+"\"busprice\":\"25\",\"buslogo\":\"photo/brand/1335333570.jpg\","
			+"\"buslink\":\"https: //www.4008-517-517.cn\",\"bustime\":\"0: 00-0: 00\"},"
			+"{\"id\":\"13\",\"busname\":\"永和大王\",\"busremark\":\"永和大王是全国连锁快餐企业，所经营的品均是符合中国人的口味的豆浆、"
			+"油条以及中式小点心。\",\"busoprice\":\"3\",\"buscondition\":\"20\",\"busprice\":\"20\","
			+"\"buslogo\":\"photo/brand/1335333296.jpg\",\"buslink\":\"\",\"bustime\":\"7: 00-21: 00\"},"
			+"{\"id\":\"19\",\"busname\":\"吉野家\",\"busremark\":\"吉野家是一家享有百年历史的著名日本牛肉饭专门店，名字来源于地名，"
			+"日本的吉野山地区的牛肉饭最为著名，传说是12世纪时候日本名将源义经的爱妾静在掩护义经避难之时，在吉野山把制作牛肉饭的技巧教给了当地居民，"
			+"于是牛肉饭成为当地的特产美味，也是吉野家的招牌出品。\",\"busoprice\":\"7\",\"buscondition\":\"0\",\"busprice\":\"25\","
			+"\"buslogo\":\"photo/brand/1345181849.jpg\",\"bustime\":\"10: 00-19: 00\"}]}";
	
}
