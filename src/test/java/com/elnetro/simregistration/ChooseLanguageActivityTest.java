/*
 * Tests of the language chooser. choose clicks every radio child whose label matches the given
 * name. next presses Next and returns the class name of the started activity, or null when nothing
 * was started. The test checks the German default, the alert shown without a choice, Hungarian
 * texts in the onboarding, storing English and opening StartupActivity, and going straight to
 * LoginActivity once the session's "startup" flag is "1".
 */
package com.elnetro.simregistration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChooseLanguageActivityTest {

    /**
     * Every child is cast to TextView, so the group must hold only text-bearing buttons. A name
     * that appears twice would be clicked twice.
     */
    private static void choose(ChooseLanguageActivity a, String name) {
        RadioGroup group = a.findViewById(R.id.gropheader);
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView b = (TextView) group.getChildAt(i);
            if (b.getText().toString().equals(name)) b.performClick();
        }
    }

    private static String next(ChooseLanguageActivity a) {
        a.findViewById(R.id.next_tv).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void choosingEnglishStoresItAndOpensOnboardingFirstThenLogin() {
        ChooseLanguageActivity a = Robolectric.buildActivity(ChooseLanguageActivity.class).setup().get();
        assertEquals("de", a.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // With no language chosen, Next starts nothing and shows an alert instead.
        assertNull(next(a));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Please select the language",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        // Another language: the onboarding that Next opens shows its texts in it.
        ChooseLanguageActivity hu = Robolectric.buildActivity(ChooseLanguageActivity.class).setup().get();
        choose(hu, "Magyar");
        hu.findViewById(R.id.next_tv).performClick();
        // The onboarding is built from the very intent the Hungarian chooser started, so it
        // inherits that choice.
        StartupActivity s = Robolectric.buildActivity(StartupActivity.class, shadowOf(hu).getNextStartedActivity()).setup().get();
        assertEquals("Regisztráció", ((TextView) s.findViewById(R.id.register)).getText().toString());

        // The first chooser is still open, because choosing for onboarding does not finish it.
        choose(a, "English");
        assertEquals("NEXT", ((TextView) a.findViewById(R.id.next_tv)).getText().toString());
        assertEquals("en", AppPreferences.instance().getLanguage());
        assertEquals(StartupActivity.class.getName(), next(a));
        assertFalse(a.isFinishing());

        // Once onboarding is done, a new chooser runs in English and goes straight to the login.
        SessionManager.putString("startup", "1", a);
        // The "en" stored above carries over, so this chooser starts in English.
        ChooseLanguageActivity b = Robolectric.buildActivity(ChooseLanguageActivity.class).setup().get();
        assertEquals("en", b.getResources().getConfiguration().getLocales().get(0).getLanguage());
        choose(b, "English");
        assertEquals(LoginActivity.class.getName(), next(b));
        // Unlike the onboarding route, the login route finishes the chooser.
        assertTrue(b.isFinishing());
    }
}
