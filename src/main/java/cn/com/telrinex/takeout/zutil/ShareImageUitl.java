/*
 * Offers a three-choice share dialog for a text and an optional image name: copy to the clipboard,
 * send by SMS, or open ShareMainActivity for social networks. The clipboard and SMS paths append
 * the common SHARE_TEXT_URL to the text and run against App.app.comm.mainForm. The social path
 * passes the bare text and uses the caller's Context.
 */
package cn.com.telrinex.takeout.zutil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.share.ShareMainActivity;

import java.io.File;

public class ShareImageUitl {

	public static void share(final String shareText, final String imgpaths,
			final Context mContext) {
		String[] shareMethod = { "复制到手机剪贴板", "通过短信发送", "通过社交网络分享" };
		AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
		adb.setTitle("分享给好友");
		adb.setIcon(android.R.drawable.ic_dialog_info);
		adb.setItems(shareMethod, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					shareClipboard(shareText+App.app.comm.SHARE_TEXT_URL);
					break;
				case 1:
					shareSMS(shareText+App.app.comm.SHARE_TEXT_URL);
					break;
				case 2:
					// Social sharing needs the network, so with no connection only a toast is
					// shown and nothing is started.
					if (!App.app.netState) {
						App.app.comm.showToast("无法连接网络");
						return;
					}
					Intent mIntent = new Intent(mContext,
							ShareMainActivity.class);
					String shareType = "text";
					// The share type becomes imgText only when the named file exists in the camera
					// image folder; imgPath carries the bare name, not the full path.
					if (imgpaths != null && imgpaths.length() > 0) {
						File mFile = new File(ActivityUtil.getCamerImagePath()
								+ "/" + imgpaths);
						if (mFile.exists()) {
							shareType = "imgText";
							mIntent.putExtra("imgPath", imgpaths);
						}
					}
					mIntent.putExtra("shareType", shareType);
					mIntent.putExtra("shareContext", shareText);
					mContext.startActivity(mIntent);
					break;
				default:
					break;
				}
			}
		});
		adb.show();
	}

	private static void shareSMS(String content) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", content);
		intent.setType("vnd.android-dir/mms-sms");
		// If no app handles the SMS intent, startActivity throws and the user gets a toast
		// instead.
		try {
			App.app.comm.mainForm.startActivity(intent);
		} catch (Exception e) {
			App.app.comm.showToast("没有可执行的程序");
		}
	}

	private static void shareClipboard(String content) {
		ClipboardManager clipboard = (ClipboardManager) App.app.comm.mainForm
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(content);
		App.app.comm.showToast("已经复制到剪贴板");
	}

}
