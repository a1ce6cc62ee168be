// Part of the stand-in for infinitecycleviewpager (com.gigamole.infinitecycleviewpager; served only from
// JCenter, which is gone): scales the page in the middle to the largest size and the pages beside it
// down to the smallest, and for a vertical pager moves the pages from side-by-side to one above another, the page in
// the middle drawn over the others.
package com.gigamole.infinitecycleviewpager;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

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
        if (vertical) {
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
            // as the library does, the page in the middle is brought to the front, over the pages it overlaps
            ViewGroup pager = (ViewGroup) page.getParent();
            if (position == 0 && pager.indexOfChild(page) < pager.getChildCount() - 1) {
                page.bringToFront();
            }
        }
    }
}
