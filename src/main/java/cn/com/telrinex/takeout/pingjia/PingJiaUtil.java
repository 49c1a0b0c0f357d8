/*
 * Sends and fetches user reviews over HTTP and turns the returned JSON into PingJiaBean objects.
 * sendPL and getPL each build a form of parallel key and value arrays, run the request inside a
 * runnable handed to App.addBackRunThread, and report through a SendPJListener. getDataList,
 * exeList, exeBean, replaceData and replaceString form a chain that parses a response body into a
 * list of beans. The two getPf overloads average the speed, taste and portion scores.
 */
package cn.com.telrinex.takeout.pingjia;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.zutil.AccountManager;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评价
 */
public class PingJiaUtil {
	public static final int TYPE_FD = 1;
	public static final int TYPE_MENU = 2;
	public static final String send_url = "http://api.example/waimai_ht/get_post2.php?cmd=comment";
	public static final String get_url = "http://api.example/waimai_ht/get_data.php?cmd=comment";

	public static final int RESERROR = 0;
	public static final int RESOK = 1;

	/**
	 * tid goes out twice, as toid and as businessid, with fromtype fixed at "1"; a blank or
	 * missing session id is sent as the empty string.
	 */
	public static void sendPL(String myname, int tid, String text, int sudu,
			int meiwei, int fenliang, int allrank, int type,
			final SendPJListener mSendPJListener) {
		String temp = AccountManager.getSessionId(App.app);
		if (temp == null || temp.equals(""))
			temp = "";
		final String session = temp;
		App.addBackRunThread(new Runnable() {
			@Override
			public void run() {
				String result = HttpPostGetUitl
						.sendPost(
								send_url,
								new String[] { "username", "content", "score",
										"subtype", "toid", "fromtype",
										"speedscore", "tastescore",
										"weightscore", "sid", "businessid" },
								new String[] { myname, text,
										String.valueOf(allrank), type + "", tid + "", "1",
										sudu + "", meiwei + "", fenliang + "",
										session, String.valueOf(tid) }, 15000);
				// Only a body of exactly "1" after trimming counts as success. The listener is
				// called from inside the background runnable, not posted to appMainHandler as
				// getPL does.
				if (result.trim().equals("1")) {
					mSendPJListener.sendResult(RESOK);
				} else {
					mSendPJListener.sendResult(RESERROR);
				}
			}

		});
	}

	/**
	 * fromtype is fixed at "0" here and count is sent as per. The result is posted to
	 * appMainHandler, and an empty body reaches the listener as the string "0".
	 */
	public static void getPL(final int id, final int type, final int page,
			final int count, final SendPJListener mSendPJListener) {
		App.addBackRunThread(new Runnable() {
			@Override
			public void run() {
				final String result = HttpPostGetUitl.sendPostAuto(
						get_url,
						new String[] { "page", "subtype", "toid", "fromtype",
								"per" },
						new String[] { page + "", type + "", id + "", "0",
								count + "" }, 15000);
				App.app.appMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result.length() == 0) {
							mSendPJListener.sendResult("0");
						} else {
							mSendPJListener.sendResult(result);
						}
					}

				});
			}

		});
	}

	/**
	 * Any missing key or bad value throws, and the exception is caught, so the caller gets null
	 * rather than a partly filled bean.
	 */
	public static PingJiaBean exeBean(JSONObject mJsonObject) {
		PingJiaBean mPingJiaBean = null;
		try {
			mPingJiaBean = new PingJiaBean();
			mPingJiaBean.setId(mJsonObject.getInt("id"));
			mPingJiaBean.setName(replaceString(mJsonObject
					.getString("username")));
			mPingJiaBean.setRating(mJsonObject.getString("score"));
			mPingJiaBean
					.setText(replaceString(mJsonObject.getString("content")));
			mPingJiaBean.setTime(replaceData(mJsonObject.getString("subtime")));
			mPingJiaBean.setSudu(mJsonObject.getString("speedscore"));
			mPingJiaBean.setFenliang(mJsonObject.getString("weightscore"));
			mPingJiaBean.setMeiwei(mJsonObject.getString("tastescore"));
		} catch (Exception e) {
			mPingJiaBean = null;
		}
		return mPingJiaBean;
	}

	/**
	 * A passed-in list is cleared and reused. If parsing fails part way, null is returned while
	 * the caller's list keeps the items added so far. An element that exeBean cannot parse is
	 * stored as null, not skipped.
	 */
	public static ArrayList<PingJiaBean> exeList(JSONArray mJsonArray,
			ArrayList<PingJiaBean> list) {
		ArrayList<PingJiaBean> result = null;
		try {
			if (list == null) {
				list = new ArrayList<PingJiaBean>();
			} else {
				list.clear();
			}
			for (int i = 0; i < mJsonArray.length(); i++) {
				list.add(exeBean(mJsonArray.getJSONObject(i)));
			}
			result = list;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Appends three zeros to turn seconds into milliseconds, so "1500000000" becomes
	 * 1500000000000. Non-numeric text throws NumberFormatException.
	 */
	public static Date replaceData(String timestamp) {
		return new Date(Long.parseLong(timestamp + "000"));
	}

	public static String replaceString(String text) {
		String result = null;
		// Encodes with the platform default charset and decodes as UTF-8, so the text is unchanged
		// when the default is already UTF-8.
		byte[] bytes = text.getBytes();
		try {
			result = new String(bytes, "utf-8");
		} catch (UnsupportedEncodingException e) {
			result = text;
		}
		return result;
	}

	/**
	 * 获得评价平均分数
	 * 
	 * @param mPingJiaBean
	 * @return
	 */
	public static String getPf(PingJiaBean mPingJiaBean) {
		int meiweiInt = Integer.parseInt(mPingJiaBean.getMeiwei());
		int fenliangInt = Integer.parseInt(mPingJiaBean.getFenliang());
		int suduInt = Integer.parseInt(mPingJiaBean.getSudu());
		// Integer division truncates: scores 5, 4 and 4 give 13 / 3 = 4. A non-numeric score
		// throws NumberFormatException.
		int pingfen = (meiweiInt + fenliangInt + suduInt) / 3;
		return (pingfen + "");
	}

	/**
	 * 获得评价平均分数
	 * 
	 * @param meiweiInt
	 * @param fenliangInt
	 * @param suduInt
	 * @return
	 */
	public static String getPf(float meiweiInt, float fenliangInt,
			float suduInt) {
		// Keeps the fraction: 5, 4 and 4 give "4.3333335".
		float pingfen = (meiweiInt + fenliangInt + suduInt) / 3;
		return (pingfen + "");
	}

	/**
	 * setData must run before run(). Otherwise getPL receives zeros and a null listener.
	 */
	public static class MyRunnble implements Runnable {

		private int id;
		private int count;
		private int page;
		private int type;
		private SendPJListener mListener;

		public void setData(int id, int page, int type, int count,
				SendPJListener mListener) {
			this.id = id;
			this.page = page;
			this.type = type;
			this.count = count;
			this.mListener = mListener;
		}

		@Override
		public void run() {
			getPL(id, type, page, count, mListener);
		}

	}

	/**
	 * Expects an object holding a "list" array. Any parse failure yields null.
	 */
	public static ArrayList<PingJiaBean> getDataList(String json,
			ArrayList<PingJiaBean> list) {
		ArrayList<PingJiaBean> mJsonList = null;
		try {
			JSONObject mJsonObject = new JSONObject(json);
			JSONArray mJsonArray = mJsonObject.getJSONArray("list");
			mJsonList = exeList(mJsonArray, list);
		} catch (Exception e) {
		}
		return mJsonList;
	}
}
