package cn.zaltador.api.qweibo.beans;

/** Stand-in (not the vendor's code): one request parameter. */
public class QParameter {

	private final String mName;
	private final String mValue;

	public QParameter(String name, String value) {
		mName = name;
		mValue = value;
	}
}
