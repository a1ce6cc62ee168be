// Stand-in for infinitecycleviewpager's HorizontalInfiniteCycleViewPager (com.gigamole.infinitecycleviewpager;
// served only from JCenter, which is gone): a ViewPager that pages sideways, the current page shown at
// the largest scale. It does not wrap around from the last page to the first.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class HorizontalInfiniteCycleViewPager extends ViewPager {

    private final CyclePageTransformer transformer = new CyclePageTransformer(false);

    public HorizontalInfiniteCycleViewPager(Context context) {
        this(context, null);
    }

    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, transformer);
    }

    public void setMinPageScale(float minPageScale) {
        transformer.minPageScale = minPageScale;
    }

    public void setMaxPageScale(float maxPageScale) {
        transformer.maxPageScale = maxPageScale;
    }

    /** The space between the pages, in pixels; negative brings them closer. */
    public void setMinPageScaleOffset(float offset) {
        setPageMargin((int) offset);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        transformer.transformPages(this);
    }

    /** The adapter position of the page shown. */
    public int getRealItem() {
        return getCurrentItem();
    }
}
