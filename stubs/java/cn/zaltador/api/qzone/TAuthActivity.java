package cn.zaltador.api.qzone;

import android.app.Activity;
import android.os.Bundle;

import cn.zaltador.api.qweibo.QWeiboManager;
import cn.zaltador.api.sina.SinaManager;
import cn.zaltador.api.sns.CBSnsService;
import cn.zaltador.api.standin.SnsStandIn;

/**
 * Stand-in (not a vendor's code) for the networks' sign-in page: it answers from SnsStandIn.
 * 登录页。SinaManager、QWeiboManager 和 QZoneManager 不带参数启动它，平台取自 CBSnsService.to；
 * 登录结果交给该平台管理类的 authComplete，拿不到结果时交给 authFail，然后关闭。
 */
public class TAuthActivity extends Activity {

	private static final String FAIL = "授权失败";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle values;
		switch (CBSnsService.to) {
			case SINA:
				values = SnsStandIn.signIn(this, "sina");
				if (values == null)
					SinaManager.getSigningIn().authFail(FAIL);
				else
					SinaManager.getSigningIn().authComplete(values);
				break;
			case QWEIBO:
				values = SnsStandIn.signIn(this, "qweibo");
				if (values == null)
					QWeiboManager.getSigningIn().authFail(FAIL);
				else
					QWeiboManager.getSigningIn().authComplete(values);
				break;
			case QZONE:
			case QZONE_ALBUM:
				values = SnsStandIn.signIn(this, "qzone");
				if (values == null)
					QZoneManager.getSigningIn().authFail(FAIL);
				else
					QZoneManager.getSigningIn().authComplete(values);
				break;
			default:
				break;
		}
		finish();
	}
}
