/*
 * Serializable holder for one review, with getters and setters and no logic.
 */
package cn.com.telrinex.takeout.pingjia;

import java.io.Serializable;
import java.util.Date;

/**
 * 点评: one review of a branch. The scores are kept as the server sends them, as text.
 */
public class PingJiaBean implements Serializable {

	/**
	 * Kept fixed so the runtime does not compute its own id; changing it makes earlier serialized
	 * copies fail to read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Zero until set.
	 */
	private int id;
	// 用户名
	private String name;
	// 总评分
	private String rating;
	// 内容
	private String text;
	// 提交时间
	private Date time;
	// 速度评分
	private String sudu;
	// 分量评分
	private String fenliang;
	// 味道评分
	private String meiwei;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRating() {
		return rating;
	}

	/**
	 * Scores stay text, so callers parse them before any arithmetic; BaseUtil.reNumber gives 0 for
	 * text with no number.
	 */
	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Date getTime() {
		return time;
	}

	/**
	 * Stores the Date reference itself, so later changes to that Date object change this review's
	 * time too.
	 */
	public void setTime(Date time) {
		this.time = time;
	}

	public String getSudu() {
		return sudu;
	}

	public void setSudu(String sudu) {
		this.sudu = sudu;
	}

	public String getFenliang() {
		return fenliang;
	}

	public void setFenliang(String fenliang) {
		this.fenliang = fenliang;
	}

	public String getMeiwei() {
		return meiwei;
	}

	public void setMeiwei(String meiwei) {
		this.meiwei = meiwei;
	}
}
