/*
 * Shows a three-page onboarding slider that advances by itself and leads to login. onCreate builds
 * the pages, attaches the pager and its dot indicator, and starts a java.util.Timer whose task
 * posts nextScreen to the UI thread every ten seconds, wrapping from the last page back to the
 * first. The timer field is shared by onPause, onResume, restartTimer and handleUserManual, and
 * each of them cancels the current timer before any replacement is made. The register button
 * appears only on the last page; it records that onboarding was completed and opens LoginActivity.
 */
package com.elnetro.simregistration;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elnetro.simregistration.common.LocaleHelper;
import com.elnetro.simregistration.databinding.ActivityStartupBinding;
import com.elnetro.simregistration.model.StartupModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StartupActivity extends FragmentActivity {
    ActivityStartupBinding binding;
    List<StartupModel>  imageList;
    /**
     * Both the initial delay and the period of the auto-advance, in milliseconds. handleUserManual
     * waits half of it, 5000 ms, before restarting.
     */
    final int DELAY_TIME = 10000;

    /**
     * Created while the activity is constructed on the main thread, so the runnable it posts runs
     * on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Current auto-advance timer. A cancelled java.util.Timer cannot be scheduled again, so every
     * restart creates a new one.
     */
    Timer timer;


    /**
     * Posted by handleUserManual to resume auto-advance after a pause.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            restartTimer();
        }
    };

    /**
     * Set on the first register tap so that later taps do nothing.
     */
    boolean done = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before bindView and mockData, so the language it applies is in place when the
        // layout and the slide strings are loaded.
        LocaleHelper.setLocale(this,AppPreferences.instance().getLanguage());

        // Order matters: bindViewModel and the listeners both use the binding that bindView
        // creates.
        bindView();
        bindViewModel();
        defaultNavigation();
        registerViewActionListner();
    }



    public void bindView() {
        binding = DataBindingUtil.setContentView(this,R.layout.activity_startup);
    }

    public void bindViewModel() {
        mockData();
        // mockData must run first, because the adapter and the tab listener both read imageList.
        binding.viewPager.setAdapter(new SliderAdapter(this,imageList));
        // Ties the dot indicator to the pager, so each page change selects a tab; that tab
        // selection drives the register button's visibility.
        binding.indicator.setupWithViewPager(binding.viewPager, true);
    }


    protected void setStatusBarCodeChange(int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The flag lets the window paint the status bar, and clearing translucency makes the
            // chosen colour visible. Before Lollipop the method does nothing.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, colorId));
        }
    }

    public void defaultNavigation() {
        timer = new Timer();
        // The first advance comes 10 s after start, then one every 10 s. onResume replaces this
        // timer right away through restartTimer.
        timer.scheduleAtFixedRate(new SliderTimer(), DELAY_TIME, DELAY_TIME);
    }

    public void handleUserManual() {
        // Stops auto-advance and restarts it 5 s later. Removing any pending runnable first means
        // repeated calls leave only the newest restart. The new timer waits another 10 s, so the
        // next automatic page change comes 15 s after the last call.
        if(timer != null) {
            timer.cancel();
        }

        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable,DELAY_TIME/2);
    }

    public  void restartTimer() {
        // Cancelling first keeps two timers from advancing the pager at the same time.
        if(timer != null) {
            timer.cancel();
        }

         timer = new Timer();
         timer.scheduleAtFixedRate(new SliderTimer(), DELAY_TIME, DELAY_TIME);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops page changes while the activity is hidden; onResume starts a fresh timer.
        if(timer != null) {
            timer.cancel();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        restartTimer();
    }

    private class SliderTimer extends TimerTask {
        @Override
        public void run() {
            // The TimerTask runs on the timer's own thread, so the page change is posted to the UI
            // thread, where the pager may be touched.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nextScreen();
                }
            });
        }
    }

    public void registerViewActionListner() {
        binding.register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completedStartup();
            }
        });

        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        binding.indicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The register button is shown only on the last slide (index 2 of 3) and is hidden
                // on every other page.
                if(binding.viewPager.getCurrentItem() == imageList.size() -1 ) {
                    binding.register.setVisibility(View.VISIBLE);
                } else {
                    binding.register.setVisibility(View.GONE);
                }

                updateLable();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Three slides; only the first has a title, and the other two pass an empty one.
     */
    public void mockData() {
        imageList = new ArrayList<>();
        imageList.add(new StartupModel(R.drawable.ic_valid_document,getString(R.string.step1_title),
                getString(R.string.step1),getString(R.string.header1)));

        imageList.add(new StartupModel(R.drawable.ic_code_verification,"",
                getString(R.string.step2),getString(R.string.header2)));

        imageList.add(new StartupModel(R.drawable.ic_sim_registered,"",
                getString(R.string.step3),getString(R.string.header3)));
    }

    private void completedStartup() {
        if(done)
            return;

        done = true;

        // Marks onboarding as done under the key "startup".
        SessionManager.putString("startup", "1", getApplicationContext());

        startActivity(new Intent(this, LoginActivity.class));
        // Closes this activity and the ones below it in the task, so going back from login does
        // not return here.
        finishAffinity();
    }


    public void nextScreen( ) {
        // Pages 0 and 1 move forward one page; the last page wraps to 0.
        if(binding.viewPager.getCurrentItem() < imageList.size() -1 ) {
            binding.viewPager.setCurrentItem(binding.viewPager.getCurrentItem() + 1);
        } else {
            binding.viewPager.setCurrentItem(0);
        }
        updateLable();
    }

    public void previousScreen( ) {
        // Stays on page 0 when it is already showing.
        if(binding.viewPager.getCurrentItem() > 0 ) {
            binding.viewPager.setCurrentItem(binding.viewPager.getCurrentItem() - 1);
        } else {
            binding.viewPager.setCurrentItem(0);
        }
        updateLable();
    }

    public void updateLable() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
