package cn.zaltador.api.qzone.beans;

/** Stand-in (not the vendor's code): a QZone user. */
public class UserInfo {

	private final String nickName;

	public UserInfo(String nickName) {
		this.nickName = nickName;
	}

	public String getNickName() {
		return nickName;
	}
}
