/*
 * Handler bound to the main looper that flips its public flag once when a message is queued and
 * again when it is delivered, and can run a Runnable before each delivery.
 */
package cn.com.telrinex.takeout.zutil.time;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 *暂停Handler
 *
 */
public class SleepHandler extends Handler {
    public boolean flag; // 运行状态true
    private Runnable mRunnable;

    public SleepHandler(boolean flag, Context ctx) {
        super(ctx.getMainLooper());
        this.flag = flag;
        mRunnable = null;
    }

    public SleepHandler(Runnable run, Context ctx) {
        super(ctx.getMainLooper());
        this.flag = false;
        mRunnable = run;
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        // sendMessage, sendEmptyMessage and post all reach this method, so each of them flips the
        // flag.
        flag = !flag; // 暂停
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public void dispatchMessage(Message msg) {
        flag = !flag; // 运行
        if (mRunnable != null) {
            mRunnable.run();
        }
        super.dispatchMessage(msg);
    }
}
