/*
 * Holds the module's shared constants: storage folder names, endpoint URLs, image sizes and the
 * int codes used as Message.what and activity result values, plus a few mutable static settings.
 * BaseWebViewClient, BaseHandler, BaseActivity and Authorize compare incoming codes against these
 * values, so changing a number here changes which branch those classes take. getErrMsgByCode turns
 * a server error number into a Chinese message for display.
 */
package com.zaltador.oauth;

/**
 * 全局数据
 */
public class App {

	////////////////////////////////////////////////////////////////////////////
	// SYSTEM & DEBUG PARAM
	////////////////////////////////////////////////////////////////////////////
    protected static final boolean DEBUG = false;
    public static final String AppFilePath = "8684Square/";
    public static final String CompFilePath = "telrinex/";
    public static final String EXTRA_NICK = "extra_nick";
    public static final String EXTRA_AREA = "extra_area";
    public static final String NORMAL_ACCOUNT_TYPE = "nomal_account";
    
    public static final String Extra = "extra";
    public static final String EXTRA_META = "metaDataName";

	// default area
    public static final int defaultAreaId = 501;
    /**
     * Display name that goes with defaultAreaId above.
     */
    public static final String defaultAreaName = "广东省-广州市";
    
    /**
     * The body is empty, so every debugLog call, such as those in Authorize and BaseWebViewClient,
     * does nothing whatever DEBUG holds.
     */
    public static void debugLog(String tag, String msg){
    }
    
    /**
     * Not final: starts as null and may be reassigned at run time.
     */
    public static String AuthAPI = null;
	
    public static String LOCAL_AREA = null;
    
	////////////////////////////////////////////////////////////////////////////
	// REST API PARAM
	////////////////////////////////////////////////////////////////////////////
	public static final String ServerRespSucc = "0";  // 服务返回正常
    /**
     * These three are query fragments in doapi= form, unlike the full URLs below;
     * CheckSessionIdURL is the endpoint Authorize posts accesstoken and sid to.
     */
    public static final String AuthUrl = "doapi=authorize/getaccesstoken";
    public static final String NewSessionUrl = "doapi=authorize/getsid";
    public static final String CheckSessionUrl = "doapi=authorize/checksid";
    public static final String FACE_URL = "http://avatar.example/";
    public static final String GET_PASSWORD = "http://passport.example/getpwd.php";
    
    public static final String CheckSessionIdURL = "https://api.example/v1/authorize/checksid";
    /**
     * REG_URL and INFO_URL are not final, so they can be replaced at run time, unlike their
     * neighbours.
     */
    public static String REG_URL = "https://api.example/v1/user/reg";
    public static String INFO_URL = "https://api.example/v1/user/myinfo";
    public static final String Editable_URL = "https://api.example/v1/user/edit";
	
    
	////////////////////////////////////////////////////////////////////////////
	// IMAGE PARAM
	////////////////////////////////////////////////////////////////////////////

    public static final String NoUserFaceFile = "no.jpg";
    public static final String NoUserFacePngFile = "no.png";
    public static final String TempPath = "Temp/";
    public static final String TempFile = "temp.png";
    public static final String UploadPath = "Upload/";
    public static final String SquareImgPath = "SquareImg/";
    public static final String SmallUserFacePath="Small/";
    public static final String BigUserFacePath="Big/";
    public static final String UserFacePath="UserFace/";

    public static final int SmallFaceSize=60;
    public static final int BigFaceSize=166;

    public static final String SmallFaceParam = "-2424";
    public static final String BigFaceParam = "-4848";

    public static final String SquareImgThumbnailParam = "-slt1";
    public static final String SquareImgThumbnailParam2 = "-slt2";

	public static final String UploadFileParamField = "facefile";
	public static final String SqureUploadParamField = "picture"; 
	
	// square photo size
    public static final int SquareImgMaxWidth = 480;
    /**
     * Both sizes keep a 3:4 width-to-height ratio, and the Less pair is exactly half the Max pair:
     * 480x640 versus 240x320.
     */
    public static final int SquareImgMaxHeight = 640;
    public static final int SquareImgLessWidth = 240;
    public static final int SquareImgLessHeight = 320;
    
	////////////////////////////////////////////////////////////////////////////
	// APPLICATION MESSAGE
	////////////////////////////////////////////////////////////////////////////

	// AuthorizeURL BaseWebViewClient
	public static final int WebPageLoadError = 48;
	/**
	 * WebPageLoadOver 40 and WebPageLoadError 48 come from BaseWebViewClient's page-finished and
	 * load-error callbacks; GetAuthFromWebPageSucc 49 carries the session id in obj, while the
	 * Fail value 50 has no obj.
	 */
	public static final int WebPageLoadOver = 40;
	public static final int WebPageLoadStart = 41;
	public static final int GetAuthFromWebPageFail = 50;
	public static final int GetAuthFromWebPageSucc = 49;
	
	// About Request Type
	public static final int NormalRequest = 1; 
	
	// General Message
	public static final int ResultSessionId = 2;
	/**
	 * Used by BaseActivity as an activity result code that makes each activity in the chain
	 * finish; it shares the value 3 with NewReplyExist.
	 */
	public static final int ResultAppExit = 3;
	public static final int NewReplyExist = 3;
	public static final int NetException = 4; // 网络不给力
	/**
	 * Same value as NetException, so BaseHandler shows the network-error toast for it; Authorize
	 * sends it when a POST returns null.
	 */
	public static final int Result_Get_Token_From_third = NetException;
	/**
	 * BaseHandler turns ServerException into a fixed toast without reading msg.obj.
	 */
	public static final int ServerException = 5; //  服务器异常
	public static final int UserError = 6;
	/**
	 * FlushView and NormalRequest both equal 1, and AddNewReplySucc and ResultSessionId both equal
	 * 2; the meaning depends on where the value is read.
	 */
	public static final int FlushView = 1; 
	public static final int RegSucc = 7;
	public static final int AddNewReplySucc = 2;
	

	// Square Message
	public static final int RegFail = 8;
	public static final int LoginSucc = 9;
	public static final int Result_Signup_Succ=10;
	
	// User Message
	public static final int GetUserInfoError = 20;
	public static final int GetUserInfoSucc = 21;
	public static final int FlushViewError = 19;
	/**
	 * AuthorizeError is not among BaseHandler's error codes, so it reaches handleSelfMsg rather
	 * than a toast.
	 */
	public static final int AuthorizeError = 22;
	public static final int FlushViewReady = 23;
	
	// Reply Message
	public static final int GetReplyListErr = 24;
	public static final int GetReplyListSucc = 25;
	public static final int LoginFail =16;
	public static final int SendNewQuestionSucc = 17;
	/**
	 * For this and the other Fail/Err codes listed in BaseHandler.transferErrMsg, a non-null
	 * msg.obj is shown as the toast text; a null obj sends the message to handleSelfMsg instead.
	 */
	public static final int SendNewQuestionFail = 18; // 发送新问题错误 message.obj 错误信息
	public static final int PostReplyFail = 32;
	public static final int PostReplySucc = 33;
	public static final int IgnoreAskFail = 35;
	public static final int IgnoreAskSucc = 36;
	public static final int EditUserInfoSucc = 37;
	public static final int EditUserInfoFail = 38;
	public static final int GetMessageCount = 39;
	
	// Tags 
	public static final int GetTagsErr = 34;
	
	// unknown error
	public static final int UnknownError = 153;
	
	
	/**
	 * Map http errCode to  error message
	 * @param errCode http errCode response server
	 * @return Error Message
	 */
	public static String getErrMsgByCode(int errCode) {
		String msg = null;
		// Covers -1 and every value from 1 to 31, then 34, 47, 53 and 1000; any other value falls
		// to default.
		switch (errCode) {
		case -1:
			msg ="系统异常，详细错误，见描述error_message";
			break;
		
		case 1:
			msg ="该应用无权使用";
			break;
		
		case 2:
			msg ="该用户不存在";
			break;
		
		case 3:
			msg ="密码不正确";
			break;
			
		case 4:
			msg ="无效 accesstoken 可能是过期了";
			break;
		
		case 5:
			msg ="该用户不存在，可能被删除了";
			break;
	
		case 6:
			msg ="账号状态异常，请重新登录！";
			break;
			
		case 7:
			msg ="content过长";
			break;
			
		case 8:
			msg ="to_user_id无效";
			break;
		
		case 9:
			msg ="tags_id输入无效";
			break;
			
		case 10:
			msg ="无效的提问id";
			break;
		
		case 11:
			msg ="用户名已经存在";
			break;
		
		case 12:
			msg ="此邮箱已被注册";
			break;
		
		case 13:
			msg ="无效的地区id";
			break;
		
		case 14:
			msg ="用户名无效";
			break;
		
		case 15:
			msg ="密码无效";
			break;
		
		case 16:
			msg ="邮箱格式错误";
			break;
			
		case 17:
			msg ="请选择性别";
			break;
		
		case 18:
			msg ="对自己感谢无效";
			break;
			
		case 19:
			msg ="无效的provinceid";
			break;
			
		case 20:
			msg ="没找到合适地区代码";
			break;
			    
		case 21:
			msg ="没找到对应的tag";
			break;
			    
		case 22:
			msg ="tag已经存在";
			break;
			    
		case 23:
			msg ="无效的偏移量";
			break;
			    
		case 24:
			msg ="无效的开始id";
			break;
			    
		case 25:
			msg ="无效的关注id";
			break;
			    
		case 26:
			msg ="已经关注过了";
			break;
			    
		case 27:
			msg ="无效的用户id";
			break;
			    
		case 28:
			msg ="一次关注了太多用户";
			break;
		
		case 29:
			msg ="无法删除该问答，无权删除";
			break;
			    
		case 30:
			msg ="没有新记录了";
			break;
			    
		case 31:
			msg ="无效的收件id";
			break;
			
		case 34:
			msg ="无效的出生日期";
			break;
			  
		case 47:
			msg ="相同内容已经发送过了";
			break;
			
		case 53:
			msg ="发表内容中含有敏感词";
			break;
			
		case 1000:
			msg ="太多的tag";
			break;
			
		// Never returns null: for example 32 gives "错误码：32".
		default:
			msg = "错误码：" + errCode;
				
		}
		return msg;
	}

}
