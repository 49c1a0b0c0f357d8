package cn.zaltador.api.renr.view;

import android.os.Bundle;

import cn.zaltador.api.renr.exp.RenrenAuthError;

/** Stand-in (not the vendor's code): the outcome of a Renren sign-in. */
public interface RenrenAuthListener {

	void onComplete(Bundle values);

	void onRenrenAuthError(RenrenAuthError error);

	void onCancelLogin();

	void onCancelAuth(Bundle values);
}
