// Stand-in for infinitecycleviewpager's VerticalInfiniteCycleViewPager (com.gigamole.infinitecycleviewpager;
// served only from JCenter, which is gone): a ViewPager that pages up and down (its pages turned upright
// and the touch's axes swapped), the current page shown at the largest scale. It does not wrap around
// from the last page to the first.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalInfiniteCycleViewPager extends ViewPager {

    private final CyclePageTransformer transformer = new CyclePageTransformer(true);

    public VerticalInfiniteCycleViewPager(Context context) {
        this(context, null);
    }

    public VerticalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, transformer);
        setOverScrollMode(OVER_SCROLL_NEVER);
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

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapAxes(event));
        swapAxes(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapAxes(event));
    }

    /** A vertical move becomes the horizontal one the ViewPager pages on. */
    private MotionEvent swapAxes(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        event.setLocation(event.getY() / height * width, event.getX() / width * height);
        return event;
    }
}
