/*
 * PagerAdapter that makes one page per category. Each page inflates the given layout, loads an
 * asset image named after the category id, sets the name, lays a dark bottom gradient over the
 * image and sends taps to the CategoryListener. The page key is the view itself, which
 * isViewFromObject checks by identity, and destroyItem removes that same view.
 */
package com.elroZo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.CategoryObject;
import com.global.PaptapApplication;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;

import devTools.AppUtils;

import java.util.ArrayList;

public class CategoryPagerAdapter extends PagerAdapter {
    private ArrayList<CategoryObject> categories;
    private final CategoryListener listener;
    /**
     * The layout must contain categoryImage and catName. The gradientMarketWrapper view is
     * optional.
     */
    int layoutId;
    LayoutInflater inflater;

    public CategoryPagerAdapter(ArrayList<CategoryObject> categories, int layoutId, CategoryListener listener) {
        this.categories = categories;
        this.layoutId = layoutId;
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Each page gets its inflater from the application context, not from the container's
        // context.
        inflater = (LayoutInflater) PaptapApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mItemView = inflater.inflate(layoutId, container, false);

        ImageView imageView = (ImageView) mItemView.findViewById(R.id.categoryImage);
        TextView textView = (TextView) mItemView.findViewById(R.id.catName);
        View gradientWrapper = mItemView.findViewById(R.id.gradiantMarketWrapper);

        String imageUrl =String.format("file:///android_asset/graphics/category/%s.jpg", categories.get(position).getId());
        Picasso.with(PaptapApplication.getAppContext()).load(imageUrl).into(imageView);
        textView.setText(categories.get(position).getName());


        if (gradientWrapper != null) {
            // The gradient runs from transparent at the top to ARGB 0xE6000000, which is black at
            // alpha 230 of 255, at the bottom.
            final GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.TRANSPARENT, 0xE6000000});
            gd.setCornerRadius(0f);
            AppUtils.setBackgroundCompat(gradientWrapper, gd);
        }

        mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click reports the position this page was created for.
                listener.onCategoryClick(categories.get(position), position);
            }
        });

        // The page must be added to the container here, because the ViewPager does not add it
        // itself.
        container.addView(mItemView);

        return mItemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of the page layout to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public float getPageWidth(int position) {
        // This keeps the PagerAdapter default of 1f, so each page fills the full width.
        return super.getPageWidth(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    public interface CategoryListener {
        void onCategoryClick(CategoryObject category, int position);
    }
}
