package com.zenbefen.android.hzhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

import java.time.Duration;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsSplashThenGuideThenMainWithFourTabs() throws Exception {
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
        tabs.check(R.id.needhelp_btn);
        assertEquals(View.VISIBLE, settingBtn.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.header_first_right).getVisibility());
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
