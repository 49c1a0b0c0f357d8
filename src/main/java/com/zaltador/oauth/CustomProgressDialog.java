/*
 * A themed busy dialog whose style, layout, view ids and animation are all found by name through
 * Util.getIdByReflection. createDialog applies the theme and content view. onStart restarts the
 * spinner animation every time the dialog is shown. setContentMsg needs that content view and
 * returns the dialog for chaining.
 */
package com.zaltador.oauth;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.oauth.util.Util;

/**
 * Busy dialog: a turning spinner and a message.
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context ctx, int theme) {
		super(ctx, theme);
	}

	public static CustomProgressDialog createDialog(Context ctx) {
		CustomProgressDialog dialog = new CustomProgressDialog(ctx,
				Util.getIdByReflection(ctx, "style", "Square_CustomProgressDialog"));
		dialog.setContentView(Util.getIdByReflection(ctx, "layout", "square_custom_progress_dialog"));
		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Context ctx = getContext();
		// Runs on each show, so a dialog shown again starts its animation anew.
		ImageView loading = (ImageView) findViewById(Util.getIdByReflection(ctx, "id", "iv_loading_view"));
		loading.startAnimation(AnimationUtils.loadAnimation(ctx, Util.getIdByReflection(ctx, "anim", "square_loading_blue_16")));
	}

	public CustomProgressDialog setContentMsg(String msg) {
		TextView msgView = (TextView) findViewById(Util.getIdByReflection(getContext(), "id", "tv_loading_msg"));
		msgView.setText(msg);
		return this;
	}
}
