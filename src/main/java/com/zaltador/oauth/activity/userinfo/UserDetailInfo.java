/*
 * Holds one user's profile as plain strings, including the counts and the score, and is
 * Java-serializable so UserInfoUtil can cache it on disk. Several accessors differ from the field
 * they use, such as getUid for id, getIntroduce for intro, getThanked for thank and getFaceUrl for
 * face.
 */
package com.zaltador.oauth.activity.userinfo;

import java.io.Serializable;

public class UserDetailInfo implements Serializable {
	/**
	 * This is fixed so cached files stay readable after compatible class changes. Changing it
	 * makes earlier files fail to load, and getUserInfoObject then returns null.
	 */
	private static final long serialVersionUID = -3240429107812983006L;
	/**
	 * Field names are what serialization stores, so renaming one drops its value when an older
	 * cached file is read.
	 */
	private String id;
	private String username;
	/**
	 * UserInfoActivity compares this with "0": 0 picks the girl icon and any other value picks the
	 * boy icon.
	 */
	private String gender;
	private String province;
	private String city;
	private String areaid;
	private String intro;
	private String followers;
	private String follows;
	private String thanks;
	private String thank;
	private String face;
	private String askcount;
	private String replycount;
	private String score;
	
	public String getUid() {
		return id;
	}
	public void setUid(String uid) {
		this.id = uid;
	}
	public String getUserName() {
		return username;
	}
	public void setUserName(String userName) {
		this.username = userName;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getIntroduce() {
		return intro;
	}
	public void setIntroduce(String introduce) {
		this.intro = introduce;
	}
	public String getFollowers() {
		return followers;
	}
	public void setFollowers(String followers) {
		this.followers = followers;
	}
	public String getFollows() {
		return follows;
	}
	public void setFollows(String follows) {
		this.follows = follows;
	}
	public String getThanks() {
		return thanks;
	}
	public void setThanks(String thanks) {
		this.thanks = thanks;
	}
	public String getThanked() {
		return thank;
	}
	public void setThanked(String thanked) {
		this.thank = thanked;
	}
	public String getAreaid() {
		return areaid;
	}
	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}
	public String getFaceUrl() {
		return face;
	}
	public void setFaceUrl(String faceUrl) {
		this.face = faceUrl;
	}
	public String getAskCount() {
		return askcount;
	}
	public void setAskCount(String askCount) {
		this.askcount = askCount;
	}
	public String getReplyCount() {
		return replycount;
	}
	public void setReplyCount(String replyCount) {
		this.replycount = replyCount;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
}
