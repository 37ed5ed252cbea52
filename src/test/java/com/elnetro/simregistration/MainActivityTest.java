/*
 * One walk through the details form. Each press of Next is expected to show the alert for the
 * first check that still fails, so the fields are filled in the order the screen checks them. The
 * popup picks the document type. Date fields format typed digits as DD/MM/YYYY. A null active
 * network blocks going on. The last press opens the selfie screen and stores the dates with
 * slashes.
 */
package com.elnetro.simregistration;

import static com.elnetro.simregistration.SelfiImageValidationTest.*;
import static com.elnetro.simregistration.ValidationActivityTest.alert;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.view.View;
import android.widget.*;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Presses Next and asserts that the latest showing dialog carries exactly the given string.
     */
    private static void next(Activity a, int alertId) {
        a.findViewById(R.id.next_tv).performClick();
        assertEquals(a.getString(alertId), alert());
    }

    @Test
    public void detailsAreCheckedInOrderThenStoredAndTheSelfieScreenOpens() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog init = ShadowDialog.getLatestDialog();
        await(() -> !init.isShowing()); // the reader's start-up ends (licence refused) within this test
        next(a, R.string.document_type_alert);
        a.findViewById(R.id.idtype).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View list = popup.getContentView();
        // The four listed document types must all be visible in the popup before "other" is
        // picked.
        for (int id : new int[]{R.id.passport, R.id.driving_license, R.id.identity_card, R.id.asylum_certificate})
            assertTrue(list.findViewById(id).isShown());
        list.findViewById(R.id.other).performClick();
        assertEquals(a.getString(R.string.other), text(a, R.id.idtype));
        assertFalse(popup.isShowing());
        next(a, R.string.first_name_alert);
        type(a, R.id.firstname, "Anna");
        next(a, R.string.last_name_alert);
        type(a, R.id.lastname, "Berg");
        // The date mask fills only the typed digits, so "1208" reads "12/08/YYYY" and is still
        // rejected as incomplete.
        type(a, R.id.dob, "1208");
        assertEquals("12/08/YYYY", text(a, R.id.dob));
        next(a, R.string.dob_alert);
        type(a, R.id.dob, "12082020"); // younger than 10
        next(a, R.string.valid_dob_alert1);
        // A leap day in a leap year passes the date check, which moves the first failing check on
        // to the e-mail.
        type(a, R.id.dob, "29021988");
        next(a, R.string.email_alert);
        type(a, R.id.email, "anna@");
        next(a, R.string.email_wrong);
        type(a, R.id.email, "anna@example.com");
        next(a, R.string.document_number_alert);
        type(a, R.id.documentno, "L898902C3");
        // The expiry date uses the same mask, so a partial "1504" is rejected.
        type(a, R.id.idexpiredate, "1504");
        next(a, R.string.document_expiredate_alert);
        type(a, R.id.idexpiredate, "15042030");
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The active network info is cleared to make the screen report no internet, and the
        // original is put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        next(a, R.string.no_internet);
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(online);
        a.findViewById(R.id.next_tv).performClick();
        assertEquals(SelfiImageValidation.class.getName(), started(a));
        assertEquals("29/02/1988", AppPreferences.instance().getStringValue("dob"));
        assertEquals("15/04/2030", AppPreferences.instance().getStringValue("expiryDate"));
    }
}
