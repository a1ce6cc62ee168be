package com.global;

import ui.objects.ScrollViewExt;

/**
 * Receives the scroll position of a ScrollViewExt each time it scrolls.
 */
public interface ScrollListener {
    void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
}
