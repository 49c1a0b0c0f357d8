package cn.com.telrinex.takeout.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zutil.UmengEventUtil;

/**
 * 关于我们界面
 */
public class AboutActivity extends BaseActivity {

    /**
     * UI创建
     */
    @Override
    public void setLayoutID() {
        layoutId = R.layout.takeout_about_aboutactivity;
    }

    /**
     * UI创建后才调用
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 版本
        final TextView ButtonVer = (TextView)findViewById(R.id.takeout_about_ver);
        ButtonVer.setText("版本号: " + comm.curAppVer());

        // 版权声明
        TextView copyRightView = (TextView) findViewById(R.id.textView_copyRight);
        Spanned copyRight = Html.fromHtml("示例软件工作室 版权所有");
        copyRightView.setText(copyRight);


        // Every id here must exist in the layout, or findViewById returns null and
        // setOnClickListener throws; an id with no case in the listener's switch does nothing when
        // tapped.
        int[] ids = { R.id.takeout_about_feedback,R.id.takeout_about_add,
                R.id.takeout_about_mail, R.id.takeout_about_website,
                R.id.takeout_about_weibo};

        for (int i = 0; i < ids.length; ++i) {
            // mClickListener is an instance field set when the object is constructed, so it is
            // already non-null when onCreate runs, even though it is declared below.
            findViewById(ids[i]).setOnClickListener(mClickListener);
        }
    }

    /**
     * 界面按钮监视器
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The network check comes before the switch, so when offline even the feedback entry,
            // which only starts a local activity, shows the toast and returns.
            if (!App.app.netState) {
                comm.showToast("无法连接网络");
                return;
            }

            int viewId = v.getId();
            switch (viewId) {
                case R.id.takeout_about_weibo:
                    comm.openUrl("http://weibo.cn/dpool/ttt/home.php?uid=0000000000&vt=4");
                    UmengEventUtil.umengMore(AboutActivity.this, "官方微博");
                    break;

                // Both email entries pass a one-address array and the same type string; only the
                // address and the label differ.
                case R.id.takeout_about_mail:
                    // 发邮件
                    comm.sendEmail(AboutActivity.this, new String[]{"business@app.example"}, "plain/text");
                    UmengEventUtil.umengMore(AboutActivity.this, "商务邮箱");
                    break;
                case R.id.takeout_about_add:
                    //进入加入我们
                    comm.sendEmail(AboutActivity.this, new String[]{ "jobs@company.example" }, "plain/text");
                    UmengEventUtil.umengMore(AboutActivity.this, "加入我们");
                    break;
                case R.id.takeout_about_website:
                    comm.openUrl("http://www.company.example");// 进入公司网

                    UmengEventUtil.umengMore(AboutActivity.this, "公司网站");
                    break;
                case R.id.takeout_about_feedback:
                    Intent mIntent = new Intent(AboutActivity.this,FeedbackActivity.class);
                    startActivity(mIntent);
                    UmengEventUtil.umengMore(AboutActivity.this, "意见反馈");
                    break;
            }

        }
    };
}
