package com.elnetro.simregistration.Receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elnetro.simregistration.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Takes the 4-digit code out of the SMS retriever's message and types it into the code field of the screen. */
public class PinNumberReceiver extends BroadcastReceiver {
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null) return;
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) return;
        Matcher code = CODE.matcher(String.valueOf(extras.get(SmsRetriever.EXTRA_SMS_MESSAGE)));
        // Registered by PinActivity through its own registerReceiver, so Android hands that activity in as context.
        if (code.find() && context instanceof Activity) {
            TextView field = ((Activity) context).findViewById(R.id.activity_pin_number_edit_text);
            if (field != null) field.setText(code.group());
        }
    }
}
