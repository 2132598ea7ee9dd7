/*
 * Runs the launch screen twice in one test. The first start waits out the splash, pages through
 * the three guide pages, taps enter and checks the sign-in choices popup. The second start must
 * hide the guide and show the popup directly. Both starts share one test method because
 * Robolectric resets the application between tests, so whatever the first start records must
 * survive into the second.
 */
package com.belriria.toplay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import com.belriria.toplay.R;
import com.belriria.toplay.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the launcher runs its splash countdown, shows the first-run guide, and after "enter" the
 * sign-in choices; a second start skips the guide. Prints the text of each screen it reaches (this is
 * also the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Starts the backend replacement and sets its address before any screen is built.
        AppHost.server();
    }

    @Test
    public void firstRunShowsTheGuideThenTheSignInChoicesAndASecondStartSkipsTheGuide() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("== splash\n" + AppHost.text(login.getWindow().getDecorView()));
        // Advances the main looper's clock by 1.5 s so that the splash countdown's timers fire.
        AppHost.idle(1500);

        assertEquals(View.VISIBLE, login.findViewById(R.id.welcome_layout).getVisibility());
        ViewPager pager = (ViewPager) login.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            AppHost.idle(100);
            System.out.println("== guide page " + (page + 1) + "\n" + AppHost.text(pager.getChildAt(page)));
        }
        login.findViewById(R.id.guide_enter).performClick();
        AppHost.idle(1000);
        // Read from the application's shadow, which tracks the latest popup shown from any screen.
        PopupWindow choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(choices.isShowing());
        String text = AppHost.text(choices.getContentView());
        System.out.println("== sign-in choices\n" + text);
        assertTrue(text.contains("协议"));
        choices.dismiss();
        login.finish();

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.idle(1500);
        // The check is GONE, not INVISIBLE, so the guide takes no part in the layout on the second
        // start.
        assertEquals(View.GONE, again.findViewById(R.id.welcome_layout).getVisibility());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
