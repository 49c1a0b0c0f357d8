package cn.zaltador.api.sina.net;

/** Stand-in (not the vendor's code): a Sina access token and when it runs out. */
public class AccessToken {

	private final String mToken;
	private long mExpiresAt;

	public AccessToken(String token, String secret) {
		mToken = token;
	}

	/** Seconds from now; "0" or none leaves the token already expired. */
	public void setExpiresIn(String expiresIn) {
		mExpiresAt = System.currentTimeMillis() + 1000L * Long.parseLong(expiresIn == null ? "0" : expiresIn);
	}

	public String getToken() {
		return mToken;
	}

	long getExpiresAt() {
		return mExpiresAt;
	}
}
