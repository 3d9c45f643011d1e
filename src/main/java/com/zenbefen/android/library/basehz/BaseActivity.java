/*
 * Base activity for the app's screens. onCreate lazily fills process-wide settings held in
 * Variable and Constants, creates the afinal bitmap, HTTP and database helpers, and registers a
 * connectivity receiver that onDestroy unregisters. initBaseViews, run once the layout is set,
 * finds the request and loading-failure panels, and posting the four message codes to mHandler
 * shows or hides them. Navigation methods add slide animations, and dispatchTouchEvent turns a
 * long, nearly horizontal swipe into right2Left or left2Right, the latter going back. onStart
 * consults MainApplication so that, once exitApp(true) is set, each activity finishes as it
 * returns to the foreground.
 */
package com.zenbefen.android.library.basehz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenbefen.android.library.basehz.common.Variable;
import com.zenbefen.android.library.basehz.component.CustomToast;
import com.zenbefen.android.library.basehz.constant.Constants;
import com.zenbefen.android.library.basehz.exception.CrashHandler;
import com.zenbefen.android.library.basehz.file.FileHelper;
import com.zenbefen.android.library.basehz.file.SharedPreferenceService;
import com.zenbefen.android.library.basehz.util.ScreenUtil;
import com.zenbefen.android.library.basehz.util.SystemPropertyUtil;
import com.zenbefen.android.library.basehz.util.Util;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.ImageFetcher;

public abstract class BaseActivity extends FragmentActivity {
    // ~ Static fields/initializers
    // =============================================
    public static final int REQUEST_LAYOUT_VISIBLE = 1;
    public static final int REQUEST_LAYOUT_GONE = 2;
    public static final int LOADING_FAILURE_LAYOUT_VISIBLE = 3;
    public static final int LOADING_FAILURE_LAYOUT_GONE = 4;
    // ~ Instance fields
    // ========================================================
    public Context mContext;
    // fragment 从右到左滑动
    public boolean mCanR2L = true;
    // fragment 从左到右滑动
    public boolean mCanL2R = true;
    public FinalBitmap fb;
    public FinalHttp fh;
    public FinalDb fdb;
    public ImageFetcher mImageFetcher;
    public SharedPreferenceService mSharedPreferenceService = null;
    public RelativeLayout mHeaderLayout;
    public LinearLayout mRequestLayout;
    public LinearLayout mLoadingFailureLayout;
    /**
     * Message codes 1 to 4, the constants above, toggle the two panels. The null checks make a
     * post harmless before initBaseViews runs or when the layout lacks those ids, since
     * findViewById then returns null. The handler is built while the activity is constructed on
     * the main thread, so messages posted from worker threads are handled on the UI thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_LAYOUT_VISIBLE:
                    if (mRequestLayout != null) {
                        mRequestLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case REQUEST_LAYOUT_GONE:
                    if (mRequestLayout != null) {
                        mRequestLayout.setVisibility(View.GONE);
                    }
                    break;
                case LOADING_FAILURE_LAYOUT_VISIBLE:
                    if (mLoadingFailureLayout != null) {
                        mLoadingFailureLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case LOADING_FAILURE_LAYOUT_GONE:
                    if (mLoadingFailureLayout != null) {
                        mLoadingFailureLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    /**
     * Last active network read by netChangeListener; null until that method first runs, and null
     * again whenever no network is active.
     */
    protected NetworkInfo networkInfo;
    /**
     * Forwards only connectivity broadcasts to netChangeListener; registered at the end of
     * onCreate and unregistered in onDestroy, so it lives as long as the activity.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(),
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                netChangeListener();
            }
        }
    };
    // 手势滑动的起点和终点坐标
    int x1 = 0;
    int y1 = 0;
    /**
     * x1 and y1 keep the last ACTION_DOWN position between events; x2 and y2 are overwritten on
     * each ACTION_UP.
     */
    int x2 = 0;
    int y2 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;


        // Each piece of process-wide setup runs only while its marker is still empty, so whichever
        // activity or fragment is created first does the work and later ones skip it.
        if (Variable.mApplicationContext == null) {
            Variable.mApplicationContext = this.getApplicationContext();
        }

        if (Variable.WIDTH == 0) {
            ScreenUtil.initScreenProperties(this);
        }
        if (TextUtils.isEmpty(Constants.API_HOST)) {
            SystemPropertyUtil.initSystemProperties(this, null);
        }
        if (Variable.mModuleMap == null || Variable.mModuleMap.size() == 0) {
            FileHelper.initModule(this);
        }

        fb = FinalBitmap.create(this);

        fh = new FinalHttp();
        // A failure creating the database is printed and swallowed, leaving fdb null, so code
        // using fdb must allow for that.
        try {
            fdb = FinalDb.create(this, Variable.DATABASE_NAME,
                    Variable.IS_DEBUG, Variable.DATABASE_VERSION,
                    new FinalDb.DbUpdateListener() {
                        @Override
                        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                            System.out.println("-->" + oldVersion + "," + newVersion);
                        }
                    });
        }catch (Exception e) {
            e.printStackTrace();
        }


        mImageFetcher = FinalBitmap.getImageFetcher(this,
                R.drawable.default_pic);

        mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);

        // Release builds send uncaught exceptions from threads without their own handler to
        // CrashHandler; debug builds keep the platform default.
        if (!Variable.IS_DEBUG) {
            CrashHandler crashHandler = CrashHandler.getInstance();
            // 注册crashHandler
            crashHandler.init(getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }


        registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Must run after setContentView. header_layout is cast to RelativeLayout, so the layout must
     * use that type for the id; missing ids just leave the fields null.
     */
    public void initBaseViews() {
        mHeaderLayout = (RelativeLayout) findViewById(R.id.header_layout);
        mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
    }

    /**
     * Handles back on key-down by calling goBack, and returns false for every key without calling
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回键
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
        }
        return false;
    }

    /**
     * Each startActivity through this class slides the new screen in from the right;
     * startActivityNoAnim avoids this by calling the superclass directly.
     */
    @Override
    public void startActivity(Intent it) {
        super.startActivity(it);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Result-returning variant with the same slide-in animation.
     */
    public void startActivityForResult2(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void startActivityNoAnim(Intent it) {
        super.startActivity(it);
    }

    /**
     * Finishes with the reverse slide, so going back mirrors the forward animation.
     */
    public void goBack() {
        finish();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // After exitApp(true), each activity closes itself when it next starts, unwinding the back
        // stack one screen at a time.
        MainApplication ap = (MainApplication) getApplication();
        if (ap.isExitApp()) {
            finish();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lets the image fetcher run tasks again after onPause told it to exit early.
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // While hidden, work is unpaused so queued loads are not left blocked, pending tasks are
        // told to quit early, and the cache is flushed.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. The image cache is closed here, so
        // mImageFetcher must not be used after onDestroy.
        unregisterReceiver(mBroadcastReceiver);
        mImageFetcher.closeCache();
    }

    public void showToast(String msg) {
        CustomToast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg, int time) {
        CustomToast.makeText(mContext, msg, time).show();
    }


    public void showToast(int res) {
        CustomToast.makeText(mContext, res, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int res, int time) {
        CustomToast.makeText(mContext, res, time).show();
    }

    /**
     * Hook for a right-to-left swipe; the base version only logs, so a subclass overrides it to
     * act.
     */
    public void right2Left() {
        Util.i("Base", "right2Left");
    }

    /**
     * A left-to-right swipe goes back by default.
     */
    public void left2Right() {
        Util.i("Base", "left2Right");
        goBack();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try{
            // Looked up by name on each touch. Only an instance of exactly that class bypasses
            // swipe detection; if the class is absent, the exception is ignored and detection
            // runs.
            Class<?> module = Class.forName("com.zenbefen.android.hz24.ModuleActivity");
            Class<?> thisClazz = this.getClass();
            if(module == thisClazz){
                return super.dispatchTouchEvent(ev);
            }
        }catch (Exception e){

        }


        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = (int) ev.getX();
                y1 = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:

                x2 = (int) ev.getX();
                y2 = (int) ev.getY();

                int absy = Math.abs(y1-y2);
                int absx = Math.abs(x1-x2);
                // 水平滑动超过200像素且与水平方向夹角小于15度时视为横向滑动
                double angle = Math.toRadians(15);
                // Checking the distance first also keeps absx above zero for the division below,
                // provided LEFT_RIGHT_DISTANCE is not negative.
                if ( absx > Constants.LEFT_RIGHT_DISTANCE ){
                    // Example: down at (500,300) and up at (100,340) give absx 400 and absy 40.
                    // The ratio 0.1 is under tan 15°, about 0.268, so if 400 exceeds
                    // LEFT_RIGHT_DISTANCE the swipe counts, and x1 > x2 selects right2Left.
                    double tan = (double) absy / absx;
                    if (tan < Math.tan(angle)){
                        if (x1 > x2) {
                            right2Left();
                        } else {
                            left2Right();
                        }
                    }
                }

                break;
        }


        // The touch is passed on after detection in every case, so child views still receive the
        // gesture that triggered a swipe action.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Dispatches without swipe detection, for subclasses that override dispatchTouchEvent but need
     * the plain FragmentActivity path.
     */
    public boolean myDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Refreshes networkInfo on each connectivity broadcast; getActiveNetworkInfo returns null when
     * no network is connected. An override should call super to keep the field current.
     */
    protected void netChangeListener() {
        ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectionManager.getActiveNetworkInfo();
    }
}
