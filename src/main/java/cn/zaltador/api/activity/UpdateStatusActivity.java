/*
 * Lets the user edit and send a share to whichever target CBSnsService.to selects (SINA, QWEIBO,
 * QZONE, QZONE_ALBUM, RENR or RENR_ALBUM). onCreate gets one manager per target, each wired to
 * mShareListener, then setupViews binds views by resource name and prefills the editor and share
 * fields from target-specific intent extras. A TextWatcher keeps a remaining-character counter
 * against a per-target limit, and the send button checks that limit before calling the matching
 * manager's share method. Results from manager callbacks and nickname lookups on other threads are
 * turned into Message codes on the handler, which refreshes the account label, dismisses the
 * progress dialog or finishes the activity.
 */
package cn.zaltador.api.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaltador.api.common.Util;
import cn.zaltador.api.exp.CBSnsException;
import cn.zaltador.api.exp.UnbindException;
import cn.zaltador.api.qweibo.QWeiboManager;
import cn.zaltador.api.qzone.QZoneManager;
import cn.zaltador.api.qzone.beans.UserInfo;
import cn.zaltador.api.qzone.http.Callback;
import cn.zaltador.api.renr.RenrManager;
import cn.zaltador.api.sina.SinaManager;
import cn.zaltador.api.sns.CBSnsService;

public class UpdateStatusActivity extends Activity {

    private static final String TAG = UpdateStatusActivity.class.getSimpleName();

    private static final boolean DEBUG = true;

    private EditText eText = null;

    private TextView tvNikeName;

    private TextView tvWordCount;

    private TextView tvTitle;

    private GridView gridViev;

    private Button btnSend;

    private Button btnTopic;

    private Button btnFrom;

    private CheckBox cbFollow;
    /**
     * Each str* field is a resource name, not an id; setupViews and onCreate pass it with "id" or
     * "layout" to Util.getIdByReflection to look up the numeric id at runtime, so renaming one
     * requires the matching resource name in the layout.
     */
    private String strSend = "btnSend";

    private String strTopic = "btnTopic";

    private String strFrom = "btnFrom";

    private String strEditText = "edit";

    private String strWordCount = "wordCount";

    private String strNikeName = "nickName";

    private String strTitle = "title";

    private String strGridView = "gridView";

    private String strContentView = "zaltador_share_update";

    private String strFollow = "cbFollow";

    /**
     * Passed unchanged as the first argument of share2RenR when sending to the RENR target.
     */
    private static final String TYPE = "6";

    /**
     * Message codes for handler: the two ACQUIRE_NICK codes come from setNickName's background
     * threads or callback, and the AUTH, UPDATE codes come from mShareListener.
     */
    private static final int ACQUIRE_NICK_SUCCESS = 0;

    private static final int ACQUIRE_NICK_FAIL = 1;

    private static final int AUTH_SUCCESS = 2;

    private static final int UPDATE_FAIL = 3;

    private static final int UPDATE_SUCCESS = 4;

    private ProgressDialog mProgressDialog;

    /**
     * Remaining characters, mWordsLimit minus the counted length; it goes negative once the text
     * is over the limit, and the counter shows that negative value.
     */
    private int mCurrentWords = 0;

    /**
     * Stays 0 until the watcher first runs, then holds the limit for the current target;
     * verifyInput reads it, so with a limit of 0 any non-empty text would be rejected.
     */
    private int mWordsLimit = 0;


    private SinaManager mSinaManager;

    private QWeiboManager mQWeiboManager;

    private QZoneManager mQZoneManager;

    private RenrManager mRenRenManager;

    // renr param
    private long mAlbumIdLong;

    /**
     * Starts as the prefilled SINA or QWEIBO text, but the send listener overwrites it with the
     * editor's current text before every share call.
     */
    private String mStatus;

    /**
     * Read from a parcelable extra for SINA, QZONE_ALBUM and RENR_ALBUM, and passed to the share
     * call for those targets; left null for the other targets.
     */
    private Bitmap mSharePic;

    // qzone param
    private String mImage;

    private String mComment;

    private String mSummary;

    private String mTitle;

    private String mUrl;

    /**
     * QZONE_ALBUM keeps its album id as a String, while RENR_ALBUM uses the long mAlbumIdLong.
     */
    private String mAlbumId;

    /**
     * Taken from the int extra "qzone_need_feed", 0 when the extra is absent, and handed to
     * share2QZoneAlbum.
     */
    private int mIsFeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; requesting a window feature after content is set throws
        // at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Util.getIdByReflection(this, "layout", strContentView));

        // mShareListener is a field initializer, so it already exists here; every manager gets it
        // so auth and update results reach this activity's handler.
        mSinaManager = SinaManager.getInstance(this, mShareListener);
        mQWeiboManager = QWeiboManager.getInstance(this, mShareListener);
        mQZoneManager = QZoneManager.getInstance(this, mShareListener);
        mRenRenManager = new RenrManager(this, mShareListener);

        // Runs after the managers exist because setupViews and the listeners it installs call into
        // them.
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the account label each time the activity returns to the foreground, and
        // re-enables send in case the one-second delay in the send listener never restored it.
        setNickName();
        btnSend.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the three managers obtained through getInstance; the RENR manager was created
        // with new and is not cleared here. The dialog is dismissed so it is not left attached to
        // a destroyed window.
        mQZoneManager.clearInstance();
        mSinaManager.clearInstance();
        mQWeiboManager.clearInstance();
        dismissProgressDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back first closes the grid if it is showing, then asks for confirmation if the editor
        // holds text, and only otherwise falls through to the default behaviour, which closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (gridViev.getVisibility() == GridView.VISIBLE) {
                gridViev.setVisibility(GridView.GONE);
            } else {
                if (eText.getText().length() > 0) {
                    backWithWords();
                } else {
                    flag = super.onKeyDown(keyCode, event);
                }
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single item is added with all ids left as Menu.NONE, so its item id is 0 and matches
        // the Menu.NONE case in onOptionsItemSelected.
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "重新绑定账户");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.NONE:

                // Re-binding clears the stored certificate for the current target, refreshes the
                // label, and starts authAndShare(false); for the QZONE targets the label is
                // refreshed after authAndShare rather than before. The method returns false for
                // every item.
                switch (CBSnsService.to) {
                    case SINA:
                        mSinaManager.clearCertificate();
                        setNickName();
                        mSinaManager.authAndShare(false);
                        break;
                    case QWEIBO:
                        mQWeiboManager.clearCertificate();
                        setNickName();
                        mQWeiboManager.authAndShare(false);
                        break;
                    case QZONE:
                    case QZONE_ALBUM:
                        mQZoneManager.clearCertificate();
                        mQZoneManager.authAndShare(false);
                        setNickName();
                        break;
                    case RENR:
                    case RENR_ALBUM:
                        mRenRenManager.clearCertificate();
                        setNickName();
                        mRenRenManager.authAndShare(false);
                }
                break;

        }
        return false;
    }

    private void setupViews() {

        btnSend = (Button) findViewById(Util.getIdByReflection(this, "id", strSend));
        eText = (EditText) findViewById(Util.getIdByReflection(this, "id", strEditText));
        gridViev = (GridView) findViewById(Util.getIdByReflection(this, "id", strGridView));
        tvWordCount = (TextView) findViewById(Util.getIdByReflection(this, "id", strWordCount));
        tvTitle = (TextView) findViewById(Util.getIdByReflection(this, "id", strTitle));
        tvNikeName = (TextView) findViewById(Util.getIdByReflection(this, "id", strNikeName));
        btnTopic = (Button) findViewById(Util.getIdByReflection(this, "id", strTopic));
        btnFrom = (Button) findViewById(Util.getIdByReflection(this, "id", strFrom));
        cbFollow = (CheckBox) findViewById(Util.getIdByReflection(this, "id", strFollow));

        // Keeps the screen on while the editor is displayed.
        eText.setKeepScreenOn(true);
        // The watcher is attached before any setText below, so the prefilled text already fires
        // onTextChanged, which sets mWordsLimit and the counter before the user types.
        eText.addTextChangedListener(mWatcher);
        // Placeholder shown only until the watcher first runs; for targets with other limits it is
        // replaced on the first text change.
        tvWordCount.setText("140");

        // Each case sets the title, hides or shows the follow checkbox, and copies that target's
        // intent extras into fields; only the SINA case makes the checkbox visible, and every case
        // puts the prefilled text into the editor.
        switch (CBSnsService.to) {
            case SINA:
                tvTitle.setText("分享到新浪微博");
                cbFollow.setVisibility(View.VISIBLE);
                cbFollow.setText("关注官方微博");
                mStatus = getIntent().getStringExtra("sina");
                mSharePic = getIntent().getParcelableExtra(
                        "sina_pic");
                eText.setText(mStatus);
                break;
            case QWEIBO:
                tvTitle.setText("分享到腾讯微博");
                cbFollow.setVisibility(View.GONE);
                mStatus = getIntent().getStringExtra(
                        "qweibo");
                eText.setText(mStatus);
                break;
            case QZONE:
                tvTitle.setText("分享到QQ空间");
                Intent intent = getIntent();
                mImage = intent.getStringExtra("qzone_image");
                mComment = intent.getStringExtra("qzone_comment");
                mSummary = intent.getStringExtra("qzone_summary");
                mTitle = intent.getStringExtra("qzone_title");
                mUrl = intent.getStringExtra("qzone_url");
                eText.setText(mComment);
                cbFollow.setVisibility(View.GONE);
                break;
            case QZONE_ALBUM:
                tvTitle.setText("分享到QQ空间");
                cbFollow.setVisibility(View.GONE);
                Intent intentQZoneAlbum = getIntent();
                mComment = intentQZoneAlbum
                        .getStringExtra("qzone_phone_desc");
                mTitle = intentQZoneAlbum.getStringExtra("qzone_title");
                mAlbumId = intentQZoneAlbum.getStringExtra("qzone_album_id");
                mSharePic = intentQZoneAlbum.getParcelableExtra("qzone_image");
                // Defaults to 0 when the extra is missing.
                mIsFeed = intentQZoneAlbum.getIntExtra("qzone_need_feed", 0);
                eText.setText(mComment);
                break;
            case RENR:
                tvTitle.setText("分享到人人网");
                Intent intentRenR = getIntent();
                mComment = intentRenR.getStringExtra("renr_comment");
                mUrl = intentRenR.getStringExtra("renr_url");
                eText.setText(mComment);
                cbFollow.setVisibility(View.GONE);
                break;
            case RENR_ALBUM:
                tvTitle.setText("分享到人人网");
                Intent intentRenRAlbum = getIntent();
                // Defaults to 0 when the extra is missing.
                mAlbumIdLong = intentRenRAlbum.getLongExtra("renr_album", 0);
                mTitle = intentRenRAlbum.getStringExtra("renr_title");
                mComment = intentRenRAlbum.getStringExtra("renr_comment");
                mSharePic = intentRenRAlbum.getParcelableExtra("renr_pic");
                eText.setText(mComment);
                cbFollow.setVisibility(View.GONE);
                break;
        }

        setListener();
    }

    private void setListener() {

        // Both insert buttons hide the grid, insert placeholder text at the cursor, and select
        // part of it so typing replaces it.
        btnTopic.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (gridViev.getVisibility() == View.VISIBLE)
                    gridViev.setVisibility(View.GONE);
                eText.setFocusable(true);
                // The 7-character topic text wraps its 5-character prompt in two # marks;
                // selecting from start+1 to start+6 highlights exactly the 5 prompt characters,
                // e.g. cursor at 10 gives selection 11 to 16.
                int selectionStart = eText.getSelectionStart();
                eText.getText().insert(selectionStart, "#请输入话题#");
                Editable etable = eText.getText();
                Selection.setSelection(etable, selectionStart + 1, selectionStart + 6);
            }

        });

        btnFrom.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (gridViev.getVisibility() == View.VISIBLE)
                    gridViev.setVisibility(View.GONE);
                eText.setFocusable(true);
                int selectionStart = eText.getSelectionStart();
                // This text is an @ followed by 5 characters, so start+1 to start+6 selects
                // everything after the @, ending at the end of the inserted text.
                eText.getText().insert(selectionStart, "@请输入姓名");
                Editable etable = eText.getText();
                Selection.setSelection(etable, selectionStart + 1, selectionStart + 6);
            }

        });

        // Send validation and dispatch live in SendBtnEventListener.
        SendBtnEventListener listener = new SendBtnEventListener();
        btnSend.setOnClickListener(listener);

    }



    /**
     * Resets the label to its prefix and then either appends the cached nickname at once or
     * appends a pending marker and fetches the name asynchronously; the fetched name arrives
     * through handler as ACQUIRE_NICK_SUCCESS, and setText there replaces the marker.
     */
    private void setNickName() {
        tvNikeName.setText("当前用户: ");
        switch (CBSnsService.to) {
            case SINA:

                if (mSinaManager.isAcquiredName()) {
                    tvNikeName.append(mSinaManager.getNickFromLocal());
                } else {
                    // getBindedAccount runs off the main thread; its result is posted as a Message
                    // rather than written to the view, because views may only be touched on the UI
                    // thread.
                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Prepares a Looper on this worker thread before the manager call;
                            // loop() is never called.
                            Looper.prepare();
                            String nickName = mSinaManager.getBindedAccount();
                            Message msg = new Message();
                            msg.what = ACQUIRE_NICK_SUCCESS;
                            msg.obj = nickName;

                            handler.sendMessage(msg);
                        }
                    });
                    tvNikeName.append("获取中..");
                    t.start();

                }
                break;
            case QWEIBO:
                if (mQWeiboManager.isAcquiredName()) {
                    tvNikeName.append(mQWeiboManager.getNickFromLocal());
                } else {
                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Looper.prepare();
                            String nickName = mQWeiboManager.getBindedAccount();
                            Message msg = new Message();
                            msg.what = ACQUIRE_NICK_SUCCESS;
                            msg.obj = nickName;

                            handler.sendMessage(msg);
                        }
                    });
                    tvNikeName.append("获取中..");
                    t.start();

                }
                break;
            case QZONE:
            case QZONE_ALBUM:
                if (mQZoneManager.isAcquiredName()) {
                    tvNikeName.append(mQZoneManager.getNickFromLocal());
                } else {
                    tvNikeName.append("获取中..");
                    try {
                        // QZONE uses a callback rather than a thread; on success the name is
                        // posted to handler and stored with saveNickName, and on failure
                        // ACQUIRE_NICK_FAIL is posted.
                        mQZoneManager.getBindedAccount(new Callback() {

                            @Override
                            public void onSuccess(Object obj) {
                                if (DEBUG)
                                    Log.i(TAG, "get user info success:" + obj);
                                String nickName = ((UserInfo) obj).getNickName();
                                Message msg = new Message();
                                msg.what = ACQUIRE_NICK_SUCCESS;
                                msg.obj = nickName;
                                handler.sendMessage(msg);
                                mQZoneManager.saveNickName(nickName);
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                if (DEBUG)
                                    Log.i(TAG, "get user info fail:" + msg);
                                handler.sendEmptyMessage(ACQUIRE_NICK_FAIL);
                            }
                        });

                    } catch (UnbindException e) {
                        // Thrown when no account is bound; the label is replaced directly because
                        // this catch runs on the calling thread, not in a callback.
                        tvNikeName.setText("当前用户： 尚未绑定");
                    }
                }
                break;
            case RENR:
            case RENR_ALBUM:
                if (mRenRenManager.isAcquiredName()) {
                    tvNikeName.append(mRenRenManager.getNickFromLocal());
                } else {
                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Looper.prepare();
                            String nickName = mRenRenManager.getBindedAccount();
                            Message msg = new Message();
                            msg.what = ACQUIRE_NICK_SUCCESS;
                            msg.obj = nickName;

                            handler.sendMessage(msg);
                        }
                    });
                    tvNikeName.append("获取中..");
                    t.start();

                }
                break;
        }
    }

    private TextWatcher mWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // The limit is reassigned on every change from the current target: 140 for SINA, QWEIBO,
        // RENR and RENR_ALBUM, 40 for QZONE, 200 for QZONE_ALBUM.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (CBSnsService.SHARE_TO.SINA == CBSnsService.to
                    || CBSnsService.SHARE_TO.QWEIBO == CBSnsService.to)
                mWordsLimit = 140;
            if (CBSnsService.SHARE_TO.QZONE == CBSnsService.to)
                mWordsLimit = 40;
            if (CBSnsService.SHARE_TO.QZONE_ALBUM == CBSnsService.to)
                mWordsLimit = 200;
            if (CBSnsService.SHARE_TO.RENR == CBSnsService.to)
                mWordsLimit = 140;
            if (CBSnsService.SHARE_TO.RENR_ALBUM == CBSnsService.to)
                mWordsLimit = 140;
            // Length is measured on the HTML form of the editor content through
            // Util.countContentLength; for example, a limit of 140 and a counted length of 150
            // shows -10.
            mCurrentWords = mWordsLimit
                    - Util.countContentLength(Html.toHtml(eText.getText()));
            tvWordCount.setText(String.valueOf(mCurrentWords));
        }

    };

    /**
     * Built with the no-argument constructor during activity construction on the main thread, so
     * it is bound to the main looper and handleMessage always runs on the UI thread, whichever
     * thread sent the message.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String prefix = "当前用户：";
            switch (msg.what) {
                case ACQUIRE_NICK_SUCCESS:
                    // msg.obj is the nickname placed there by setNickName; toString is called on
                    // it directly.
                    tvNikeName.setText(new StringBuilder(prefix).append(msg.obj.toString()));
                    break;
                case ACQUIRE_NICK_FAIL:
                    tvNikeName.setText(new StringBuilder(prefix).append("获取失败"));
                    break;
                case AUTH_SUCCESS:
                    // After a successful auth the label is rebuilt so the newly bound account is
                    // shown.
                    setNickName();
                    break;
                case UPDATE_FAIL:
                    dismissProgressDialog();
                    break;
                case UPDATE_SUCCESS:
                    // A successful update closes the screen; finishing also leads to onDestroy,
                    // which dismisses the progress dialog.
                    finish();
                    break;
            }
        }

    };

    /**
     * Shown only when back is pressed with text in the editor; the negative button only closes the
     * dialog, and the positive button finishes the activity and discards the text.
     */
    private void backWithWords() {
        new AlertDialog.Builder(this).setTitle("提示").setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("编辑内容尚未发送，确认返回？").setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }

                        })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).show();
    }



    /**
     * Disables the button for one second to absorb repeated taps, validates the length, then sends
     * the editor text through the manager for the current target.
     */
    private class SendBtnEventListener implements View.OnClickListener {
        String msg = "输入的内容长度不符合要求。";

        public void onClick(View v) {
            btnSend.setEnabled(false);
            btnSend.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The delayed re-enable is skipped if the button is no longer on screen;
                    // onResume re-enables it later anyway.
                    if (btnSend != null && btnSend.isShown()) {
                        btnSend.setEnabled(true);
                    }

                }
            }, 1000);
            mStatus = eText.getText().toString();
            // On failure the toast is shown and nothing is sent, for example 41 counted characters
            // for QZONE whose limit is 40.
            if (verifyInput() == false) {

                Toast.makeText(UpdateStatusActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                switch (CBSnsService.to) {
                    case QWEIBO:
                        // The progress dialog is shown only when already authenticated and not
                        // finishing; the share call below is made in both cases. The dialog is
                        // removed by UPDATE_FAIL or by finish after UPDATE_SUCCESS.
                        if (mQWeiboManager.isAuth() && !isFinishing()) {
                            showProgressDialog();
                        }
                        // The follow checkbox is hidden for QWEIBO in setupViews, so its checked
                        // state is read as it stands.
                        mQWeiboManager.share2WeiboAndFollow(mStatus, cbFollow.isChecked());
                        break;
                    case SINA:
                        if (mSinaManager.isAuth() && !isFinishing()) {
                            showProgressDialog();
                        }
                        mSinaManager.share2WeiboAndFollow(mStatus, mSharePic,
                                cbFollow.isChecked());
                        break;
                    case QZONE:
                        if (mQZoneManager.isAuth() && !isFinishing()) {
                            showProgressDialog();
                        }
                        mQZoneManager.share2QZone(mTitle, mUrl, mSummary, mStatus, mImage);
                        break;
                    case QZONE_ALBUM:
                        if (mQZoneManager.isAuth() && !isFinishing()) {
                            showProgressDialog();
                        }
                        mQZoneManager.share2QZoneAlbum(mStatus, mTitle, mAlbumId, mSharePic, mIsFeed);
                        break;
                    case RENR:
                        if (mRenRenManager.isAuth() && !isFinishing()) {
                            showProgressDialog();
                        }
                        mRenRenManager.share2RenR(TYPE, mStatus, mUrl);
                        break;
                    case RENR_ALBUM:
                        if (mRenRenManager.isAuth() && !isFinishing()) {
                            showProgressDialog();
                        }
                        mRenRenManager.share2RenRAlbum(mAlbumIdLong, mSharePic, mTitle, mStatus);
                        break;
                }

            }
        }

    }

    /**
     * True when the counted length is at most mWordsLimit, using the same HTML-based measure as
     * the watcher, so the counter at 0 still passes while -1 fails.
     */
    private boolean verifyInput() {
        return mWordsLimit < Util.countContentLength(Html.toHtml(eText.getText())) ? false : true;

    }

    /**
     * Bridges manager results to the UI thread by posting empty messages to handler: AUTH and
     * UPDATE successes are forwarded, and of the failures only UPDATE is forwarded, so failed auth
     * posts nothing.
     */
    private CBSnsService.DataSendCallbackListener mShareListener = new CBSnsService.DataSendCallbackListener() {

        @Override
        public void onDataSendFinished(CBSnsService.ACTION_TYPE aType, CBSnsService.SHARE_TO sType) {
            switch (aType) {
                case AUTH:
                    handler.sendEmptyMessage(UpdateStatusActivity.AUTH_SUCCESS);
                    break;
                case UPDATE:
                    handler.sendEmptyMessage(UpdateStatusActivity.UPDATE_SUCCESS);
                    break;
            }
        }

        @Override
        public void onDataSendFailedWithException(CBSnsException exception, CBSnsService.ACTION_TYPE aType,
                CBSnsService.SHARE_TO sType) {
            switch (aType) {
                case UPDATE:
                    handler.sendEmptyMessage(UpdateStatusActivity.UPDATE_FAIL);
                    break;
            }
        }
    };

    /**
     * Each call replaces mProgressDialog with a new dialog, so only the latest one can be
     * dismissed through this field.
     */
    private void showProgressDialog() {
        mProgressDialog = ProgressDialog.show(UpdateStatusActivity.this, "发布中", "请稍等...");
    }

    private void dismissProgressDialog() {
        // Guards against calls before any dialog was shown and against dismissing one already
        // closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
