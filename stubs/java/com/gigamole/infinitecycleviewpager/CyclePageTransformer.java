// Part of the stand-in for infinitecycleviewpager (com.gigamole.infinitecycleviewpager; served only from
// JCenter, which is gone): scales the page in the middle to the largest size and the pages beside it
// down to the smallest, the page in the middle drawn over the others, and for a vertical pager moves the pages from
// side-by-side to one above another.
package com.gigamole.infinitecycleviewpager;

import android.support.v4.view.ViewPager;
import android.view.View;

class CyclePageTransformer implements ViewPager.PageTransformer {

    private final boolean vertical;
    float minPageScale = 0.55f;
    float maxPageScale = 0.8f;

    CyclePageTransformer(boolean vertical) {
        this.vertical = vertical;
    }

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float scale = maxPageScale - (maxPageScale - minPageScale) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        // the page nearest the middle lies over the pages it overlaps, drawn last and touched first: raised, not moved
        // among the pager's views, which the pager transforms one by one in their order
        page.setTranslationZ(1 - distance);
        if (vertical) {
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
        }
    }

    /**
     * Transforms each page where it is laid out, as the pager does while it scrolls: it lays out pages without a scroll
     * too (those it adds once a scroll has ended, or when its items change), which would show at full size where they lie.
     */
    void transformPages(ViewPager pager) {
        int width = pager.getMeasuredWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            transformPage(page, (float) (page.getLeft() - pager.getScrollX()) / width);
        }
    }
}
