/*
 * Plays queued banner messages in one shared view, one after another. Adding to an empty list
 * starts a BannerPlayer thread that shows each entry for ten seconds, posting the view work to
 * comm.mainForm.handler. The shared flag ends the loop, and the view's tag records whether the
 * banner is shown or hidden. The cancel button clears everything and drops the singleton.
 */
package cn.com.telrinex.takeout.notice.banner;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.com.telrinex.takeout.comm.Common;
import cn.com.telrinex.takeout.main.R;

import java.util.ArrayList;

public class BannerManager {
	public static BannerManager instance;
	private View banner;
	private BannerPlayer bannerPlayer;
	private Common comm;
	private final int PLAY_TIME = 10000;
	private ArrayList<BannerBean> bannerList = new ArrayList<BannerBean>();
	public boolean flag = true;
	private Context context;
	public static final String BANNER_SHOW = "show";
	public static final String BANNER_HIDE = "hide";
	public static final String TYPE_AD = "ad";
	public static final String TYPE_UPDATE = "update";

	private BannerManager(View banner, Context context, Common comm) {
		this.banner = banner;
		this.context = context;
		this.comm = comm;
	}

	/**
	 * The arguments are used only when no instance exists; later calls return the existing manager
	 * with its original view.
	 */
	public static BannerManager getInstance(View banner, Context context,
			Common comm) {
		if (instance == null) {
			instance = new BannerManager(banner, context, comm);
		}
		return instance;
	}

	public synchronized void addBanner(BannerBean bannerBean) {
		// A new player starts only when the list is empty: the first add starts it, and a second
		// add just appends.
		if (bannerList.size() == 0) {
			flag = true;
			bannerPlayer = new BannerPlayer();
			bannerPlayer.start();
		}
		bannerList.add(bannerBean);
	}

	public synchronized void removeBanner(BannerBean bannerBean) {
		bannerList.remove(bannerBean);
		// Emptying the list clears flag, so the player leaves its loop after its current sleep and
		// pass.
		if (bannerList.size() == 0) {
			flag = false;
			banner.setTag(BANNER_HIDE);
		}
	}

	private class BannerPlayer extends Thread {

		@Override
		public void run() {
			try {
				while (flag) {
					for (int i = 0; i < bannerList.size(); i++) {
						// The list can shrink between passes when banners are removed, so the
						// index is checked again before reading.
						if (i < bannerList.size()) {
							BannerBean bean = bannerList.get(i);
							handleBanner(bean);
							Thread.sleep(PLAY_TIME);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private void handleBanner(BannerBean bean) {
		comm.mainForm.handler.post(new Runnable() {
			@Override
			public void run() {
				banner.setTag(BANNER_SHOW);
				banner.findViewById(R.id.takeout_hot_label_cancel)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Clearing instance makes the next getInstance build a fresh
								// manager.
								flag = false;
								bannerList.clear();
								instance = null;
								banner.setTag(BANNER_HIDE);
								Animation myAnimationOut = AnimationUtils
										.loadAnimation(context,
												R.anim.push_right_out2);
								banner.startAnimation(myAnimationOut);
								banner.setVisibility(View.GONE);
							}
						});
				TextView content = (TextView) banner
						.findViewById(R.id.takeout_hot_label_text);
				content.setText(bean.getContent());
				content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only ad banners open their URL; any tap removes the tapped banner and
						// hides the view.
						if (TYPE_AD.equals(bean.getType())) {
							comm.openUrl(bean.getUrl());
						}
						removeBanner(bean);
						Animation myAnimationOut = AnimationUtils.loadAnimation(context,
								R.anim.push_right_out2);
						banner.startAnimation(myAnimationOut);
						banner.setVisibility(View.GONE);
					}
				});
			}
		});
	}
}
