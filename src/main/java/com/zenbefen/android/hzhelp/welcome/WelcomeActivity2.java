/*
 * Runs the splash screen and decides where the app goes next. onCreate loads the first-launch flag
 * from shared preferences, queues the SDK and user setup, shows the splash image and configures
 * Umeng. After 3 seconds, displayWelcome either swaps to a downloaded ad image, shown for the
 * stored AD_TIME seconds, or moves straight on. Moving on means startGuide on a first launch and
 * go2Main otherwise, and both finish this activity. onDestroy cancels pending timers and frees the
 * splash bitmap.
 */
package com.zenbefen.android.hzhelp.welcome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.domob.android.track.DomobTracker;
import cn.jpush.android.api.InstrumentedActivity;

import com.zenbefen.android.hzhelp.MainActivity;
import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.util.InitUtil;
import com.zenbefen.android.hzhelp.util.JpushUtil;
import com.zenbefen.android.hzhelp.util.UmengUtil;
import com.zenbefen.android.hzhelp.util.UserUtil;
import com.zenbefen.android.library.basehz.common.Variable;
import com.zenbefen.android.library.basehz.component.CustomToast;
import com.zenbefen.android.library.basehz.file.FileHelper;
import com.zenbefen.android.library.basehz.file.SharedPreferenceService;
import com.zenbefen.android.library.basehz.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class WelcomeActivity2 extends InstrumentedActivity {
    private Context mContext;

    private SharedPreferenceService mSharedPreferenceService = null;
    private Handler mHandler = null;
    /**
     * Checked when the ad timer fires: while it is true, the timer only clears the first-launch
     * flag and starts no screen; onResume resets it to false.
     */
    private boolean mIsFinishWelcome = false;

    private FrameLayout mAdLayout;
    private ImageView mAdImg;
    private ImageView mAdDownloadBtn;
    private FrameLayout mWelcomeLayout;

    private Bitmap mWelcomeBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mHandler = new Handler();
        mSharedPreferenceService = SharedPreferenceService.getInstance(this);
        // A missing key defaults to true, so a fresh install counts as a first launch; the value
        // goes into the shared Variable that Guide2Activity also reads and clears.
        Variable.IS_FIRST_OPEN = mSharedPreferenceService.get("IS_FIRST_OPEN",
                true);
        // 初始化
        init();

        setContentView(R.layout.welcome);
        initViews();
        // 显示欢迎图片
        displayWelcome();
        // 友盟初始化
        initUmeng();
    }

    private void initViews() {
        mWelcomeLayout = (FrameLayout) findViewById(R.id.welcome_layout);
        ImageView welBgImg = (ImageView) findViewById(R.id.welcome_bg_img);
        try {
            // The splash bitmap is kept in a field so onDestroy can recycle it; if decoding fails,
            // the image is left empty and the screen still comes up.
            mWelcomeBitmap = Util.getBackgroundResouceBitMap(this,
                    R.drawable.splash_bg);
            welBgImg.setImageBitmap(mWelcomeBitmap);
        } catch (Exception e) {
        }
        mAdLayout = (FrameLayout) findViewById(R.id.ad_layout);
        mAdImg = (ImageView) findViewById(R.id.ad_img);
        mAdDownloadBtn = (ImageView) findViewById(R.id.ad_download);

        // The download button copies the cached ad.png into Variable.FILE_PATH under a name
        // stamped with the current millisecond time, so repeated taps leave separate copies, and
        // then shows a success toast.
        mAdDownloadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击下载按钮，不跳转
                FileHelper
                        .copyFile(Variable.AD_PATH, "ad.png",
                                Variable.FILE_PATH, "wuxi2_" + System.currentTimeMillis() + ".png");
                showToast(R.string.download_success);
            }
        });
        mAdLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String link = SharedPreferenceService.getInstance(
                        WelcomeActivity2.this).get("AD_LINK", "");
                if (!TextUtils.isEmpty(link)) {
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed splash starts no screen from its pending timers.
        mHandler.removeCallbacksAndMessages(null);
        // The null and isRecycled checks let this run even when decoding in initViews failed.
        if (mWelcomeBitmap != null && !mWelcomeBitmap.isRecycled()) {
            mWelcomeBitmap.recycle();
            mWelcomeBitmap = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsFinishWelcome = false;
        // Reports an activation to the Domob tracker on every resume, using the app id from string
        // resources.
        DomobTracker.trackActivation(this,
                this.getResources().getString(R.string.domob_appid));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void startGuide() {
        Intent intent = new Intent(this, Guide2Activity.class);
        startActivity(intent);
        // finish takes the splash off the back stack, so backing out of the guide does not land
        // here again.
        finish();
    }

    private void displayWelcome() {
        mWelcomeLayout.setVisibility(View.VISIBLE);
        mAdLayout.setVisibility(View.GONE);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Whether ad.png exists is the only thing that decides if the ad stage runs.
                boolean isBroadAdd = FileHelper.fileExist(Variable.AD_PATH,
                        "ad.png");
                if (isBroadAdd) {
                    displayAddPicture();
                } else {
                    if (Variable.IS_FIRST_OPEN) {
                        startGuide();
                    } else {
                        go2Main();
                    }
                }
            }
        }, 3000);
    }

    // 显示广告图片
    protected void displayAddPicture() {
        Animation anim_fade_in = AnimationUtils.loadAnimation(mContext,
                R.anim.anim_fade_in);// 淡入动画
        Animation anim_fade_out = AnimationUtils.loadAnimation(mContext,
                R.anim.anim_fade_out);// 淡出动画
        // The splash fades out and is hidden while the ad layout fades in over the same area.
        mWelcomeLayout.setVisibility(View.GONE);
        mWelcomeLayout.setAnimation(anim_fade_out);
        mAdLayout.setVisibility(View.VISIBLE);
        mAdLayout.setAnimation(anim_fade_in);

        File file = new File(Variable.AD_PATH, "ad.png");
        // Stored as a string of seconds with a default of "3"; a value of "5" gives a 5000 ms
        // delay before moving on.
        String time = mSharedPreferenceService.get("AD_TIME", "3"); // 广告显示时间
        try {
            InputStream inputStream = new FileInputStream(file);
            Bitmap bitmap = Util.getBackgroundResouceBitMap(inputStream);
            // The stream is closed as soon as the bitmap is decoded; only the bitmap is kept.
            Util.closeStream(inputStream);
            mAdImg.setImageBitmap(bitmap);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mIsFinishWelcome) {
                        if (Variable.IS_FIRST_OPEN) {
                            Variable.IS_FIRST_OPEN = false;
                        }
                    } else {
                        if (Variable.IS_FIRST_OPEN) {
                            startGuide();
                        } else {
                            go2Main();
                        }
                    }
                }
            }, Integer.parseInt(time) * 1000);
        } catch (FileNotFoundException e) {
            // The ad went missing: go on as without one.
            if (Variable.IS_FIRST_OPEN) {
                startGuide();
            } else {
                go2Main();
            }
        }
    }

    private void go2Main() {
        try {
            // This version starts MainActivity by class and finishes the splash; if starting
            // fails, the stack trace is printed and the splash stays open.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUmeng() {
        // 友盟 配置log console 输出
        Log.LOG = true;
        // Umeng error reporting, the online configuration fetch and the feedback sync all start
        // from this splash screen.
        MobclickAgent.onError(this);
        MobclickAgent.updateOnlineConfig(this);
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();

    }

    private void init() {
        // Posting delays this setup until the main thread has finished the current work, so the
        // layout and splash are in place before it runs; it still runs on the main thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                InitUtil.init(WelcomeActivity2.this);
                UserUtil.initUser(WelcomeActivity2.this);
                UmengUtil.initUmeng(WelcomeActivity2.this);
                JpushUtil.initJpush(WelcomeActivity2.this, null);
            }
        });
    }

    public void showToast(String msg) {
        CustomToast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int stringResoucesID) {
        CustomToast.makeText(mContext, stringResoucesID, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
        }
        // Every key returns false without calling super.onKeyDown, so the activity's default key
        // handling is skipped while the splash is shown.
        return false;
    }
}
