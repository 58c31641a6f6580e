/*
 * Robolectric checks of app start. The launcher intent should resolve to the splash, and the
 * splash should hand over to Home after its delay. Home should list the server's first page of
 * cases under a search header. A first back press on Home should only show a hint, and a splash
 * destroyed early should start nothing. Delayed steps run only when a test advances the main
 * looper's clock.
 */
package com.melderia.doctoronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.melderia.doctoronline.activity.HomeActivity;
import com.melderia.doctoronline.activity.SplashActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Runs before each test so Home's case request has a server to answer it.
        TestServer.start();
    }

    @Test
    public void launcherOpensSplashThenHome() {
        // Asks the package manager for the launcher intent, so the check follows the manifest's
        // launcher entry instead of naming the splash directly.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Moves the main looper's clock 1100 ms forward, enough for the splash's delayed start of
        // Home to run; without it no activity is started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeShowsTheServersFirstPageOfCases() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.can_content_view);
        // one header row (the search box) above the cases
        TestServer.waitUntil("cases loaded", () -> list.getAdapter().getCount() > 1);
        // One header row plus three case rows, the count the server's first page yields.
        assertEquals(1 + 3, list.getAdapter().getCount());
        StringBuilder titles = new StringBuilder();
        // Starts at 1 to skip the header; each title is followed by '|', so each check below must
        // match the end of a whole title.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_diseasetitle);
            titles.append(title.getText()).append('|');
        }
        assertTrue(titles.toString(), titles.toString().contains("老年高血压合并冠心病一例|"));
        assertTrue(titles.toString(), titles.toString().contains("社区获得性肺炎|"));
    }

    @Test
    public void firstBackOnHomeOnlyShowsTheExitHint() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }

    @Test
    public void leavingTheSplashBeforeItsSecondOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Destroying the splash must drop its pending start: the same 1100 ms that opened Home
        // above now yields no started activity.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
