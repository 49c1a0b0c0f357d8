/*
 * Mutable bean: setters fill the fields, then exeMultipartEntity writes them as one JSON text part
 * of a multipart request. city and other1 to other5 have setters only, so they leave this class
 * only through that JSON.
 */
package cn.com.telrinex.takeout.zbean;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * 收藏的分店。id 是分店id，serverID 是收藏服务端的记录id，time 格式 yyyyMMddHHmmss。
 */
public class HistoryBean {

	private int id;
	private String city;
	private String name;
	private String other;
	private String other1;
	private String other2;
	private String other3;
	private String other4;
	private String other5;
	private String time;
	private int serverID;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public void setOther1(String other1) {
		this.other1 = other1;
	}

	public void setOther2(String other2) {
		this.other2 = other2;
	}

	public void setOther3(String other3) {
		this.other3 = other3;
	}

	public void setOther4(String other4) {
		this.other4 = other4;
	}

	public void setOther5(String other5) {
		this.other5 = other5;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getServerID() {
		return serverID;
	}

	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

	/**
	 * 把收藏数据作为 JSON 放入 favdata，键与 fav/myfav 读回时相同。
	 */
	public MultipartEntity exeMultipartEntity(MultipartEntity entity) {
		// If building the JSON or the part throws, the exception is ignored and the entity comes
		// back without a favdata part.
		try {
			JSONObject json = new JSONObject();
			// serverID is not written; id goes in as a number and every string field as text.
			json.put("id", id);
			json.put("city", str(city));
			json.put("name", str(name));
			json.put("other", str(other));
			json.put("other1", str(other1));
			json.put("other2", str(other2));
			json.put("other3", str(other3));
			json.put("other4", str(other4));
			json.put("other5", str(other5));
			json.put("time", str(time));
			entity.addPart("favdata", new StringBody(json.toString(), Charset.forName("UTF-8")));
		} catch (Exception e) {
		}
		return entity;
	}

	/**
	 * Null fields become empty strings so every key is present; JSONObject.put with a null value
	 * would drop the key.
	 */
	private static String str(String s) {
		return s == null ? "" : s;
	}
}
