/*
 * Builds the "more" menu: a share button in the title bar, a grid of three tool entries, and
 * buttons for web links, settings, about and exit. Button clicks go through one listener that
 * dispatches on the view id. Entries that open web content check App.app.netState first, while
 * settings, about and exit do not. Grid clicks look up the tapped ToolItemBean by position and
 * pass its Title to ActivityUtil.runAppTag. A manifest meta-data value decides which of two about
 * buttons is shown.
 */
package cn.com.telrinex.takeout.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.webapp.WebAppActivity;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.JumpActivityUtil;
import cn.com.telrinex.takeout.zutil.ShareImageUitl;
import cn.com.telrinex.takeout.zutil.UmengEventUtil;

import java.util.ArrayList;

/**
 * 更多界面
 */
public class MoreActivity extends BaseActivity {
    /**
     * These titles are also the tags that the grid click handler passes to ActivityUtil.runAppTag,
     * so changing one changes what that call receives.
     */
    public static final String APP_BUS = "8684公交";
    public static final String APP_TRAIN = "8684火车";
    public static final String APP_MTR = "8684地铁";

    /**
     * Filled once in onCreate and shared by the adapter and the item click handler. Grid positions
     * index straight into this list.
     */
    private ArrayList<ToolItemBean> mToolItemList;

    /**
     * UI创建
     */
    @Override
    public void setLayoutID() {
        layoutId = R.layout.takeout_more_layout;
    }

    /**
     * UI创建后才调用
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRightButtonMode("分享", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing passes comm.SHARE_TEXT with null as the second argument, then logs the
                // label.
                ShareImageUitl.share(comm.SHARE_TEXT,null,MoreActivity.this);
                UmengEventUtil.umengMore(MoreActivity.this, "分享给好友");
            }
        }, View.NO_ID);

        // Insertion order is grid order: position 0 is the bus entry, 1 train, 2 metro.
        mToolItemList =  new ArrayList<ToolItemBean>();
        mToolItemList.add(new ToolItemBean(APP_BUS, R.drawable.ads_bus_icon));
        mToolItemList.add(new ToolItemBean(APP_TRAIN, R.drawable.ads_train_icon));
        mToolItemList.add(new ToolItemBean(APP_MTR, R.drawable.ads_metro_icon));

        // 添加部分工具
        GridView mGridView = (GridView)findViewById(R.id.takeout_more_gridView);
        mGridView.setAdapter(new MoreAdapter(mToolItemList, this));
        mGridView.setOnItemClickListener(mItemClickListener);

        // These five ids and the three buttons below all share mClickListener; each id needs a
        // case in its switch to act.
        int[] ids = { R.id.takeout_more_chuxing, R.id.takeout_more_guangchang, R.id.takeout_more_system, R.id.takeout_about_juanzen
                ,R.id.takeout_more_exit};

        for (int i = 0; i < ids.length; ++i) {
            findViewById(ids[i]).setOnClickListener(mClickListener);
        }
        final Button btnJingPing = (Button) findViewById(R.id.takeout_more_jingping);
        final Button btnAbout = (Button) findViewById(R.id.takeout_more_about);
        final Button btnAbout_ = (Button) findViewById(R.id.takeout_more_about_);
        btnJingPing.setOnClickListener(mClickListener);
        btnAbout.setOnClickListener(mClickListener);
        btnAbout_.setOnClickListener(mClickListener);

        String showJingPing = comm.getMetaData("RECOMMEND_KEY");
        // An empty value or "no" hides the recommend button and the first about button and shows
        // the alternate about button. Any other value keeps the visibility set by the layout.
        if (showJingPing.equals("no")||showJingPing.length()==0)
        {
            btnJingPing.setVisibility(android.view.View.GONE);
            btnAbout.setVisibility(android.view.View.GONE);
            btnAbout_.setVisibility(android.view.View.VISIBLE);
        }

    }

    /**
     * 界面按钮监视器
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int viewId = v.getId();
            switch (viewId) {
                // Donation, travel, square and recommend each check the network inside their own
                // case. An offline tap returns with a toast before any page opens or any label is
                // logged.
                case R.id.takeout_about_juanzen:
                    if (!App.app.netState) {
                        comm.showToast("无法连接网络");
                        return;
                    }
                    comm.openUrl("https://me.alipay.com/example"); // 支付宝
                    UmengEventUtil.umengMore(MoreActivity.this, "捐赠我们");
                    break;
                case R.id.takeout_more_chuxing:
                    if (!App.app.netState) {
                        comm.showToast("无法连接网络");
                        return;
                    }
                    comm.openUrl("http://m.app.example"); // 出行网
                    UmengEventUtil.umengMore(MoreActivity.this, "出行");
                    break;

                case R.id.takeout_more_guangchang:
                    if (!App.app.netState) {
                        comm.showToast("无法连接网络");
                        return;
                    }
                    // The only thing telling WebViewActivity which page to show is the "flag"
                    // extra set to "guangchang". No analytics label is logged for this entry.
                    Intent mIntentGuangChang = new Intent(MoreActivity.this, WebViewActivity.class);
                    mIntentGuangChang.putExtra("flag",
                            "guangchang");
                    startActivity(mIntentGuangChang);
                    break;
                case R.id.takeout_more_system:
                    // 进入系统设置
                    JumpActivityUtil.jumpSystemSetting(MoreActivity.this);

                    UmengEventUtil.umengMore(MoreActivity.this, "系统设置");
                    break;
                // Both about ids fall through to one action, so whichever button the meta-data
                // check left visible opens AboutActivity.
                case R.id.takeout_more_about:
                case R.id.takeout_more_about_:
                    // 进入关于我们
                    Intent mIntent = new Intent(MoreActivity.this, AboutActivity.class);
                    startActivity(mIntent);
                    break;
                case R.id.takeout_more_jingping:
                    if (!App.app.netState) {
                        comm.showToast("无法连接网络");
                        return;
                    }
                    Intent mIntentJingPing = new Intent(MoreActivity.this, WebAppActivity.class);
                    startActivity(mIntentJingPing);
                    break;
                case R.id.takeout_more_exit:
                    // 退出软件
                    comm.Bye();
                    break;
            }
        }
    };

    /**
     * 相应工具按钮
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // position comes from the adapter that was built from this same list, so it indexes
            // the tapped bean. For example, position 1 passes APP_TRAIN's text.
            String tag = mToolItemList.get(position).Title;
            ActivityUtil.runAppTag(tag, MoreActivity.this, comm);

        }
    };
}
