/*
 * Tests the review screen that shows a registration gathered on earlier screens and submits it to
 * the local stub registration server. storeRegistration fills the shared AppPreferences and
 * SessionManager stores that the activity reads during setup, so it must run before each activity
 * is built. Each test then edits fields, clicks submit, and checks the latest dialog's message,
 * the saved values or the registration the server recorded.
 */
package com.elnetro.simregistration;

import static com.elnetro.simregistration.SelfiImageValidationTest.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class ValidationActivityTest {
    /** What the earlier screens leave: login's number and SIM, the personal details and both photos. */
    static void storeRegistration() throws Exception {
        RegistrationServer.startIfNotRunning();
        Application app = RuntimeEnvironment.getApplication();
        // Keys and values alternate, so the loop steps by two: values[0] is the key "firstname"
        // and values[1] its value "Anna".
        String[] values = {"firstname", "Anna", "lastname", "Berg", "email", "anna@example.com", "dob", "12/08/1974",
                "documentType", "Passport", "idnumber", "L898902C3", "expiryDate", "15/04/2030", "mobile_no", "436641234567"};
        for (int i = 0; i < values.length; i += 2) AppPreferences.instance().saveStringValue(values[i], values[i + 1]);
        AppPreferences.instance().saveSimInfo("436641234567");
        SessionManager.putString("id_proff_path", jpeg(face(300, 400, 150, 200, 100, false), "id.jpg"), app);
        SessionManager.putString("selfi_profilepic", jpeg(face(600, 800, 300, 400, 200, false), "me.jpg"), app);
    }

    /**
     * Reads the message view of the most recent dialog; if no dialog has been shown,
     * getLatestDialog gives null and this throws.
     */
    static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void reviewShowsTheStoredDataAndSubmitUploadsIt() throws Exception {
        storeRegistration();
        ValidationActivity a = Robolectric.buildActivity(ValidationActivity.class).setup().get();
        assertEquals("Anna", text(a, R.id.firstname));
        // The stored number has no plus sign; the screen shows it with a leading "+".
        assertEquals("+436641234567", text(a, R.id.phone_no));
        assertNotNull(((ImageView) a.findViewById(R.id.photo_id)).getDrawable());
        assertNotNull(((ImageView) a.findViewById(R.id.selfie_id)).getDrawable());
        ((EditText) a.findViewById(R.id.lastname)).setText("Berg-Lund"); // a last edit
        // The size before submitting is the index of the entry this submit adds, even when earlier
        // tests left registrations in the static list.
        int before = RegistrationServer.registrations.size();
        a.findViewById(R.id.submit_tv).performClick();
        await(() -> a.isFinishing());
        assertEquals(ResultActivity.class.getName(), started(a));
        Map<String, String> sent = RegistrationServer.registrations.get(before);
        assertEquals("Berg-Lund", sent.get("lastname"));
        assertFalse(sent.get("selfie").isEmpty());
    }

    @Test
    public void submitChecksEachFieldThenShowsTheServersMessage() throws Exception {
        storeRegistration();
        ActivityController<ValidationActivity> ctl = Robolectric.buildActivity(ValidationActivity.class).setup();
        ValidationActivity a = ctl.get();
        // Each row holds a field id, the text to type and the expected alert; the dob values
        // "12082020" and "12081890" are well formed but give valid_dob_alert1, one too late and
        // one too early.
        Object[][] cases = {{R.id.firstname, "", R.string.first_name_alert}, {R.id.lastname, "", R.string.last_name_alert},
                {R.id.dob, "1208", R.string.dob_alert}, {R.id.dob, "12082020", R.string.valid_dob_alert1},
                {R.id.dob, "12081890", R.string.valid_dob_alert1}, {R.id.email, "anna@", R.string.email_wrong},
                {R.id.phone_no, "+4366", R.string.phone_number_invalid_alert}, {R.id.documenttype, "", R.string.document_type_alert},
                {R.id.documentnumber, "", R.string.document_number_alert}, {R.id.docexpiredate, "1504", R.string.document_expiredate_alert}};
        for (Object[] c : cases) {
            ctl.pause().resume(); // the stored, valid values again
            ((EditText) a.findViewById((Integer) c[0])).setText((String) c[1]);
            a.findViewById(R.id.submit_tv).performClick();
            assertEquals(a.getString((Integer) c[2]), alert());
        }
        AppPreferences.instance().saveSimInfo(""); // the server refuses a registration without a SIM
        ctl.pause().resume();
        a.findViewById(R.id.submit_tv).performClick();
        // The server's refusal arrives asynchronously, so the test polls until the dialog mentions
        // "sim"; the screen must stay open.
        await(() -> alert().contains("sim"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void reviewOpensWhenTheSelfieFileIsGone() throws Exception {
        storeRegistration();
        // With an empty selfie path there is no file to load; the screen must still open, with a
        // bitmap drawable that holds no bitmap.
        SessionManager.putString("selfi_profilepic", "", RuntimeEnvironment.getApplication());
        ValidationActivity a = Robolectric.buildActivity(ValidationActivity.class).setup().get();
        assertNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.selfie_id)).getDrawable()).getBitmap());
    }

    @Test
    public void aPhoneNumberTypedWithoutPlusIsSavedWhole() throws Exception {
        storeRegistration();
        ValidationActivity a = Robolectric.buildActivity(ValidationActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.phone_no)).setText("436641234567");
        a.findViewById(R.id.submit_tv).performClick();
        assertEquals("436641234567", AppPreferences.instance().getStringValue("mobile_no"));
        // Waiting for the screen to finish lets the submission complete within this test.
        await(() -> a.isFinishing());
    }
}
