package cn.zaltador.api.qweibo.beans;

/** Stand-in (not the vendor's code): the OAuth 1.0 credentials of a Tencent weibo account. */
public class OAuth {

	private String oauth_token;
	private String oauth_token_secret;
	private String oauth_verifier;
	private String oauth_consumer_key;
	private int status;

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}

	public String getOauth_verifier() {
		return oauth_verifier;
	}

	public void setOauth_verifier(String oauth_verifier) {
		this.oauth_verifier = oauth_verifier;
	}

	public String getOauth_consumer_key() {
		return oauth_consumer_key;
	}

	public void setOauth_consumer_key(String oauth_consumer_key) {
		this.oauth_consumer_key = oauth_consumer_key;
	}

	/** 2 when the token exchange failed. */
	public int getStatus() {
		return status;
	}
}
