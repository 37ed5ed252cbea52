package com.elnetro.simregistration.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.viewpager.widget.ViewPager;

import com.elnetro.simregistration.R;
import com.google.android.material.tabs.TabLayout;

public class ActivityStartupBindingImpl extends ActivityStartupBinding {

    public ActivityStartupBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, (TabLayout) root.findViewById(R.id.indicator),
                root.findViewById(R.id.register), (ViewPager) root.findViewById(R.id.viewPager));
    }
}
