/*
 * Tests of the SIM-number login against a local stub registration server, started before each test
 * when it is not already running. login builds a fresh screen, types the number, presses Next and
 * waits for Next to be enabled again, which these tests treat as the end of the request. alert
 * returns the message of the latest dialog that is still showing. The tests cover storing the
 * server's answer, refusing or normalising input, server errors, and a newer store version.
 */
package com.elnetro.simregistration;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.RegistrationServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The normalised international form. "06641234567", "0043…" and "6641234567" all map to it.
     */
    static final String KNOWN = "436641234567";

    @Before
    public void server() {
        RegistrationServer.startIfNotRunning();
    }

    /** Types the number, presses Next and waits for the server's answer; returns the screen. */
    static LoginActivity login(String number) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.simnumber)).setText(number);
        View next = login.findViewById(R.id.next_tv);
        next.performClick();
        // The loop idles the main looper every 50 ms so the response callback can run, for at most
        // 600 × 50 ms = 30 s. If Next never comes back, the screen is returned anyway and the
        // caller's assertions fail.
        for (int i = 0; i < 600 && !next.isEnabled(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return login;
    }

    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog exists or it has been dismissed. Otherwise the text comes
        // from the platform's android.R.id.message view.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void knownNumberStoresTheServerAnswerAndOpensTheCodeScreen() throws Exception {
        // The leading 0 is dropped and the country prefix 43 is added, which gives KNOWN.
        LoginActivity login = login("06641234567");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());
        AppPreferences prefs = AppPreferences.instance();
        assertEquals(KNOWN, prefs.getStringValue("mobile_no"));
        assertEquals(KNOWN, prefs.getStringValue(AppPreferences.SIM_INFO));
        // The face endpoint stored is the server URL with "face" appended.
        assertEquals(RegistrationServer.URL + "face", prefs.getStringValue("endPoint"));
        assertFalse(prefs.getStringValue("SubscriptionKey").isEmpty());
        // The one-time code the PIN screen checks is a four-digit string kept in the session.
        assertTrue(SessionManager.getString("otp", login).matches("\\d{4}"));
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, next).setup().get();
        assertTrue(((TextView) pin.findViewById(R.id.otp_label)).getText().toString().endsWith(" +" + KNOWN));
    }

    @Test
    public void inputIsRefusedOnTheScreenAndNormalisedOtherwise() throws Exception {
        assertEquals(login("").getString(R.string.please_enter_sim_no), alert());
        // A leading "+" is refused on the screen itself: the label turns red, the invalid message
        // shows, and nothing is started.
        LoginActivity refused = login("+" + KNOWN);
        assertEquals(ContextCompat.getColor(refused, R.color.red_google), ((TextView) refused.findViewById(R.id.sim_label)).getCurrentTextColor());
        assertEquals(View.VISIBLE, refused.findViewById(R.id.invalid_msg).getVisibility());
        assertNull(shadowOf(refused).getNextStartedActivity());
        // A "00" prefix and a bare number without a leading zero must both give KNOWN.
        for (String accepted : new String[]{"00" + KNOWN, "6641234567"}) {
            login(accepted);
            assertEquals(KNOWN, AppPreferences.instance().getStringValue(AppPreferences.SIM_INFO));
        }
    }

    @Test
    public void serverErrorsAreShown() throws Exception {
        LoginActivity login = login("06990000000");
        // The actual alert text is passed as the failure message. The server's error names the
        // normalised number 436990000000.
        assertTrue(alert(), alert().contains("436990000000"));
        assertNull(shadowOf(login).getNextStartedActivity());
        // With the server stopped, the request fails with the timeout string. The finally block
        // restarts the server so later tests find it.
        RegistrationServer.stop();
        try {
            LoginActivity down = login("06641234567");
            assertEquals(down.getString(R.string.timeout), alert());
            assertNull(shadowOf(down).getNextStartedActivity());
        } finally {
            RegistrationServer.startIfNotRunning();
        }
    }

    @Test
    public void newerStoreVersionOpensTheStorePage() throws Exception {
        Intent store = shadowOf(login("06509876543")).getNextStartedActivity(); // server names 9.9.9
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=com.elnetro.simregistration"));
        Intent pin = shadowOf(login("06601234567")).getNextStartedActivity(); // 0.0.1, below the app's own versionCode 10000
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
    }
}
