/*
 * Tests of the one-time code screen. Each test logs in through LoginActivityTest.login against the
 * stub server and builds PinActivity from the intent that login started. otp reads the code kept
 * in the session, which the screen clears when it expires. Putting the right code into the field
 * opens MainActivity without pressing Next. resend presses the resend button and waits for a new
 * code in the session, so it needs the old one cleared first.
 */
package com.elnetro.simregistration;

import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.RegistrationServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinActivityTest {
    private PinActivity pin;

    @Before
    public void loggedIn() throws Exception {
        RegistrationServer.startIfNotRunning();
        Intent next = shadowOf(LoginActivityTest.login("06641234567")).getNextStartedActivity();
        pin = Robolectric.buildActivity(PinActivity.class, next).setup().get();
    }

    private String otp() {
        return SessionManager.getString("otp", pin);
    }

    private void type(String code) {
        ((TextView) pin.findViewById(R.id.activity_pin_number_edit_text)).setText(code);
    }

    private void assertOpened(Class<?> screen) {
        Intent next = shadowOf(pin).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongCodeTurnsRedAndTheServersCodeOpensTheForm() {
        String code = otp();
        // Picks a four-digit code that is certain to differ from the real one.
        type(code.equals("0000") ? "1111" : "0000");
        pin.findViewById(R.id.next_tv).performClick();
        assertEquals(ContextCompat.getColor(pin, R.color.red_google), ((TextView) pin.findViewById(R.id.activity_pin_number_number_one)).getCurrentTextColor());
        assertEquals(pin.getString(R.string.invaild_verfication), ((TextView) pin.findViewById(R.id.otp_label)).getText().toString());
        assertNull(shadowOf(pin).getNextStartedActivity());
        // The right code alone is enough: no Next click follows.
        type(code);
        assertOpened(MainActivity.class);
        assertTrue(pin.isFinishing());
    }

    @Test
    public void codeExpiresAfter180sAndResendAfterTheCountdownGetsANewOne() throws Exception {
        // At 179 s the code is still there; one more second reaches 180 s and clears it.
        ShadowLooper.idleMainLooper(179, TimeUnit.SECONDS);
        assertFalse(otp().isEmpty());
        assertTrue(pin.findViewById(R.id.resend_otp).isShown());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("", otp());
        // Typing and then clearing leaves the field empty, and Next with nothing entered opens
        // nothing.
        type("1");
        type("");
        pin.findViewById(R.id.next_tv).performClick();
        assertNull(shadowOf(pin).getNextStartedActivity());
        type(resend());
        assertOpened(MainActivity.class);
    }

    @Test
    public void aResendLateInTheWindowGivesTheNewCodeAFull180s() throws Exception {
        // The resend happens 170 s in and the code is entered 20 s later, which is 190 s after the
        // first code but only 20 s after the new one. It is accepted because the window restarts
        // with each code.
        ShadowLooper.idleMainLooper(170, TimeUnit.SECONDS);
        // resend waits for a non-empty code, so the old one is cleared first. Otherwise the wait
        // would end at once on the stale value.
        SessionManager.putString("otp", "", pin);
        String code = resend();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        type(code);
        assertOpened(MainActivity.class);
    }

    private String resend() throws InterruptedException {
        pin.findViewById(R.id.resend_otp).performClick();
        // Polls every 50 ms for at most 30 s, idling the main looper so the server's answer is
        // stored.
        for (int i = 0; i < 600 && otp().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return otp();
    }

    @Test
    public void smsFromTheRetrieverFillsInTheCode() {
        // A successful SMS Retriever broadcast whose message carries the current code after a
        // colon.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your SIM registration code: " + otp() + "\nFA+9qCX9VSu");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        ShadowLooper.idleMainLooper();
        // The receiver copies the code into the field, and that alone opens the form.
        assertEquals(otp(), ((TextView) pin.findViewById(R.id.activity_pin_number_edit_text)).getText().toString());
        assertOpened(MainActivity.class);
    }
}
