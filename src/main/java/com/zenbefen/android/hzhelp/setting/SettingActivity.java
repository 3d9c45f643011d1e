/*
 * Settings screen that shows either a login/register entry or an account panel, depending on
 * whether the shared session token in Variable is empty, and sends every button through the single
 * onClick dispatcher. When a token is present, each resume fetches the member record over HTTP and
 * keeps it in dataBean; that record feeds the profile editor and decides which social-platform
 * token logout clears. The image cache size is measured on a worker thread shortly after creation
 * and posted back through the handler. It is also kept in a static string, so a new instance can
 * show the last value at once. Clearing the cache runs in an AsyncTask behind a progress dialog,
 * and GetFileSize does the byte counting and formatting.
 */
package com.zenbefen.android.hzhelp.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.bean.HelpUserBean;
import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.hzhelp.share.AccessTokenKeeper;
import com.zenbefen.android.hzhelp.util.JsonUtil;
import com.zenbefen.android.hzhelp.util.Util;
import com.zenbefen.android.hzhelp.welcome.Guide2Activity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.bitmap.core2.BitmapCommonUtils;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Left header view, used as the back button; onClick matches its id header_first_left.
     */
    private TextView mLeftTv;

    private TextView mRightTv;

    private TextView mCenterTv;

    private Button mLoginBtn; //登录

    private Button mRegBtn; //注册

    private Button mOutAccountBtn;//退出当前账户

    private Button mAccountBindBtn; //  绑定按钮

    private Button mAboutAsBtn; //关于我们

    private Button mGuideBtn; //使用指南

    private LinearLayout mAccountInfoLayout;//用户信息

    private RelativeLayout mAccountInfoRelaLayout; // 跳转到编辑用户信息页面

    private LinearLayout mLoginRegEnterLayout; //登陆注册布局

    private ImageView userPhotoImg;//用户头像

    private TextView userNameTv; //昵称

    private TextView userEmailTv; //邮箱

    /**
     * Member record from the last successful getUserInfo response; it stays null until one
     * arrives, so the profile editor may receive null and logout then clears no platform token.
     */
    private HelpUserBean dataBean;

    private String plat_form;// 平台类型 sina  tencent

    private String plat_form_id;//平台对应的ID

    private String member_name; //平台对应的name

    private TextView mCacheSize; //缓存大小

    /**
     * Activities that go2SettingActivity finishes in one pass; being static, the list outlives any
     * single instance of this screen.
     */
    public static List<Activity> LOGIN_REG_CONTENT = new ArrayList<Activity>();

    private LinearLayout clear_cache_layout;

    /**
     * Last measured cache size, static so it carries across instances; onCreate shows it before a
     * fresh measurement ends, and a new process starts from "0Byte".
     */
    private static String TEMP_FILE_CACHE_SIZE = "0Byte";

    /**
     * Created in a field initializer, so it is bound to the main thread's looper; message 0 starts
     * the measurement, and the posted Runnable brings the result back to that thread, where
     * mCacheSize may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The directory walk is file I/O, so it runs off the main thread; the static
                    // field is written before the post, so the label and the remembered value
                    // agree.
                    new Thread() {

                        @Override
                        public void run() {
                            File file = BitmapCommonUtils.getExternalCacheDir(mContext);
                            TEMP_FILE_CACHE_SIZE = getSize(file);
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    mCacheSize.setText(TEMP_FILE_CACHE_SIZE);
                                }
                            });
                        }
                    }.start();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Views must be bound before the cached label is set and before setListeners runs, since both
     * use those fields. A fresh measurement is requested only when Util.hasStorage() is true, and
     * only after 2000 ms; otherwise the label keeps the remembered value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        mContext = this;
        initHeaderViews();
        initViews();
        mCacheSize.setText(TEMP_FILE_CACHE_SIZE);
        if (Util.hasStorage()) {
            handler.sendEmptyMessageDelayed(0, 2000);
        }
        setListeners();
    }

    /**
     * 绑定监听器
     */
    private void setListeners() {
        mLeftTv.setOnClickListener(this);
        mRegBtn.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mOutAccountBtn.setOnClickListener(this);
        mAccountInfoLayout.setOnClickListener(this);
        mAccountInfoRelaLayout.setOnClickListener(this);
        mAccountBindBtn.setOnClickListener(this);
        mAboutAsBtn.setOnClickListener(this);
        mGuideBtn.setOnClickListener(this);
        // This is the same view as mAboutAsBtn from initViews, so it receives the same listener a
        // second time.
        findViewById(R.id.about_us_btn).setOnClickListener(this);
        Button recommendappsBtn = (Button) findViewById(R.id.app_recommend_btn);
        // The recommendation button is shown and wired only when Variable.RECOMMENDAPPS_OPEN is
        // set; otherwise it is GONE and gets no listener.
        if (Variable.RECOMMENDAPPS_OPEN) {
            recommendappsBtn.setVisibility(View.VISIBLE);
            recommendappsBtn.setOnClickListener(this);
        } else {
            recommendappsBtn.setVisibility(View.GONE);
        }
        findViewById(R.id.feed_back_btn).setOnClickListener(this);
        findViewById(R.id.clear_cache_btn).setOnClickListener(this);
        clear_cache_layout.setOnClickListener(this);
    }

    /**
     * Runs on every return to the screen, and logout also calls it directly, so the layout always
     * follows the current token. With a token it refetches user info each time, while name and
     * email come from the shared Variable fields, not from the response.
     */
    @Override
    protected void onResume() {
        super.onResume();


        //判断用户是否登陆
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            mLoginRegEnterLayout.setVisibility(View.VISIBLE);
            mAccountInfoLayout.setVisibility(View.GONE);
            mOutAccountBtn.setVisibility(View.GONE);
        } else {

            getUserInfo();
            mLoginRegEnterLayout.setVisibility(View.GONE);
            mAccountInfoLayout.setVisibility(View.VISIBLE);
            mOutAccountBtn.setVisibility(View.VISIBLE);
            userNameTv.setText(Variable.SETTING_USER_NAME);
            userEmailTv.setText(Variable.SETTING_USER_EMAIL);
        }
    }


    /**
     * 获得用户信息
     */
    private void getUserInfo() {
        // The token goes into the query string of m_member.php. Only the first parsed element is
        // used, so an empty list or malformed JSON lands in the catch and leaves dataBean and the
        // avatar unchanged.
        String url = com.zenbefen.android.library.basehz.util.Util.getUrl("m_member.php?access_token="
                + Variable.SETTING_USER_TOKEN, null);
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                try {
                    HelpUserBean bean = JsonUtil.getUserBeanList(t).get(0);
                    dataBean = bean;
                    if (!TextUtils.isEmpty(bean.getAvatarUrl())) {
                        // The avatar is requested at 60 by 60; an empty URL falls back to the
                        // bundled user_header drawable.
                        mImageFetcher.loadImage(com.zenbefen.android.library.basehz.util.Util.getImageUrlByWidthHeight(
                                bean.getAvatarUrl(), 60, 60), userPhotoImg);
                    } else {
                        userPhotoImg.setImageResource(R.drawable.user_header);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // Failures only reach the base callback; the panel keeps what it showed before.
                super.onFailure(t, strMsg);
            }
        });
    }

    /**
     * Binds the body views; setListeners and onResume use these fields without null checks, so
     * this must run first.
     */
    private void initViews() {
        mLoginRegEnterLayout = (LinearLayout) findViewById(R.id.login_reg_enter_layout);
        mAccountInfoLayout = (LinearLayout) findViewById(R.id.account_info_enter_layout);
        mAccountInfoRelaLayout = (RelativeLayout) findViewById(R.id.account_info_center_btn);
        userPhotoImg = (ImageView) findViewById(R.id.user_photo_img);
        userNameTv = (TextView) findViewById(R.id.user_name_tv);
        userEmailTv = (TextView) findViewById(R.id.user_email_tv);
        mRegBtn = (Button) findViewById(R.id.reg_btn);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mOutAccountBtn = (Button) findViewById(R.id.exitlogin_btn);
        mAccountBindBtn = (Button) findViewById(R.id.account_bind_btn);
        mAboutAsBtn = (Button) findViewById(R.id.about_us_btn);
        mGuideBtn = (Button) findViewById(R.id.guide_btn);
        mCacheSize = (TextView) findViewById(R.id.clear_cache_tv);
        clear_cache_layout = (LinearLayout) findViewById(R.id.clear_cache_layout);
    }

    /**
     * Titles the header with the setting string, gives the left view the back-button background
     * and hides the right view.
     */
    private void initHeaderViews() {
        mLeftTv = (TextView) findViewById(R.id.header_first_left);
        mCenterTv = (TextView) findViewById(R.id.header_first_center);
        mRightTv = (TextView) findViewById(R.id.header_first_right);

        mCenterTv.setText(R.string.setting);
        mLeftTv.setBackgroundResource(R.drawable.back_btn_bg_selector);
        mRightTv.setVisibility(View.GONE);
    }

    /**
     * One dispatcher picks the action by view id; clear_cache_layout and clear_cache_btn share the
     * cache branch, and an id with no branch is ignored.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.header_first_left) {
            goBack();
        } else if (id == R.id.login_btn) {
            Intent i = new Intent(SettingActivity.this, LoginActivity.class);
            i.putExtra("flag", "setting");
            startActivity(i);

        } else if (id == R.id.reg_btn) {
            startActivity(new Intent(SettingActivity.this, RegisterActivity.class));

        } else if (id == R.id.account_info_center_btn) { //点击进入用户信息编辑界面
            Intent intent = new Intent(mContext, UpdateUserInfoActivity.class);
            // Passes the record from getUserInfo, which is null if no fetch has succeeded yet.
            intent.putExtra("bean", dataBean);
            startActivity(intent);
        } else if (id == R.id.exitlogin_btn) {
            //退出当前账户  即清空数据库,数据池,不清空缓存
            fdb.deleteByWhere(HelpUserBean.class, null);
            // Blanking all four session fields makes the onResume call below take the logged-out
            // branch; the image cache is left alone.
            Variable.SETTING_USER_EMAIL = "";
            Variable.SETTING_USER_NAME = "";
            Variable.SETTING_USER_TOKEN = "";
            Variable.SETTING_USER_ID = "";
            // dataBean's type picks the platform: "sina" clears the stored Weibo token through
            // AccessTokenKeeper, "tencent" clears the Tencent SDK's shared preferences, and any
            // other type or a null record clears neither.
            if (dataBean != null && !TextUtils.isEmpty(dataBean.getType()) && "sina".equals(dataBean.getType())) { // 新浪微博用户退出
                AccessTokenKeeper.clear(mContext);
            } else if (dataBean != null && !TextUtils.isEmpty(dataBean.getType()) && "tencent".equals(dataBean.getType())) { // 腾讯微博用户退出
                com.tencent.weibo.sdk.android.api.util.Util.clearSharePersistent(mContext);
            }
            showToast("退出成功");
            // Called directly so the layout switches at once, without waiting for the lifecycle.
            onResume();

        } else if (id == R.id.account_bind_btn) {// 绑定
            // Binding needs a logged-in session; with an empty token only a toast is shown.
            if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                showToast("请先登录");
            } else {
                Intent intent = new Intent(mContext, BindActivity.class);
                intent.putExtra("plat_form", plat_form);
                intent.putExtra("plat_form_id", plat_form_id);
                intent.putExtra("member_name", member_name);
                startActivity(intent);
            }

        } else if (id == R.id.clear_cache_layout || id == R.id.clear_cache_btn) {// 缓存

            if (Util.hasStorage()) {// 有存储卡
                new ClearTask().execute();
            } else {
                Toast.makeText(mContext, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.about_us_btn) { // 关于我们
            // The content comes from the analytics SDK's online config parameter "about_us", so a
            // connection is checked first.
            if (!com.zenbefen.android.library.basehz.util.Util.isConnected(mContext)) {
                showToast(R.string.no_connection);
            } else {
                String aboutUs = MobclickAgent.getConfigParams(this, "about_us");
                if (!TextUtils.isEmpty(aboutUs)) {
                    try {
                        // The parameter must be JSON whose "open" equals "1", and its "data"
                        // string goes to AboutUsActivity. Any other value, an empty parameter or a
                        // parse error (swallowed by the empty catch) leaves the screen unchanged.
                        JSONObject obj = new JSONObject(aboutUs);
                        if (obj.has("open") && obj.getString("open").equals("1")) {
                            String data = obj.getString("data");
                            Intent it = new Intent(this, AboutUsActivity.class);
                            it.putExtra("data", data);
                            startActivity(it);
                        }
                    } catch (Exception e) {
                    }
                }
            }

        } else if (id == R.id.feed_back_btn) { // 反馈

            FeedbackAgent agent = new FeedbackAgent(mContext);
            agent.startFeedbackActivity();

        } else if (id == R.id.app_recommend_btn) {
            Intent it = new Intent(mContext, RecommendAppsActivity.class);
            startActivity(it);
        } else if (id == R.id.guide_btn) { // 引导页
            Intent it = new Intent(this, Guide2Activity.class);
            it.putExtra("guide", true);
            startActivity(it);
        }
    }

    /**
     *  清除操作
     */
    private class ClearTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created in onPreExecute on the UI thread, so it is non-null when onPostExecute dismisses
         * it.
         */
        private Dialog dialog;

        @Override
        protected Void doInBackground(Void... params) {
            // Clearing is disk work and runs on the background thread; UI updates wait for
            // onPostExecute.
            mImageFetcher.clearCache();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // "0Byte" is what FormetFileSize returns for zero, so the label matches a fresh
            // measurement of an empty cache.
            mCacheSize.setText("0Byte");
            dialog.dismiss();
            showToast("清除完成");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(mContext, "正在清除...", "请您稍候");
        }

    }

    /**
     * Directories are summed recursively by getFileSize, a single file is measured by
     * getFileSizes, and FormetFileSize formats the total. Any exception is printed and null is
     * returned. Example: a cache of 1536 bytes gives "1.5KB".
     */
    public String getSize(File file) {

        String size = null;
        GetFileSize getSize = new GetFileSize();

        try {
            long blockSize = file.isDirectory() ? getSize.getFileSize(file)
                    : getSize.getFileSizes(file);
            size = getSize.FormetFileSize(blockSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }


    /**
     * A path that does not exist is not a directory, so it goes to getFileSizes, which creates an
     * empty file there and yields "0Byte", or null if creation throws.
     */
    public String getSize(String filePath) {

        String size = null;
        GetFileSize getSize = new GetFileSize();
        try {
            File file = new File(filePath);

            long blockSize = file.isDirectory() ? getSize.getFileSize(file)
                    : getSize.getFileSizes(file);

            size = getSize.FormetFileSize(blockSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }


    /**
     * Finishes every non-null activity in LOGIN_REG_CONTENT; the list itself is left as it is.
     */
    public static void go2SettingActivity() {
        for (Activity a : LOGIN_REG_CONTENT) {
            if (a != null)
                a.finish();
        }
    }


    /**
     * Keeps no state, so a new instance per call is enough.
     */
    public class GetFileSize {
        /** * 取得文件大小 * @param f * @return * @throws Exception */
        public long getFileSizes(File f) throws Exception {
            // An existing file is measured with FileInputStream.available(), which returns an int,
            // and the stream is closed in finally; a missing file is created empty and counts as
            // 0.
            long size = 0;
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                try {
                    size = fis.available();
                } finally {
                    fis.close();
                }
            } else {
                f.createNewFile();
                System.out.println("文件不存在");
            }

            return size;

        }

        /** * 取得文件夹大小 * @param f * @throws Exception */
        public long getFileSize(File f) throws Exception {
            long size = 0;

            // f must be a directory, because listFiles returns null for anything else and the loop
            // would then throw. Example: a.txt of 100 bytes plus sub/b.txt of 50 gives 150.
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }

            return size;
        }

        /** * 转换文件大小 * @param fileS * @return */
        public String FormetFileSize(long fileS) {
            // "#.##" keeps at most two decimals and drops trailing zeros, and the thresholds are
            // 1024, 1024² and 1024³. Example: 1536 is below 1048576, so 1536/1024 gives "1.5KB",
            // and 500 gives "500Byte".
            DecimalFormat df = new DecimalFormat("#.##");
            String fileSizeString = "";
            if (fileS < 1024) {
                fileSizeString = df.format((double) fileS) + "Byte";
            } else if (fileS < 1048576) {
                fileSizeString = df.format((double) fileS / 1024) + "KB";
            } else if (fileS < 1073741824) {
                fileSizeString = df.format((double) fileS / 1048576) + "MB";
            } else {
                fileSizeString = df.format((double) fileS / 1073741824) + "GB";
            }
            return fileSizeString;
        }

        /*** *
         * 递归求取目录文件个数
         * @param f
         * @return
         */
        public long getlist(File f) {
            long size = 0;
            File flist[] = f.listFiles();
            // Starts from the count of direct entries, then adds each subdirectory's own count
            // minus one for the subdirectory itself, so only non-directory entries are counted.
            // Example: two files plus a folder of three gives 3 + 3 − 1 = 5.
            size = flist.length;
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getlist(flist[i]);
                    size--;
                }
            }
            return size;
        }

    }

    public void startActivityB2T(Intent it) {
        super.startActivity(it);
        // Called right after startActivity, so it replaces the default transition with
        // slide_in_bottom for the new screen and slide_null for this one.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_null);
    }
}
