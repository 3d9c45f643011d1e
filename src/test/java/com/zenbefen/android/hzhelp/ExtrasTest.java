/*
 * Covers the sharing and settings extras: the share platform grid and share composer, the about
 * text, recommended apps, cache clearing, the guide, and two screens that only need to open.
 * Sharing starts from request 1 in the detail screen through sharePlats. pick clicks a grid cell
 * and settles, so its background work and toasts are done before the caller checks them. Most
 * paths end in a toast or in starting the next screen, and that screen's intent is read from the
 * Robolectric shadow.
 */
package com.zenbefen.android.hzhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.hzhelp.needhelp.NeedHelpDetailActivity;
import com.zenbefen.android.hzhelp.needhelp.ScanPicActivity;
import com.zenbefen.android.hzhelp.setting.AboutUsActivity;
import com.zenbefen.android.hzhelp.setting.Loing3TestActivity;
import com.zenbefen.android.hzhelp.setting.RecommendAppsActivity;
import com.zenbefen.android.hzhelp.setting.SettingActivity;
import com.zenbefen.android.hzhelp.share.AccessTokenKeeper;
import com.zenbefen.android.hzhelp.share.Authorize;
import com.zenbefen.android.hzhelp.share.SharePlatsActivity;
import com.zenbefen.android.hzhelp.share.ShareToActivity;
import com.zenbefen.android.hzhelp.util.UmengUtil;
import com.zenbefen.android.hzhelp.webview.WebViewActivity;
import com.zenbefen.android.hzhelp.welcome.Guide2Activity;

import net.tsz.afinal.bitmap.core2.BitmapCommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public class ExtrasTest extends AppTestBase {

    /**
     * The share text is built from the requester's name and the request content, as the exact
     * content extra shows.
     */
    static SharePlatsActivity sharePlats() throws Exception {
        NeedHelpDetailActivity detail = DetailTest.open("1", 4);
        detail.findViewById(R.id.header_first_right).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals("【市民小王求助： 3路公交早高峰太挤】", share.getStringExtra("content"));
        return Robolectric.buildActivity(SharePlatsActivity.class, share).setup().get();
    }

    static void pick(SharePlatsActivity plats, int position) throws Exception {
        GridView grid = (GridView) plats.findViewById(R.id.grid);
        // The adapter makes the view for that position, and performItemClick passes it along with
        // the position, as a real tap would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        Backend.settle();
    }

    @Test
    public void shareRequestToPlatformsThatAreNotThere() throws Exception {
        SharePlatsActivity plats = sharePlats();
        // Four platforms are offered. Positions 2 and 3 report that their client app is missing,
        // position 0 fails authorization because no token is stored, and position 1 starts
        // Authorize.
        assertEquals(4, ((GridView) plats.findViewById(R.id.grid)).getAdapter().getCount());
        pick(plats, 2);
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        pick(plats, 3);
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        pick(plats, 0);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        pick(plats, 1);
        assertEquals(Authorize.class.getName(), shadowOf(plats).getNextStartedActivity().getComponent().getClassName());
        plats.findViewById(R.id.cancel_btn).performClick();
        assertTrue(plats.isFinishing());
    }

    @Test
    public void composeWithAStoredTokenChecksTheTextAndReportsTheFailedPost() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A stored token for the first platform lets position 0 start the composer instead of
        // failing. The simulated network location ends up in Variable.LAT.
        AccessTokenKeeper.keepAccessToken(app, new Oauth2AccessToken("sina-token", "3600"));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.16);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);

        SharePlatsActivity plats = sharePlats();
        pick(plats, 0);
        Intent compose = shadowOf(plats).getNextStartedActivity();
        ShareToActivity share = Robolectric.buildActivity(ShareToActivity.class, compose).setup().get();
        Backend.settle();
        assertEquals("30.25", Variable.LAT);
        EditText text = (EditText) share.findViewById(R.id.comment_edit);
        assertTrue(text.getText().toString().startsWith("【市民小王求助： 3路公交早高峰太挤】"));
        TextView counter = (TextView) share.findViewById(R.id.text);
        // The counter shows how many of 140 characters are left, so a 20-character text reads
        // "120".
        assertEquals(String.valueOf(140 - text.length()), counter.getText().toString());

        // Text made only of whitespace counts as empty.
        text.setText(" ");
        share.findViewById(R.id.comment_send_btn).performClick();
        assertEquals("分享内容不能为空", ShadowToast.getTextOfLatestToast());
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 141; i++) {
            tooLong.append('字');
        }
        // At 141 characters the send button is disabled and the counter reads "1", one character
        // over the limit.
        text.setText(tooLong);
        assertFalse(share.findViewById(R.id.comment_send_btn).isEnabled());
        assertEquals("1", counter.getText().toString());
        text.setText("3路公交早高峰太挤，大家一起联名吧");
        // Valid text is sent, the post fails, and the composer reports the failure with a toast.
        share.findViewById(R.id.comment_send_btn).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "分享失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aboutUsShowsTheConfiguredText() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.about_us_btn).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.text)).getText().toString().contains("城市互助平台"));
    }

    @Test
    public void recommendedAppsListTheConfiguredAppAndOpenItsPage() throws Exception {
        // UmengUtil.initUmeng runs before the settings screen is built, and after that the
        // recommend entry is visible.
        UmengUtil.initUmeng(RuntimeEnvironment.getApplication());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.app_recommend_btn).getVisibility());
        setting.findViewById(R.id.app_recommend_btn).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        final RecommendAppsActivity apps = Robolectric.buildActivity(RecommendAppsActivity.class, intent).setup().get();
        final ListView list = (ListView) apps.findViewById(R.id.listview);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list fills from a background request, and exactly one app is expected.
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("杭州公交", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Tapping the row starts an implicit intent. Its action resolves through the package
        // manager to WebViewActivity, and the app's page travels as the url extra.
        row.performClick();
        Intent open = shadowOf(apps).getNextStartedActivity();
        assertEquals("com.zenbefen.android.hzhelp.webview", open.getAction());
        assertEquals(WebViewActivity.class.getName(), apps.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        assertEquals("http://apps.example.com/hzbus/", open.getStringExtra("url"));

        // left while the list still loads: its loading dialog goes with it
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            public void execute(Runnable never) {
            }
        });
        org.robolectric.android.controller.ActivityController<RecommendAppsActivity> left =
                Robolectric.buildActivity(RecommendAppsActivity.class, intent).setup();
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        left.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void guideFromSettingsReturnsToSettingsAndTheCacheIsCleared() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With external storage reported as mounted, the image cache directory is available. A
        // 4096-byte file there makes the shown size 4 KB, so the test waits for a value ending in
        // KB.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File cached = new File(BitmapCommonUtils.getExternalCacheDir(app), "img-cache-test");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[4096]);
        out.close();
        final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final TextView size = (TextView) setting.findViewById(R.id.clear_cache_tv);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return size.getText().toString().endsWith("KB");
            }
        });

        // Clearing reports completion with a toast, after which the size reads "0Byte" and the
        // file is gone.
        setting.findViewById(R.id.clear_cache_layout).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "清除完成".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("0Byte", size.getText().toString());
        assertFalse(cached.exists());

        setting.findViewById(R.id.feed_back_btn).performClick();
        // IS_FIRST_OPEN is set false before the guide opens. Skipping then finishes the guide and
        // starts no other activity, which leaves settings on top.
        Variable.IS_FIRST_OPEN = false;
        setting.findViewById(R.id.guide_btn).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        Guide2Activity guide = Robolectric.buildActivity(Guide2Activity.class, intent).setup().get();
        guide.findViewById(R.id.guide_skip_guide_btn).performClick();
        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void screensNothingStartsStillOpen() {
        // ScanPicActivity only has to stay open when given an image URL.
        ScanPicActivity scan = Robolectric.buildActivity(ScanPicActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1:" + Backend.PORT + "/img/1E88E5.png")).setup().get();
        assertFalse(scan.isFinishing());
        // With no active network, Loing3TestActivity hides the third-party login rows.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Loing3TestActivity test = Robolectric.buildActivity(Loing3TestActivity.class).setup().get();
        assertEquals(View.GONE, test.findViewById(R.id.sina_tencent_layout).getVisibility());
    }
}
