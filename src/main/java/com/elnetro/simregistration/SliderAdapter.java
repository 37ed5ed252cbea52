/*
 * Supplies ViewPager pages built from a list of StartupModel items, one page per item. Each page
 * shows a header, title, description and an image loaded with Glide. setBottomText only affects
 * pages created after it is called.
 */
package com.elnetro.simregistration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.elnetro.simregistration.model.StartupModel;

import java.util.List;

public class SliderAdapter extends PagerAdapter {

    List<StartupModel> startUpModels;
    private Context context;
    /**
     * When true, instantiateItem hides lnrBottom; when false, it shows it.
     */
    boolean isBottomText = false;

    public SliderAdapter(Context context, List<StartupModel> startUpModels) {
        this.context = context;
        this.startUpModels = startUpModels;
    }

    public void setBottomText(boolean isBottomText) {
        this.isBottomText = isBottomText;
    }

    @Override
    public int getCount() {
        return startUpModels.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_slider, null);

        TextView txtDesc = view.findViewById(R.id.txtDesc);
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        TextView txt_header = view.findViewById(R.id.txt_header);
        ImageView slideImage = view.findViewById(R.id.slideImage);
        LinearLayout lnrBottom = view.findViewById(R.id.lnrBottom);

        // Appending "" turns a null value into the text "null", so only an empty title hides the
        // title view.
        txtDesc.setText(startUpModels.get(position).getDesc() + "");
        txtTitle.setText(startUpModels.get(position).getTitle() + "");
        txt_header.setText(startUpModels.get(position).getHeader() + "");
        if (txtTitle.getText().toString().isEmpty())
        {
            txtTitle.setVisibility(View.GONE);
        } else
        {
            txtTitle.setVisibility(View.VISIBLE);
        }

        Glide.with(view.getContext()).load(startUpModels.get(position).getSlideImgResId()).into(slideImage);

        if (isBottomText)
            lnrBottom.setVisibility(View.GONE);
        else
            lnrBottom.setVisibility(View.VISIBLE);

        // Added at index 0 and returned as the key that destroyItem later removes.
        container.addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
