/*
 * A static list of server addresses. Almost every getter returns the public, mutable field
 * Square_API joined to a fixed path. Because the string is built on each call, assigning a new
 * value to Square_API at runtime changes every later result of those getters. The avatar and image
 * host getters return fixed strings that do not depend on that field. The class holds no other
 * state, and its methods can be called in any order.
 */
package com.zaltador.oauth;

public class UrlConfig {


	
	// 广场公共地址目录
	public static String Square_API = "http://api.transitapp.example/v1/";
	
	/**
	 * 公共用户头像路径
	 * @return
	 */
	public static String getUserFaceURL(){ return "http://avatar.transitapp.example/";}
	/**
	 * 公共图片路径
	 * @return
	 */
	public static String getSquareImgURL(){ return "http://img.transitapp.example/";}
	/**
	 * 注册URL
	 * @return
	 */
	public static String getUserRegURL(){return Square_API+"user/reg";}
	
	/**
	 * 用户编辑接口
	 * @return
	 */
	public static String getEditableURL(){return Square_API+"user/edit";}
	
	/**
	 * 获取用户信息接口
	 * @return
	 */
	public static String getUserInfoURL(){return Square_API+"user/info";}
	
	/**
	 * 用户别名接口
	 * @return
	 */
	public static String getUserNameSuggestURL(){return Square_API+"user/usernamesuggest";}
	
	/**
	 * 获取token接口
	 * @return
	 */
	public static String getAuthorizeURL(){return Square_API+"authorize/getaccesstoken";}
	
	/**
	 * 获取sessionid
	 * @return
	 */
	public static String getSessionIdURL(){return Square_API+"authorize/getsid";}
	
	/**
	 * 判断Sid是否过期接口
	 * @return
	 */
	public static String getCheckSessionIdURL(){return Square_API+"authorize/checksid";}
	
	/**
	 * 提问接口
	 * @return
	 */
	public static String getAskURL(){return Square_API+"ask/ask";}
	
	
	/**
	 * 回答接口
	 * @return
	 */
	public static String getReplyURL(){return Square_API+"ask/reply";}
	
	/**
	 * 忽略问题接口
	 * @return
	 */
	public static String getIgnoreAskURL(){return Square_API+"ask/ignore";}
	
	/**
	 * 判断是否被答谢接口
	 * @return
	 */
	public static String getCheckThanksURL(){return Square_API+"ask/isthank";};
	
	/**
	 * 答谢接口
	 * @return
	 */
	public static String getThanksURL(){return Square_API+"ask/thank";}
	/**
	 * 取消答谢接口
	 * @return
	 */
	public static String getCnacleThanksURL(){return Square_API+"ask/cancelthank";}
	
	/**
	 * 感谢我的人列表接口
	 * @return
	 */
	public static String getThankMeURL(){return Square_API+"ask/thanklist";}
	/**
	 * 全部问题列表接口
	 * @return
	 */
	public static String getFullListURL(){return Square_API+"ask/view/fulllist";}
	
	/**
	 * 最近问题接口
	 * @return
	 */
	public static String getNearbyListURL(){return Square_API+"ask/view/nearbylist";}
	
	/**
	 * 问我的问题接口
	 * @return
	 */
	public static String getAskMeURL(){return Square_API+"ask/view/askme";}
	
	/**
	 * 问我的推荐回答列表接口
	 * @return
	 */
	public static String getAnswerMeURL(){return Square_API+"ask/view/replyme3";}
	
	/**
	 * 问我的列表接口
	 * @return
	 */
	public static String getRelpyMeURL(){return Square_API+"ask/view/replyme4";}
	
	/**
	 * 查看我的回答列表接口
	 * @return
	 */
	public static String getMyAnswerListURL(){return Square_API+"ask/view/myreply";}
	
	/**
	 * 查看我的问题列表接口
	 * @return
	 */
	public static String getMyAskListURL(){return Square_API+"ask/view/myask";}
	
	/**
	 * 获取最新个人消息数接口
	 * @return
	 */
	public static String getNewAskCountURL(){return Square_API+"ask/view/getnewaskcount";}
	
	/**
	 * 查看某个问题的所有回复接口
	 * @return
	 */
	public static String getReplyListURL(){return Square_API+"ask/view/reply";}
	
	/**
	 * 根据TagID获取热点帖子接口
	 * @return
	 */
	public static String getAskListByTagURL(){return Square_API+"ask/view/listbytag";}
	
	/**
	 * 根据用户查找他发过的相关帖子接口
	 * @return
	 */
	public static String getLastestListByUserURL(){return Square_API+"ask/view/listbyuser";}
	
	/**
	 * 新增标签接口
	 * @return
	 */
	public static String getAddNewTagURL(){return Square_API+"tags/addtag";}
	
	/**
	 * 通过TagName返回TagID接口
	 * @return
	 */
	public static String getTagIdURL(){return Square_API+"tags/tagid";}
	
	/**
	 * 通过TaID返回TagName接口
	 * @return
	 */
	public static String getTagNamesURL(){return Square_API+"tags/tagname";}
	
	/**
	 * 获取推荐标签接口
	 * @return
	 */
	public static String getRecommendTagsURL(){return Square_API+"tags/recommendtag";}
	
	/**
	 * 获取热点标签接口
	 * @return
	 */
	public static String getHitTopTagsURL(){return Square_API+"tags/toplist";}
	
	/**
	 * 上传定位信息接口
	 * @return
	 */
	public static String getReflashLocationURL(){return Square_API+"location/refreshmylocation";}
	
	/**
	 * 私信联系人列表接口
	 * @return
	 */
	public static String getPrivateMsgListURL(){return Square_API+"message/list";}
	
	/**
	 * 获取某联系人私信列表接口
	 * @return
	 */
	public static String getPrivateMsgListDetailURL(){return Square_API+"message/listinfo";}
	
	/**
	 * 发送私信接口
	 * @return
	 */
	public static String getSendPrivateMsgURL(){return Square_API+"message/send";}
	
	/**
	 * 获取私信数接口
	 * @return
	 */
	public static String getPrivateMsgCount(){return Square_API+"message/getmessagecount";}
	
	/**
	 * 获取圈子列表接口
	 * @return
	 */
	public static String getGroupListURL(){return Square_API+"group/list";}
	
	/**
	 * 获取圈子相关信息接口
	 * @return
	 */
	public static String getGroupInfoURL(){return Square_API+"group/info";}
	
	/**
	 * 获取和圈子相关的人列表
	 * @return
	 */
	public static String getGroupUserListURL(){return Square_API+"group/listuser";}
	
	/**
	 * 获取圈子下最新活动信息
	 * @return
	 */
	public static String getGroupActiveListURL(){return Square_API+"ask/view/listbygroup";}
	
	/**
	 * 答谢圈子人
	 * @return
	 */
	public static String getThanksGroupURL(){return Square_API+"group/thank";}
	
	/**
	 * 取消答谢圈子人
	 * @return
	 */
	public static String getCnacleThanksGroupURL(){return Square_API+"group/cancelthank";}
	
	/**
	 * 判断是否答谢了圈子人
	 * @return
	 */
	public static String getCheckGroupThanksURL(){return Square_API+"group/isthank";}
}
