/*
 * Lets the user pick an app language from radio buttons and then moves on to the next screen. Each
 * button click runs radioButtonClickHandler, which passes only buttons in the gropheader group to
 * showMessage. showMessage swaps the button backgrounds, stores the language code in
 * AppPreferences and selectedLang, and relabels the Next view in that language. The Next click
 * checks selectedLang before calling startLoginActivity. That method opens StartupActivity while
 * no "startup" session value is stored, and otherwise opens LoginActivity and clears the task.
 */
package com.elnetro.simregistration;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elnetro.simregistration.common.Logger;

public class ChooseLanguageActivity extends BaseActivity {

    private TextView mNextTv;
    /**
     * Stays null until showMessage matches a known button label, so the Next click handler can
     * refuse to continue with an alert.
     */
    private String selectedLang = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark_ststusbar));



        }
        setContentView(R.layout.activity_choose_language);

        mNextTv = findViewById(R.id.next_tv);
        mNextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!TextUtils.isEmpty(selectedLang)){
                    // Next is disabled before navigating so a second quick tap cannot start the
                    // activity twice; onResume enables it again when the user comes back.
                    mNextTv.setEnabled(false);
                    startLoginActivity();
                } else {
                    Logger.showAlert(ChooseLanguageActivity.this, "Alert", "Please select the language");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables Next after the click handler disabled it, for example when the user returns
        // from StartupActivity.
        mNextTv.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:

                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    public void finishDownActivity(){
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finishDownActivity();

    }


    private void startLoginActivity() {
        // An empty stored "startup" value sends the user to StartupActivity and leaves this screen
        // on the back stack; any other value goes to LoginActivity.
        if (SessionManager.getString("startup", getApplicationContext()).equals("")) {
            Intent intent = new Intent(ChooseLanguageActivity.this, StartupActivity.class);
            startActivity(intent);

        } else {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            // finishAffinity closes this activity and the ones below it in the task, so Back from
            // LoginActivity cannot return through them.
            finishAffinity();
        }
    }

    /**
     * Holds the most recently highlighted button so its background can be reset when another
     * button is clicked; null means nothing has been picked yet.
     */
    RadioButton previousview;

    public void radioButtonClickHandler(View v) {

        // The casts throw ClassCastException unless the clicked view is a RadioButton whose direct
        // parent is a RadioGroup.
        RadioButton fb = (RadioButton) v;
        RadioGroup rg = (RadioGroup) fb.getParent();
        if (rg.getId()==R.id.gropheader)
        {
        final String gname = "Default";
        showMessage(gname, fb);
        }
}

    private void showMessage(String group, RadioButton fb) {

        final String msg = "You clicked " + fb.getText() + " button of Group " + group;
        // The first pick only records the button and reveals Next; later picks restore the
        // previous button's normal background before the new button is highlighted.
        if (previousview==null)
        { previousview=fb;
            mNextTv.setVisibility(View.VISIBLE);}
        else
        { previousview.setBackground(getResources().getDrawable(R.drawable.background_language_selector));
        }
        if (fb.isChecked())
        {previousview=fb;
        fb.setBackground(getResources().getDrawable(R.drawable.background_language_un_selector));
        }
        // The visible button label chooses the language code. For example, "Magyar" stores "hu"
        // and sets Next to "KÖVETKEZŐ". A label that matches none of these branches leaves
        // selectedLang and the Next text unchanged.
        if(fb.getText().toString().equals("Deutsch"))
        {
            AppPreferences.instance().setLanguage("de");
            selectedLang = "de";
            mNextTv.setText("WEITER");
        }
        else if(fb.getText().toString().equals("English"))
        {
            AppPreferences.instance().setLanguage("en");
            selectedLang = "en";
            mNextTv.setText("NEXT");
        }
        else if(fb.getText().toString().equals("Română"))
        {
            AppPreferences.instance().setLanguage("ro");
            selectedLang = "ro";
            mNextTv.setText("URMĂTORUL");
        }
        else if(fb.getText().toString().equals("Magyar"))
        {
            AppPreferences.instance().setLanguage("hu");
            selectedLang = "hu";
            mNextTv.setText("KÖVETKEZŐ");
        }
        else if(fb.getText().toString().equals("Polskie"))
        {
            AppPreferences.instance().setLanguage("pl");
            selectedLang = "pl";
            mNextTv.setText("NASTĘPNY");
        }
        else if(fb.getText().toString().equals("būlgarski"))
        {
            AppPreferences.instance().setLanguage("bg");
            selectedLang = "bg";
            mNextTv.setText("Следващо");
        }
        else if(fb.getText().toString().equals("lietuvis"))
        {
            AppPreferences.instance().setLanguage("lt");
            selectedLang = "lt";
            mNextTv.setText("KITAS");
        }

    }}
