package cn.zaltador.api.renr.users;

import java.util.List;

/** Stand-in (not the vendor's code): the users read. */
public class UsersGetInfoResponseBean {

	private final List<UserInfo> users;

	public UsersGetInfoResponseBean(List<UserInfo> users) {
		this.users = users;
	}

	public List<UserInfo> getUsersInfo() {
		return users;
	}
}
