/*
 * Maps a JSON text to one object of a Serializable type: the string method parses a JSONObject and
 * passes it to the subclass's abstract mapping, returning null, with a printed stack trace, when
 * either step throws.
 */
package com.zaltador.oauth.service;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应内容解析
 */
public abstract class JsonParser<T extends Serializable> {

	/**
	 * 解析单个对象
	 * 
	 * @param jobj
	 *            声明为JSONObject的内容
	 * @return 指定类型的对象
	 */
	abstract T getObjectFromJson(JSONObject jobj);

	/**
	 * 解析一组对象
	 * 
	 * @param jsonStr
	 *            包含多个对象的JSON字符串
	 * @return 指定类型对象列表
	 */
	abstract List<T> getListFromJson(String jsonStr);

	/**
	 * 解析单个对象
	 * 
	 * @param jsonStr
	 *            JSON格式的字符串
	 * @return 指定类型的对象，解析失败时为null
	 */
	public T getObjectFromJson(String jsonStr) {
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			return getObjectFromJson(jobj);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected String getValueByName(JSONObject jobj,String name) throws JSONException{
		// An absent key gives null rather than a JSONException; a key that is present still goes
		// through getString.
		if(!jobj.has(name)){
			return null;
		}else{
			return jobj.getString(name); 
		}
	}
	
}
