package com.zenbefen.android.hzhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.welcome.Guide2Activity;
import com.zenbefen.android.hzhelp.welcome.WelcomeActivity2;
import com.zenbefen.android.library.basehz.file.SharedPreferenceService;
import com.zenbefen.android.library.basehz.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsSplashThenGuideThenMainAndItsFourTabs() throws Exception {
        WelcomeActivity2 welcome = Robolectric.buildActivity(WelcomeActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent guideIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Guide2Activity.class.getName(), guideIntent.getComponent().getClassName());

        Guide2Activity guide = Robolectric.buildActivity(Guide2Activity.class, guideIntent).setup().get();
        guide.findViewById(R.id.guide_skip_guide_btn).performClick();
        Intent mainIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals("com.zenbefen.android.hzhelp.maintype.1", mainIntent.getAction());
        assertEquals(MainActivity.class.getName(),
                guide.getPackageManager().resolveActivity(mainIntent, 0).activityInfo.name);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.helping_btn).getParent();
        assertEquals(4, tabs.getChildCount());
        TextView settingBtn = (TextView) main.findViewById(R.id.header_first_left);
        assertEquals(View.GONE, settingBtn.getVisibility());
        MainViewPager pager = (MainViewPager) main.findViewById(R.id.viewpager);
        int[] buttons = {R.id.helping_btn, R.id.newhelp_btn, R.id.goldhelp_btn, R.id.needhelp_btn};
        for (int i = 0; i < 4; i++) {
            tabs.check(buttons[i]);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, settingBtn.getVisibility());
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, main.findViewById(R.id.header_first_right).getVisibility());
        }
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterStartOfTheSameVersionGoesStraightToMain() throws Exception {
        SharedPreferenceService.getInstance(RuntimeEnvironment.getApplication())
                .put("APP_VERSION_NAME", Util.getVersionName(RuntimeEnvironment.getApplication()));
        WelcomeActivity2 welcome = Robolectric.buildActivity(WelcomeActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
