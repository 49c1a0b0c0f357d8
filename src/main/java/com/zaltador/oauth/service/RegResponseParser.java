/*
 * Maps a registration response into UserRegResult: error_code and error_message must both be
 * present or the result is null, while a missing userid stays null. getListFromJson always returns
 * null.
 */
package com.zaltador.oauth.service;

import com.zaltador.oauth.vo.UserRegResult;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegResponseParser extends JsonParser<UserRegResult> {

	@Override
	public ArrayList<UserRegResult> getListFromJson(String str) {
		return null;
	}

	@Override
	public UserRegResult getObjectFromJson(JSONObject jobj) {
		UserRegResult result = new UserRegResult();
		try {
			result.setErrCode(jobj.getString("error_code"));
			result.setErrMsg(jobj.getString("error_message"));
			result.setUserid(getValueByName(jobj,"userid"));
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

}
