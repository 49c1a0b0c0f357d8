/*
 * Static helpers for the sharing code: look up a resource by name through the app's generated R
 * classes, and measure post text. countContentLength first cleans the text with filterHtml, which
 * strips tags and then decodes decimal character entities through UnicodeToGBK.
 */
package cn.zaltador.api.common;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * @about:通用工具类,实现多平台都通用的功能
 */

public class Util
{

	private final static String TAG = Util.class.getSimpleName();
	private final static boolean DEBUG = false;
	/**
	 * @about 通过反射取得R.java定义得资源Id
	 */
	public static int getIdByReflection(Context context, String className, String resName) {
		int mResId = 0;
		try {
			// Nested R classes use '$', so ("string", "title") reads field title of
			// <package>.R$string; on any failure the result stays 0 and a toast is shown.
			Class<?> cls = Class.forName(context.getPackageName() + ".R$" + className);
			Field field = cls.getField(resName);
			// R fields are static, so the object passed to getInt is ignored.
			mResId = field.getInt(resName);
		}
		catch (Exception e) {
			Log.e("ZaltaDorShare Error", e.getMessage());

			Toast toast = Toast.makeText(context, "resource not found, "
					+ e.getMessage(), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 150);
			toast.show();
		}
		return mResId;
	}
	/**
	 * @about 取得String Value
	 */
	public static String getResourceString(Context context, String resName) {
		String value;
		try {
			// A 0 id from a failed lookup makes getString throw, so the caller gets the error text
			// below instead of an exception.
			value = context.getResources().getString(
					getIdByReflection(context, "string", resName));
		}
		catch (Exception e) {
			e.printStackTrace();
			value = "resource not found, " + e.getMessage();
		}
		return value;
	}
	/**
	 * @about:用于计算string的长度,将poi的url，显示为10byte的长度
	 * @param content
	 * @return
	 */
	public static int  countContentLength(String content){
	  int total=0;
	  String contentWithoutHtml = filterHtml(content);	 
	  String  regx="http://";	  
	  int index =  regx.length();
	  int pos=contentWithoutHtml.indexOf(regx,0);
	  if(pos!=-1){
	  while(pos!=-1){
		 
	      total+=pos;
	      int i=pos+index;
	      if(i==contentWithoutHtml.length()){
	    	  contentWithoutHtml=contentWithoutHtml.substring(pos);
	    	  break;
	      }
	      char c= contentWithoutHtml.charAt(i);
			while((c<='Z'&&c>='A')||((c<='z'&&c>='a'))||((c<='9'&&c>='0'))||
					(c=='_')||(c=='.')||(c=='?')||(c=='/')||(c=='%')||(c=='&')||(c==':')||(c=='=')||(c=='-')){
				i++;	
				if(i<contentWithoutHtml.length()){
					c=contentWithoutHtml.charAt(i);
				}
				else{
					i--;
					total-=1;
					break;
				}
			}       	
	      
	      total+=10;
	      contentWithoutHtml=contentWithoutHtml.substring(i);
	      pos=contentWithoutHtml.indexOf(regx,0);
	  }
	  total+=contentWithoutHtml.length();
	
	  }
	  else{
		  total=contentWithoutHtml.length();
	  }
	  return total;	  
	}
	
	/**
	 * Tags whose name starts with br or img right after '<' are kept, so "<b>hi</b><br/>" becomes
	 * "hi<br/>".
	 */
	public static String filterHtml(String htmlStr) { 	 
        //过滤html标签
        String noHtmlStr = htmlStr.replaceAll("<(?!br|img)[^>]+>", "").trim();   
        //过滤&#XXXXX；  
        noHtmlStr=UnicodeToGBK(noHtmlStr);
         // 去掉空格等 
        return noHtmlStr.trim();
    }  

	public static String UnicodeToGBK(String str)
	{
		 // Only a ';' that ends a decimal entity is consumed. "x&#65;y" becomes "xAy"; "a;b" and
		 // "&#x41;" stay as they are.
		 String[] ss = str.split(";", -1);  
	        str = "";  
	        for (int i = 0; i < ss.length; i++) {  
	            int pos = ss[i].indexOf("&#");  
	            String outstr = ss[i];  
	            // Decodes only when all text after the first "&#" is 1 to 9 digits; the last
	            // segment needs no ';' ("x&#65" gives "xA"), and the char cast keeps the low 16
	            // bits, so 65601 gives 'A'.
	            if (pos > -1 && outstr.substring(pos + 2).matches("\\d{1,9}")) {  
	                if (pos > 0) {  
	                    String iso8859 = outstr.substring(0, pos);  
	                    str += iso8859;  
	                    outstr = outstr.substring(pos);  
	                }  
	                int code = Integer.parseInt(outstr.replace("&#", ""));  
	                char tochar = (char) code;  
	                str += tochar;  
	            } else {  
	                str += ss[i] + (i < ss.length - 1 ? ";" : "");  
	            }  
	        }  
	        return str;  
	}
}
