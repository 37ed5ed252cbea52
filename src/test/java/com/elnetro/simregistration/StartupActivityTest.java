/*
 * Drives the startup slide pager through its binding. The test checks the attached pages, then
 * lets the real timer move slide 0 to 1, then steps through the slides by hand and uses the
 * register button on the last slide. The register view is checked after each step, because its
 * visibility follows the current slide.
 */
package com.elnetro.simregistration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Test
    public void slidesAdvanceByThemselvesAndRegisterOnLastOpensLogin() throws Exception {
        // Paused (timer stopped) and back on slide 0, in case a slow start let the timer move on.
        ActivityController<StartupActivity> c = Robolectric.buildActivity(StartupActivity.class).setup().pause();
        StartupActivity a = c.get();
        ViewPager vp = a.binding.viewPager;
        View register = a.binding.register;
        vp.setCurrentItem(0, false);
        assertEquals(3, vp.getAdapter().getCount());
        int firsts = 0;
        // Only the pages the pager has attached as children are checked; exactly one must carry
        // header1, and only that page shows txtTitle.
        for (int i = 0; i < vp.getChildCount(); i++) {
            View page = vp.getChildAt(i);
            String header = ((TextView) page.findViewById(R.id.txt_header)).getText().toString();
            boolean first = header.equals(a.getString(R.string.header1));
            firsts += first ? 1 : 0;
            assertTrue(header, first || header.equals(a.getString(R.string.header2)));
            assertEquals(first ? View.VISIBLE : View.GONE, page.findViewById(R.id.txtTitle).getVisibility());
        }
        assertEquals(1, firsts);
        assertEquals(View.GONE, register.getVisibility());

        // onResume restarts the real 10 s timer (bounded wait).
        c.resume();
        // Since the timer runs in real time, the loop sleeps and idles the looper so the timer's
        // switch can run, with at most 1200 polls of 50 ms, a 60 s bound.
        for (int i = 0; i < 1200 && vp.getCurrentItem() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Pausing again keeps a second automatic advance from racing the manual nextScreen steps
        // below.
        c.pause();
        assertEquals(1, vp.getCurrentItem());
        assertEquals(View.GONE, register.getVisibility());
        a.nextScreen();
        assertEquals(2, vp.getCurrentItem());
        assertEquals(View.VISIBLE, register.getVisibility());
        a.nextScreen();
        assertEquals(0, vp.getCurrentItem());
        assertEquals(View.GONE, register.getVisibility());

        vp.setCurrentItem(2);
        register.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", SessionManager.getString("startup", a));
    }
}
