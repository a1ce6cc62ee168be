// Stand-in for SlideHolder (com.agimind.widget; a one-class widget published only as source, no registry
// serves it): a FrameLayout whose first child is a menu and second the content. Opening slides the
// content aside by the menu's width and shows the menu; closing slides it back. With interception
// allowed, a tap on the content of an open holder closes it.
package com.agimind.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlideHolder extends FrameLayout {

    public interface OnSlideListener {
        void onSlideCompleted(boolean opened);
    }

    private static final long BASE_DURATION_MILLIS = 1000;

    private boolean opened;
    private boolean allowInterceptTouch = true;
    private float speed = 4.0f;
    private OnSlideListener onSlideListener;

    public SlideHolder(Context context) {
        super(context);
    }

    public SlideHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAllowInterceptTouch(boolean allow) {
        allowInterceptTouch = allow;
    }

    /** How fast the content slides: the slide takes one second divided by the speed. */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        onSlideListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            getChildAt(0).setVisibility(INVISIBLE);
        }
    }

    /** Opens a closed holder, closes an open one. */
    public boolean toggle() {
        return opened ? close() : open();
    }

    public boolean close() {
        if (!opened) {
            return false;
        }
        slide(false);
        return true;
    }

    private boolean open() {
        if (getChildCount() < 2) {
            return false;
        }
        getChildAt(0).setVisibility(VISIBLE);
        slide(true);
        return true;
    }

    private void slide(final boolean open) {
        opened = open;
        View menu = getChildAt(0);
        View content = getChildAt(1);
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        float offset = open ? (rtl ? -menu.getWidth() : menu.getWidth()) : 0f;
        content.animate().translationX(offset).setDuration((long) (BASE_DURATION_MILLIS / speed))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!open) {
                            getChildAt(0).setVisibility(INVISIBLE);
                        }
                        if (onSlideListener != null) {
                            onSlideListener.onSlideCompleted(open);
                        }
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return allowInterceptTouch && opened && getChildCount() > 1 && isOnContent(event)
                || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (allowInterceptTouch && opened && isOnContent(event)) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                close();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnContent(MotionEvent event) {
        View content = getChildAt(1);
        float x = event.getX() - content.getTranslationX();
        return x >= content.getLeft() && x < content.getRight();
    }
}
