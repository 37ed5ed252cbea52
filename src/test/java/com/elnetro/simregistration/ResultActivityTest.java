/*
 * Tests of the final screen. It shows the stored number with a "+". Both the home menu item and
 * back clear the stored registration data and start the language chooser, the home route with
 * FLAG_ACTIVITY_CLEAR_TASK, so the next registration starts empty.
 */
package com.elnetro.simregistration;

import static com.elnetro.simregistration.SelfiImageValidationTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    @Test
    public void showsTheNumberAndHomeClearsTheDataForTheLanguageChooser() {
        AppPreferences.instance().saveStringValue("mobile_no", "436641234567");
        AppPreferences.instance().saveStringValue("firstname", "Anna");
        ResultActivity a = Robolectric.buildActivity(ResultActivity.class).setup().get();
        // The number is expected with a "+" and spaces on both sides inside the result text.
        assertTrue(text(a, R.id.result_tv).contains(" +436641234567 "));
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals("", AppPreferences.instance().getStringValue("firstname"));
        assertEquals("", AppPreferences.instance().getStringValue("mobile_no"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChooseLanguageActivity.class.getName(), next.getComponent().getClassName());
        // The chooser must start a new task rather than sit on top of the old screens.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void backAlsoClearsTheDataForTheNextRegistration() {
        AppPreferences.instance().saveStringValue("firstname", "Anna");
        ResultActivity a = Robolectric.buildActivity(ResultActivity.class).setup().get();
        // Back clears "firstname" just as the home item does.
        a.onBackPressed();
        assertEquals("", AppPreferences.instance().getStringValue("firstname"));
        assertEquals(ChooseLanguageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
