/*
 * Drives the app's start-up under Robolectric as a runnable program: main runs the single test
 * through JUnitCore, and start() launches twice and then saves a PNG of the final window. Each
 * launch begins at the splash and follows every activity it starts, advancing the paused main
 * looper by simulated time. It clicks the guide's button when the guide waits, and keeps waiting
 * while the splash shows its ad. resolve turns each started intent into an activity class, and
 * show with texts prints the visible text of every screen reached.
 */
package com.zenbefen.android.hzhelp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.welcome.Guide2Activity;
import com.zenbefen.android.hzhelp.welcome.WelcomeActivity2;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would, hosted by Robolectric: the launcher screen, past the splash,
 * through the screens it starts; then starts it a second time, as a user reopening it (the splash
 * then shows the ad the first run fetched). Prints each resumed screen and its visible texts, and
 * writes the last one to target/screen.png. Run with README's start command (the backend
 * replacement first).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Exits with 0 when every test passed and 1 otherwise, after printing each failure's stack
     * trace, so a shell script can test the result.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (org.junit.runner.notification.Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The screen this launch returns is not used; only what it leaves in the app's preferences
        // and files affects the second launch.
        launch();
        System.out.println("second start:");
        Activity activity = launch();
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out decor view, and NATIVE graphics mode makes
        // draw render real pixels into it; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/screen.png");
    }

    /** One start from the launcher screen; returns the screen it ends on. */
    private static Activity launch() throws Exception {
        // setup() takes the activity through create, start and resume, so its views are inflated
        // and visible before texts are read.
        Activity activity = Robolectric.buildActivity(WelcomeActivity2.class).setup().get();
        show(activity);
        // At most five rounds; each round advances to the next screen, waits again on a splash
        // that is showing its ad, or stops. Splash to guide to main uses two rounds, and every
        // round spent waiting on the ad uses one more.
        for (int i = 0; i < 5; i++) {
            // Four simulated seconds let the current screen's delayed posts run, such as the
            // splash's timed hand-off.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // getNextStartedActivity removes the intent it returns, so each started intent is
            // handled once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The guide starts nothing on its own, so when nothing was started its button is
            // clicked and the queue is read again.
            if (next == null && activity instanceof Guide2Activity) {
                // 引导页：像用户一样点“进入”
                activity.findViewById(R.id.guide_skip_guide_btn).performClick();
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null && activity instanceof WelcomeActivity2 && activity.findViewById(R.id.ad_layout).isShown()) {
                // 闪屏正在放广告（上次启动时下载的），放完后再走
                System.out.println("  ad shown on the splash");
                continue;
            }
            if (next == null) {
                break;
            }
            // The next screen is built with the intent it was started with, so that intent's
            // action and extras reach it.
            activity = Robolectric.buildActivity(resolve(activity, next), next).setup().get();
            // Network replies arrive on other threads and post back to the main looper, so the
            // printout waits for them before it is taken.
            waitForNetwork();
            show(activity);
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolve(Activity from, Intent intent) throws Exception {
        // An explicit component names the class directly; an action-only intent, like the one the
        // guide uses for the main screen, is matched through the manifest.
        if (intent.getComponent() != null) {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        }
        ResolveInfo info = from.getPackageManager().resolveActivity(intent, 0);
        return (Class<? extends Activity>) Class.forName(info.activityInfo.name);
    }

    private static void waitForNetwork() throws InterruptedException {
        // Twenty rounds take about 2 seconds of real time, which lets background threads finish,
        // and 6 seconds of looper time, which runs whatever callbacks they posted.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    private static void show(Activity activity) {
        StringBuilder sb = new StringBuilder();
        texts(activity.getWindow().getDecorView(), sb);
        System.out.println("screen: " + activity.getClass().getName() + "\n  texts:" + sb);
    }

    /**
     * Depth-first walk in child order; isShown is false under any hidden ancestor, so hidden
     * subtrees are skipped whole. Empty texts are left out, giving output such as " [a] [b]".
     */
    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
