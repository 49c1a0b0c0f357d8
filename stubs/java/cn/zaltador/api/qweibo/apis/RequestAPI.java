package cn.zaltador.api.qweibo.apis;

import cn.zaltador.api.qweibo.beans.OAuth;
import cn.zaltador.api.qweibo.beans.QParameter;
import cn.zaltador.api.standin.SnsStandIn;

import java.util.List;

import org.json.JSONObject;

/** Stand-in (not the vendor's code): answers the user/info resource for a signed OAuth. */
public class RequestAPI {

	/**
	 * Builds the reply locally, with ret 0 and SnsStandIn's nick, and accepts only /api/user/info;
	 * no request goes out.
	 */
	public String getResource(String url, List<QParameter> parameters, OAuth oauth) throws Exception {
		if (oauth.getOauth_token() == null)
			throw new Exception("missing oauth_token");
		if (!url.endsWith("/api/user/info"))
			throw new Exception("no such resource: " + url);
		JSONObject data = new JSONObject().put("nick", SnsStandIn.nick("qweibo"));
		return new JSONObject().put("ret", 0).put("data", data).toString();
	}
}
