/*
 * Shows the final screen with the mobile number stored in AppPreferences. Leaving through the up
 * button or back clears every preference, sets the language to "de", and starts
 * ChooseLanguageActivity as the sole activity of a new task.
 */
package com.elnetro.simregistration;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class ResultActivity extends BaseActivity {
    TextView resultTv;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setElevation exists only from API 21, so the action bar shadow is removed only
            // there.
            getSupportActionBar().setElevation(0);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        resultTv = findViewById(R.id.result_tv);

        resultTv.setText(getString(R.string.last_page_start)+" +"+AppPreferences.instance().getStringValue("mobile_no")+" "+getString(R.string.last_page_end));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The preferences are cleared before the language is set, so the restarted flow keeps
            // only "de".
            AppPreferences.instance().clearAppPreferences();
            AppPreferences.instance().setLanguage("de");
            Intent intent = new Intent(ResultActivity.this, ChooseLanguageActivity.class);
            // CLEAR_TASK together with NEW_TASK removes the existing back stack, leaving
            // ChooseLanguageActivity as the only activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppPreferences.instance().clearAppPreferences();
        AppPreferences.instance().setLanguage("de");
        Intent intent = new Intent(ResultActivity.this, ChooseLanguageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
