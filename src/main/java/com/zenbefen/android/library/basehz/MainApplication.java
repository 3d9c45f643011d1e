/*
 * On process start, the application records itself as a static singleton, initialises the Baidu
 * map engine, registers with the WeChat SDK and configures Universal Image Loader. It also holds
 * the exit flag that BaseActivity.onStart reads to close activities, and a nested listener that
 * reports map network and key errors as toasts.
 */
package com.zenbefen.android.library.basehz;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.zenbefen.android.library.basehz.component.CustomToast;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MainApplication extends Application {

    /**
     * Becomes false once the map SDK reports a key error to MyGeneralListener; no code in this
     * class sets it back to true.
     */
    public boolean m_bKeyRight = true;
    public BMapManager mBMapManager = null;
    public static final String strKey = "YOUR_BAIDU_MAP_KEY";
    private static MainApplication mInstance = null;
    private static final String wx_app_id = "YOUR_WX_APP_ID";
    private IWXAPI wxApi;

    /**
     * Read by BaseActivity.onStart; changed only in onCreate, which resets it on process start,
     * and in exitApp.
     */
    private boolean mIsExitApp = false;

    @Override
    public void onCreate() {

        super.onCreate();
        mIsExitApp = false;
        // Set before the map engine starts because its error toast calls getInstance(), which
        // returns null until this line runs.
        mInstance = this;
        initEngineManager(this); // 初始化百度地图的
        reg2Wx();
        //init ImageLoader
        initImageLoader(this);

    }

    /**
     * Uses five loader threads one step below normal priority and a 1 MiB (1024 × 1024 bytes) LRU
     * memory cache that keeps one size per image. Disk file names are MD5-hashed, and LIFO order
     * loads the most recently requested images first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(5)
                .memoryCache(new LruMemoryCache(1024 * 1024))
                .memoryCacheSize(1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();


        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onTerminate() {
        if (mBMapManager != null) {
            mBMapManager.destroy();
            mBMapManager = null;
        }
        super.onTerminate();
    }

    /**
     * Reuses an existing manager. When init returns false, a long toast is shown and the manager
     * is kept.
     */
    public void initEngineManager(Context context) {
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(context);
        }

        if (!mBMapManager.init(strKey, new MyGeneralListener())) {
            CustomToast.makeText(MainApplication.getInstance()
                    .getApplicationContext(), "BMapManager  初始化错误",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void reg2Wx() {
        wxApi = WXAPIFactory.createWXAPI(this, wx_app_id, true);
        wxApi.registerApp(wx_app_id);
    }

    public static MainApplication getInstance() {
        return mInstance;
    }

    /**
     * Passing true makes each BaseActivity finish in its next onStart; the flag stays set until
     * exitApp(false) is called.
     */
    public void exitApp(boolean b) {

        mIsExitApp = b; // 关闭应用
    }

    public boolean isExitApp() {

        return mIsExitApp;
    }

    /**
     * 常用事件监听，用来处理通常的网络错误，授权验证错误等
     */
    public static class MyGeneralListener implements MKGeneralListener {

        public MyGeneralListener() {
        }

        /**
         * Only code 3 produces a toast; other network states are ignored.
         */
        @Override
        public void onGetNetworkState(int iError) {
            // 3: 网络数据错误
            if (iError == 3) {
                CustomToast.makeText(MainApplication.getInstance()
                        .getApplicationContext(), "输入正确的检索条件",
                        Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Only code 300 is handled: it shows a toast and clears m_bKeyRight on the singleton.
         */
        @Override
        public void onGetPermissionState(int iError) {
            // 300: 授权Key错误
            if (iError == 300) {
                CustomToast.makeText(MainApplication.getInstance()
                        .getApplicationContext(), "请输入正确的授权Key！",
                        Toast.LENGTH_LONG).show();
                MainApplication.getInstance().m_bKeyRight = false;
            }
        }
    }

}
