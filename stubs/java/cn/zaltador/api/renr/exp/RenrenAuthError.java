package cn.zaltador.api.renr.exp;

/** Stand-in (not the vendor's code): a failed Renren sign-in. */
public class RenrenAuthError {

	private final String mDescription;

	public RenrenAuthError(String description) {
		mDescription = description;
	}

	public String getErrorDescription() {
		return mDescription;
	}
}
