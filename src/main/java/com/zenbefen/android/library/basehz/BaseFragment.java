/*
 * Base fragment mirroring BaseActivity. onCreate runs the same lazy process-wide setup through the
 * host activity, builds the afinal helpers, and registers a connectivity receiver on the activity
 * that onDestroy removes. initBaseViews looks up the header, request and loading-failure panels
 * inside mContentView and wires the header's left image to left2Right, which asks the host
 * BaseActivity to go back. mHandler toggles the two panels by message code, and the ImageFetcher
 * is paused and resumed with the fragment's lifecycle.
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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenbefen.android.library.basehz.common.Variable;
import com.zenbefen.android.library.basehz.component.CustomToast;
import com.zenbefen.android.library.basehz.constant.Constants;
import com.zenbefen.android.library.basehz.file.FileHelper;
import com.zenbefen.android.library.basehz.file.SharedPreferenceService;
import com.zenbefen.android.library.basehz.util.ScreenUtil;
import com.zenbefen.android.library.basehz.util.SystemPropertyUtil;
import com.zenbefen.android.library.basehz.util.Util;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.ImageFetcher;

public abstract class BaseFragment extends Fragment {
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
    /**
     * Root view that the subclass must assign before initBaseViews, since every base view lookup
     * searches inside it.
     */
    public View mContentView = null;
    public LinearLayout mHeaderLayout;
    public LinearLayout mRequestLayout;
    public LinearLayout mLoadingFailureLayout;
    /**
     * Left image in the header; clicking it runs left2Right.
     */
    protected ImageView leftTv;
    protected NetworkInfo networkInfo;
    /**
     * Set only by the one-argument constructor. It stays null when the fragment is built with the
     * no-argument one, which Android uses when it re-creates a fragment.
     */
    public String module_id;
    /**
     * Registered on the host activity rather than on the fragment; see onCreate and onDestroy.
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
    /**
     * Shows or hides the request and loading-failure layouts, the same as in BaseActivity.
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

    public BaseFragment() {
    }

    public BaseFragment(String module_id) {
        this.module_id = module_id;
    }

    // ~ Methods
    // ================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity serves as the context for everything below, which requires the
        // fragment to be attached, as it is during onCreate.
        mContext = getActivity();

        // Same once-per-process guards as BaseActivity.onCreate, so whichever component runs first
        // performs the setup.
        if (Variable.WIDTH == 0) {
            ScreenUtil.initScreenProperties(mContext);
        }
        if (TextUtils.isEmpty(Constants.API_HOST)) {
            SystemPropertyUtil.initSystemProperties(mContext, null);
        }
        if (Variable.mModuleMap == null || Variable.mModuleMap.size() == 0) {
            FileHelper.initModule(mContext);
        }

        fh = new FinalHttp();
        fb = FinalBitmap.create(getActivity());

        // This creation is not inside a try/catch, so an exception here propagates out of
        // onCreate.
        fdb = FinalDb.create(mContext, Variable.DATABASE_NAME,
                Variable.IS_DEBUG, Variable.DATABASE_VERSION,
                new FinalDb.DbUpdateListener() {
                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                    }
                });

        mImageFetcher = FinalBitmap.getImageFetcher(getActivity(),
                R.drawable.default_pic);

        mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);


        // Registered on the activity, so the matching unregister in onDestroy also goes through
        // getActivity().
        getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Requires mContentView to be set and the header layout to contain header_first_left. Unlike
     * the other lookups, leftTv is used at once, so a missing id throws. header_layout is cast to
     * LinearLayout here, whereas BaseActivity expects a RelativeLayout.
     */
    public void initBaseViews() {
        mHeaderLayout = (LinearLayout) mContentView
                .findViewById(R.id.header_layout);
        mRequestLayout = (LinearLayout) mContentView
                .findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView
                .findViewById(R.id.loading_failure_layout);
        leftTv = (ImageView) mHeaderLayout
                .findViewById(R.id.header_first_left);
        leftTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                left2Right();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same pause handling as BaseActivity: pending image tasks exit early and the cache is
        // flushed while the fragment is paused.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate and closes the image cache, so mImageFetcher
        // must not be used afterwards.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        mImageFetcher.closeCache();

    }


    /**
     * Adds the forward slide animation on the host activity after the request is started.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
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
     * Hook for subclasses; only logs here.
     */
    public void right2Left() {
        Util.i("Base", "right2Left");
    }

    /**
     * Casts mContext, the host activity, to BaseActivity, so the host must extend it. goBack
     * finishes the whole activity, not just this fragment.
     */
    public void left2Right() {
        ((BaseActivity) mContext).goBack();
    }


    /**
     * Updates networkInfo from the host's ConnectivityManager; null means no network is active. An
     * override should call super to keep the field current.
     */
    protected void netChangeListener() {
        ConnectivityManager connectionManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectionManager.getActiveNetworkInfo();
    }
}
