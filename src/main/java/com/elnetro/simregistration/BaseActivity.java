package com.elnetro.simregistration;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elnetro.simregistration.common.LocaleHelper;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses inflate their layout after this, so views and strings use the saved language.
        LocaleHelper.setLocale(this, AppPreferences.instance().getLanguage());
    }
}
