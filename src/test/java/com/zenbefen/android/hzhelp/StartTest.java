/*
 * Tests the start-up path. A fresh install goes splash, guide, then main, and main's four tabs,
 * back key and ad fetch are checked, followed by a second splash that shows and saves that ad
 * before going to main. A stored version name equal to the current one sends the splash straight
 * to main. Both tests run on the same activities and the same simulated main looper, and the
 * second splash reads the preferences and files the first run wrote.
 */
package com.zenbefen.android.hzhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.hzhelp.welcome.Guide2Activity;
import com.zenbefen.android.hzhelp.welcome.WelcomeActivity2;
import com.zenbefen.android.library.basehz.file.SharedPreferenceService;
import com.zenbefen.android.library.basehz.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsSplashThenGuideThenMainAndItsFourTabs() throws Exception {
        WelcomeActivity2 welcome = Robolectric.buildActivity(WelcomeActivity2.class).setup().get();
        // Four simulated seconds cover the splash's delay before it starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent guideIntent = shadowOf(welcome).getNextStartedActivity();
        // With no version name stored yet, the splash goes to the guide.
        assertEquals(Guide2Activity.class.getName(), guideIntent.getComponent().getClassName());

        Guide2Activity guide = Robolectric.buildActivity(Guide2Activity.class, guideIntent).setup().get();
        guide.findViewById(R.id.guide_skip_guide_btn).performClick();
        Intent mainIntent = shadowOf(guide).getNextStartedActivity();
        // The guide starts main through an action, not a class, so the class is checked by
        // resolving that action through the manifest.
        assertEquals("com.zenbefen.android.hzhelp.maintype.1", mainIntent.getAction());
        assertEquals(MainActivity.class.getName(),
                guide.getPackageManager().resolveActivity(mainIntent, 0).activityInfo.name);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // The tab bar is reached as the parent of one of its buttons.
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.helping_btn).getParent();
        assertEquals(4, tabs.getChildCount());
        TextView settingBtn = (TextView) main.findViewById(R.id.header_first_left);
        assertEquals(View.GONE, settingBtn.getVisibility());
        MainViewPager pager = (MainViewPager) main.findViewById(R.id.viewpager);
        int[] buttons = {R.id.helping_btn, R.id.newhelp_btn, R.id.goldhelp_btn, R.id.needhelp_btn};
        // Checking button i must select page i. Only the fourth tab (i == 3) shows both header
        // buttons; for example, i = 1 expects both GONE.
        for (int i = 0; i < 4; i++) {
            tabs.check(buttons[i]);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, settingBtn.getVisibility());
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, main.findViewById(R.id.header_first_right).getVisibility());
        }
        // A single back press on main shows a toast and does not leave the app.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

        // main fetched the server's ad (app.php) and downloaded it; the second start shows it
        final SharedPreferenceService prefs = SharedPreferenceService.getInstance(main);
        Backend.waitFor(new Callable<Boolean>() {
            // The callable reads AD_IMG each time it is called, so a value that the background
            // download writes later is still seen.
            public Boolean call() {
                return prefs.get("AD_IMG", "").endsWith("/img/6D4C41.png");
            }
        });
        // The second splash runs in the same test, so it reads the preferences and files that main
        // wrote.
        WelcomeActivity2 again = Robolectric.buildActivity(WelcomeActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ad_layout).getVisibility());
        assertNotNull(((ImageView) again.findViewById(R.id.ad_img)).getDrawable());
        // The download button copies the ad image into FILE_PATH. The checks that follow expect
        // exactly one file there, a name beginning "wuxi2_", and a size equal to the ad.png in
        // AD_PATH.
        again.findViewById(R.id.ad_download).performClick();
        assertEquals("已保存到手机", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Variable.FILE_PATH).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("wuxi2_"));
        assertEquals(new File(Variable.AD_PATH, "ad.png").length(), saved[0].length());
        // Three more simulated seconds let the splash finish showing the ad and start main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartOfTheSameVersionGoesStraightToMain() throws Exception {
        // Storing the current version name marks this version as already seen, so the splash skips
        // the guide.
        SharedPreferenceService.getInstance(RuntimeEnvironment.getApplication())
                .put("APP_VERSION_NAME", Util.getVersionName(RuntimeEnvironment.getApplication()));
        WelcomeActivity2 welcome = Robolectric.buildActivity(WelcomeActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
