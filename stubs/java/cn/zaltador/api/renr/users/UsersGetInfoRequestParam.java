package cn.zaltador.api.renr.users;

/** Stand-in (not the vendor's code): which users to read; null for the signed-in one. */
public class UsersGetInfoRequestParam {

	/**
	 * The uids are ignored here; getUsersInfo always answers the signed-in user, unlike the Renren
	 * SDK, which asks for the given ids.
	 */
	public UsersGetInfoRequestParam(String[] uids) {
	}
}
