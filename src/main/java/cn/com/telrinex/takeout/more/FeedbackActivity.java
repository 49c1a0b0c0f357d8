/*
 * Collects a feedback message and contact text and posts them to a server from a background
 * thread. The upload button calls addFeedback, which validates the message, joins it with device
 * details into one pipe-separated string, shows the progress bar and queues the post with
 * App.addBackRunThread. The outcome returns to the main thread through App.app.appMainHandler:
 * success closes the screen, and failure hides the progress bar.
 */
package cn.com.telrinex.takeout.more;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.comm.EditTextEx;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;

public class FeedbackActivity extends BaseActivity{

    Button upload;
    EditTextEx content;
    EditTextEx contcat;

    @Override
    public void setLayoutID() {
        this.layoutId = R.layout.takeout_feedback_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        upload = (Button)findViewById(R.id.uploadButtonEx);
        content = (EditTextEx)findViewById(R.id.content);
        contcat = (EditTextEx)findViewById(R.id.contcat);
        TextView busWebSite = (TextView) findViewById(R.id.busWebSite);

        SpannableStringBuilder busWebSiteStr = new SpannableStringBuilder();
        busWebSiteStr.append(" 您也可以通过以下方式提供您的宝贵意见\n");
        busWebSiteStr.append("【官方网站】");
        String guanweiStr="http://mobile.app.example/waimai";
        busWebSiteStr.append(guanweiStr);
        // The range starts at total length minus the address length, so only the address appended
        // last is styled. For example, a 30-character address in a 50-character buffer gives
        // 20..50.
        busWebSiteStr.setSpan(new UnderlineSpan(),busWebSiteStr.length() - guanweiStr.length(),busWebSiteStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  // 下划线
        busWebSiteStr.setSpan(new ForegroundColorSpan(Color.BLUE), busWebSiteStr.length() - guanweiStr.length(), busWebSiteStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  // 蓝色
        busWebSite.setText(busWebSiteStr);
        busWebSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comm.openUrl("http://mobile.app.example/waimai");    //官网
            }
        });

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFeedback();
            }
        });
    }

    public void addFeedback(){
        // An empty message stops here with a toast, before the progress bar is shown or any thread
        // is queued.
        if(content.getText()==null|| "".equals(content.getText())){
            comm.showToast("请输入您的意见，感谢您对我们的支持");
            return;
        }
        // Apostrophes in the message become a full-width quote. The fields are then joined by "|"
        // as message, contact, app version, OS release, model, followed by fixed tail fields. The
        // string is built here so the background Runnable only reads this final local.
        final String context =  content.getText().replace("'", "‘")+"|"+contcat.getText()+"|"+comm.curAppVer()+"|"+Build.VERSION.RELEASE+"|"+ Build.MODEL +"|外卖"+"|Android" + "|@8684外卖";
        try {
            // The bar is shown before queueing. Only the failure path below hides it, because the
            // success path finishes the activity instead.
            showProgressBar(true);
            App.addBackRunThread(new Runnable() {    //后台提交反馈
                @Override
                public void run() {
                    // Blocking post with three form fields: action "3", the joined text and
                    // comm.getIMEI(). 12000 is the timeout argument.
                    String result = HttpPostGetUitl.sendPost("http://mobile.app.example/getPost.php", new String []{"action","content","imei"}, new String []{"3" , context , comm.getIMEI()}, 12000);
                    // An empty result (the post failed or timed out) hides the progress bar,
                    // tells the user and leaves the screen open.
                    if (result!=null && result.length()>0){
                        ActivityUtil.printLog("反馈返回"+result);
                        // The toast and finish() touch the UI, so they are posted to the
                        // main-thread handler rather than run on this worker thread.
                        App.app.appMainHandler.post(new Runnable() { //回到主线程提示
                            @Override
                            public void run() {
                                comm.showToast("提交成功");
                                finish();
                            }
                        });

                    } else {
                        App.app.appMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgressBar(false);
                                comm.showToast("提交失败，请检查网络");
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {

        }

    }
}
