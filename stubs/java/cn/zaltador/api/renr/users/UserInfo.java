package cn.zaltador.api.renr.users;

/** Stand-in (not the vendor's code): a Renren user. */
public class UserInfo {

	private final String name;

	public UserInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
