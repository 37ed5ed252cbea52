/*
 * Broadcast receiver that keeps the screen it fills and acts only on successful SMS retriever
 * results.
 */
package com.elnetro.simregistration.Receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.elnetro.simregistration.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Takes the 4-digit code out of the SMS retriever's message and types it into the code field of the screen. */
public class PinNumberReceiver extends BroadcastReceiver {
    /**
     * Exactly four digits with no digit on either side: "code 1234 sent" matches 1234, while
     * "123456" has no match.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");
    private final Activity screen;

    public PinNumberReceiver(Activity screen) {
        this.screen = screen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing or unsuccessful status, such as a timeout, leaves the field unchanged.
        Status status = (Status) intent.getExtras().get(SmsRetriever.EXTRA_STATUS);
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) return;
        // String.valueOf turns a missing message into "null", which finds no match.
        Matcher code = CODE.matcher(String.valueOf(intent.getExtras().get(SmsRetriever.EXTRA_SMS_MESSAGE)));
        // Only the first four-digit match is used.
        if (code.find()) ((TextView) screen.findViewById(R.id.activity_pin_number_edit_text)).setText(code.group());
    }
}
