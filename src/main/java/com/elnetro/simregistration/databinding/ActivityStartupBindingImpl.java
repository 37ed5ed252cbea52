/*
 * Concrete startup binding that finds the three views by id in the inflated root; a view missing
 * from the layout is passed on as null.
 */
package com.elnetro.simregistration.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.elnetro.simregistration.R;

public class ActivityStartupBindingImpl extends ActivityStartupBinding {

    public ActivityStartupBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, root.findViewById(R.id.indicator),
                root.findViewById(R.id.register), root.findViewById(R.id.viewPager));
    }
}
