/*
 * Abstract data binding for the startup screen, holding the slide pager, the tab indicator and the
 * register view passed in by a subclass.
 */
package com.elnetro.simregistration.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/** Binding of activity_startup: the slide pager, its dot indicator and the register button. */
public abstract class ActivityStartupBinding extends ViewDataBinding {
    public final TabLayout indicator;
    public final View register;
    public final ViewPager viewPager;

    /**
     * The fields are final and set only here, so the subclass has to find the views before calling
     * this constructor.
     */
    protected ActivityStartupBinding(DataBindingComponent bindingComponent, View root,
                                     TabLayout indicator, View register, ViewPager viewPager) {
        super(bindingComponent, root);
        this.indicator = indicator;
        this.register = register;
        this.viewPager = viewPager;
    }
}
