/*
 * Carries a profile edit from the setters to the form body that toString() writes.
 */
package com.zaltador.oauth.vo;

/**
 * Profile edit: face (a preset name, "" for an uploaded photo, "no.png" for none), gender (0 female,
 * 1 male), area id and birthday (yyyy-MM-dd). toString() gives the posted form.
 */
public class UserEditInfo {
	private String face;
	private int gender;
	private String areaid;
	private String birthday;

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	@Override
	public String toString() {
		// Values go in unencoded, unlike the registration form; a null field prints as "null" and
		// gender as its digit.
		return "face=" + face + "&gender=" + gender + "&areaid=" + areaid + "&birthday=" + birthday;
	}
}
