/*
 * Lets the user edit a text and post it to one of two microblog services, chosen by the "plat"
 * extra the activity is started with. onCreate fills the editor from the "content" extra and
 * queues a location lookup, while a text watcher keeps a 140-character counter and the send
 * button's state in step. Pressing send trims the text and posts a message to the handler, which
 * runs the Sina or Tencent send path. The SDK reports back through onResult or onComplete, onError
 * and onIOException, which toast the outcome and close the screen on success.
 */
package com.zenbefen.android.hzhelp.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.library.basehz.MainApplication;
import com.zenbefen.android.library.basehz.util.CurrentLocationListener;
import com.zenbefen.android.library.basehz.util.LocationUtil;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.List;

/**
 * 功能: 分享
 * 
 */
public class ShareToActivity extends SharePlatsActivity implements
        HttpCallback, RequestListener {
    /**
     * Message codes for the handler below; each one maps to a send path or to the location lookup.
     */
    private static final int STATE_IS_SINA_WEIBO = 0;
    private static final int STATE_IS_TENCENT_WEIBO = 1;
    private static final int STATE_GET_LOCATION = 2;

    /**
     * Limit enforced by the counter and the send button, counted in UTF-16 chars as returned by
     * String.length.
     */
    private static final int TEXT_MAX_LENGTH = 140;
    private TextView mTitleText;
    private TextView mLimitText;
    private EditText mEditText;
    private Button mSendBtn;

    private TextView mBackTv;
    private String plat = "";
    private String content = "";
    /**
     * Coordinates passed to the Sina update; they stay "0" unless the location listener reports
     * success before sending.
     */
    private String lat = "0";
    private String lon = "0";
    private ProgressDialog mDialog;
    private boolean isShow = false;
    private WeiboAPI weiboAPI;
    private Context context;

    /**
     * Created with the activity on the main thread, so every message runs there after the current
     * callback returns; the location request queued in onCreate therefore starts only once
     * onCreate has finished.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case STATE_IS_SINA_WEIBO:
                sinaSend();
                break;
            case STATE_IS_TENCENT_WEIBO:
                tencentSend();
                break;
            case STATE_GET_LOCATION:
                getLocation();
                break;
            }
            super.handleMessage(msg);
        }

    };

    Bundle shareParams = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment);

        Intent intent = getIntent();
        context = getApplicationContext();

        // Either extra may be absent: the checks below then keep the default title and an empty
        // editor, and a null plat later matches neither send branch.
        plat = intent.getStringExtra("plat");
        content = intent.getStringExtra("content");
        getViews();
        setListeners();
        if (!TextUtils.isEmpty(plat)) {
            mTitleText.setText("分享到  " + plat);
        }
        if (!TextUtils.isEmpty(content)) {
            mEditText.setText(content);
            // Puts the cursor after the prefilled text so typing appends to it.
            mEditText.setSelection(content.length());
        }
        handler.sendEmptyMessage(STATE_GET_LOCATION);
    }

    /**
     * 定位
     */
    private void getLocation() {
        // Only the success callback acts: it overwrites lat and lon, while a failure or an address
        // result leaves the previous values in place.
        LocationUtil.getLocation(ShareToActivity.this, false,
                new CurrentLocationListener() {

                    @Override
                    public void onReceiveLocationSuccess(String latitude,
                            String longitude) {
                        lat = latitude;
                        lon = longitude;
                    }

                    @Override
                    public void onReceiveLocationFail() {
                    }

                    @Override
                    public void onGetAccurateLocation(List<String> address,
                            String city) {

                    }
                });
    }

    private void getViews() {
        mEditText = (EditText) this.findViewById(R.id.comment_edit);
        mLimitText = (TextView) this.findViewById(R.id.text);
        mSendBtn = (Button) this.findViewById(R.id.comment_send_btn);
        mBackTv = (TextView) this.findViewById(R.id.header_first_left);
        mBackTv.setBackgroundResource(R.drawable.back_btn_bg_selector);

        mTitleText = (TextView) this.findViewById(R.id.header_first_center);
        // Default title; onCreate replaces it when a platform name was supplied.
        mTitleText.setText("分享");

    }

    private void setListeners() {

        mBackTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same close-and-animate step as the back key in onKeyDown.
                finish();
                overridePendingTransition(R.anim.anim_fade_in,
                        R.anim.slide_out_right);
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Example: 150 characters gives len 150 > 140, so a red 10 (the overflow) is shown
                // and send is disabled; 100 characters shows a grey 40 remaining and enables send
                // again.
                String mText = mEditText.getText().toString();
                int len = mText.length();
                String mTextColor = null;
                if (len <= TEXT_MAX_LENGTH) {
                    mTextColor = "<font color='#333333'>"
                            + (TEXT_MAX_LENGTH - len) + "</font>";
                    if (!mSendBtn.isEnabled()) {
                        mSendBtn.setEnabled(true);
                    }
                } else {
                    mTextColor = "<font color='#FF0000'>"
                            + (len - TEXT_MAX_LENGTH) + "</font>";
                    if (mSendBtn.isEnabled()) {
                        mSendBtn.setEnabled(false);
                    }
                }
                mLimitText.setText(Html.fromHtml(mTextColor));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whitespace-only text counts as empty; otherwise the trimmed text replaces
                // content, so the send methods post it without leading or trailing spaces.
                if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                    toastMessage(R.string.share_content_not_null);
                } else {
                    content = mEditText.getText().toString().trim();
                    // plat must equal one of these two exact names; any other value, including
                    // null, sends nothing and gives no feedback.
                    if ("新浪微博".equals(plat)) {
                        handler.sendEmptyMessage(STATE_IS_SINA_WEIBO);
                    }
                    if ("腾讯微博".equals(plat)) {
                        handler.sendEmptyMessage(STATE_IS_TENCENT_WEIBO);
                    }
                }
            }
        });
    }

    private void tencentSend() {
        // 授权完毕，获取token
        String access_token = Util.getSharePersistent(
                MainApplication.getInstance(), "ACCESS_TOKEN");
        // Reads the token saved through the Tencent SDK's persistence helper; when none is stored
        // the method returns without posting or telling the user. The post reports back through
        // onResult, because this activity is passed as the callback.
        if (!TextUtils.isEmpty(access_token)) {
            AccountModel account = new AccountModel(access_token);
            weiboAPI = new WeiboAPI(account);
            weiboAPI.addWeibo(context, content, "json", 0.0, 0.0, 0, 0, this,
                    null, 4);

        }

    };

    private void sinaSend() {
        // accessToken is not declared in this class, so it is the inherited field, reloaded from
        // storage on each send. An invalid session skips the post silently, while a valid one
        // reports through onComplete or onError.
        accessToken = AccessTokenKeeper.readAccessToken(MainApplication
                .getInstance());

        if (accessToken.isSessionValid()) {
            StatusesAPI api = new StatusesAPI(accessToken);
            api.update(content, lat, lon, this);
        }
    }

    @Override
    public void onResult(Object object) {
        // Handles the Tencent reply, and a null object is ignored. An expired result and a failure
        // both show the server's error text; only success closes the activity.
        if (object != null) {
            ModelResult result = (ModelResult) object;
            if (result.isExpires()) {
                toastMessage(result.getError_message());
            } else {
                if (result.isSuccess()) {
                    toastMessage(R.string.share_success);
                    Log.d("hz24", "message = " + object.toString());
                    finish();
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                } else {
                    toastMessage(result.getError_message());
                }
            }
        }
    }

    @Override
    public void onComplete(String response) {
        // Posted with runOnUiThread so the toast and finish run on the main thread, whatever
        // thread the SDK calls from.
        runOnUiThread(new Runnable() {
            public void run() {
                toastMessage(R.string.share_success);
                finish();
                if (mDialog != null) {
                    mDialog.cancel();
                }

            }
        });

    }

    @Override
    public void onError(WeiboException e) {
        Log.d("hz24", "IOException : " + e);
        runOnUiThread(new Runnable() {
            public void run() {
                // Failure only toasts; the activity stays open with the text intact.
                toastMessage(R.string.share_failed);

            }
        });
    }

    @Override
    public void onIOException(IOException e) {
        Log.d("hz24", "IOException : " + e);
        runOnUiThread(new Runnable() {
            public void run() {
                toastMessage(R.string.share_failed);

            }
        });
    }

    /**
     * 缩小图片资源
     */
    @SuppressWarnings("unused")
    private Bitmap scaleBitmap(String filePath) {
        // Two-pass decode: the first call with inJustDecodeBounds only fills the size fields.
        // inSampleSize 4 then decodes at a quarter of each side, so 2000x1600 becomes 500x400, one
        // sixteenth of the pixels.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = 4;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press closes the screen with the same slide-out animation as the header back
        // button.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finish();
            overridePendingTransition(R.anim.anim_fade_in,
                    R.anim.slide_out_right);
        }
        return false;
    }

}
