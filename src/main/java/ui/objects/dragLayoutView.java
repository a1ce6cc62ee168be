package ui.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.paptap.pt318311.R;

import java.util.ArrayList;

/**
 * A vertical list of items that the user orders by dragging. A long press on an item's handle
 * picks the item up; it follows the finger and changes places with the items it passes. Dropped
 * on the screen's delete button (R.id.deleteRound) it is removed. Views the layout holds that were
 * not added as items (a header) stay where they are. While an item is carried, the scroll view
 * that holds this layout scrolls when the finger nears its top or bottom edge, and the item is
 * framed in primaryColor over a light wash of secondaryColor.
 */
public class dragLayoutView extends LinearLayout {

    public String primaryColor;
    public String secondaryColor;

    private final ArrayList<View> items = new ArrayList<>();
    private final ArrayList<View> handles = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint washPaint = new Paint();
    private final int touchSlop;
    private final int scrollStep;
    private final float liftZ;

    private ScrollViewExt containerScrollView;
    private View pressedItem;
    private View draggedItem;
    private float downRawX;
    private float downRawY;
    private float lastRawY;
    private boolean overDelete;

    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            if (pressedItem != null) {
                draggedItem = pressedItem;
                pressedItem = null;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (Build.VERSION.SDK_INT >= 21) {
                    draggedItem.setTranslationZ(liftZ);
                }
                invalidate();
            }
        }
    };

    public dragLayoutView(Context context) {
        this(context, null);
    }

    public dragLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scrollStep = (int) (8 * density);
        liftZ = 8 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
    }

    public void setContainerScrollView(ScrollViewExt scrollView) {
        this.containerScrollView = scrollView;
    }

    /** Adds the item at the end; the user drags it by its handle view. */
    public void addItem(View item, View handle) {
        addView(item);
        items.add(item);
        handles.add(handle);
    }

    /** Adds the item at the given child position; the user drags it by its handle view. */
    public void insertItem(View item, View handle, int index) {
        addView(item, index);
        items.add(item);
        handles.add(handle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handlePress(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // a press on a handle that no child takes is followed here until it becomes a drag
        return handlePress(event) || pressedItem != null || super.onTouchEvent(event);
    }

    /** Follows a press until the long press picks an item up, then carries the item; true while one is carried. */
    private boolean handlePress(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (draggedItem == null) {
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    lastRawY = downRawY;
                    pressedItem = findItemByHandle(downRawX, downRawY);
                    removeCallbacks(startDrag);
                    if (pressedItem != null) {
                        postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggedItem != null) {
                    moveDraggedItem(event.getRawX(), event.getRawY());
                    return true;
                }
                if (pressedItem != null
                        && Math.hypot(event.getRawX() - downRawX, event.getRawY() - downRawY) > touchSlop) {
                    cancelPress();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggedItem != null) {
                    dropDraggedItem(event.getAction() == MotionEvent.ACTION_UP
                            && isOverDelete(event.getRawX(), event.getRawY()));
                    return true;
                }
                cancelPress();
                break;
        }
        return draggedItem != null;
    }

    private View findItemByHandle(float rawX, float rawY) {
        for (int i = 0; i < items.size(); i++) {
            View handle = handles.get(i) != null ? handles.get(i) : items.get(i);
            if (handle.isShown() && screenRect(handle).contains((int) rawX, (int) rawY)) {
                return items.get(i);
            }
        }
        return null;
    }

    private void cancelPress() {
        removeCallbacks(startDrag);
        pressedItem = null;
    }

    private void moveDraggedItem(float rawX, float rawY) {
        float dy = rawY - lastRawY;
        lastRawY = rawY;
        draggedItem.setTranslationY(draggedItem.getTranslationY() + dy);

        // scroll the holding scroll view when the finger nears one of its edges
        if (containerScrollView != null) {
            Rect bounds = screenRect(containerScrollView);
            int edge = bounds.height() / 8;
            int before = containerScrollView.getScrollY();
            if (rawY < bounds.top + edge) {
                containerScrollView.scrollBy(0, -scrollStep);
            } else if (rawY > bounds.bottom - edge) {
                containerScrollView.scrollBy(0, scrollStep);
            }
            draggedItem.setTranslationY(draggedItem.getTranslationY() + containerScrollView.getScrollY() - before);
        }

        // change places with the item whose middle the dragged item's middle has passed
        float center = draggedItem.getTop() + draggedItem.getTranslationY() + draggedItem.getHeight() / 2f;
        int index = indexOfChild(draggedItem);
        View below = itemAt(index + 1);
        View above = itemAt(index - 1);
        if (below != null && center > below.getTop() + below.getHeight() / 2f) {
            removeView(below);
            addView(below, index);
            draggedItem.setTranslationY(draggedItem.getTranslationY() - below.getHeight());
            draggedItem.offsetTopAndBottom(below.getHeight());
            below.offsetTopAndBottom(-draggedItem.getHeight());
        } else if (above != null && center < above.getTop() + above.getHeight() / 2f) {
            removeView(above);
            addView(above, index);
            draggedItem.setTranslationY(draggedItem.getTranslationY() + above.getHeight());
            draggedItem.offsetTopAndBottom(-above.getHeight());
            above.offsetTopAndBottom(draggedItem.getHeight());
        }

        boolean over = isOverDelete(rawX, rawY);
        if (over != overDelete) {
            overDelete = over;
            View delete = getRootView().findViewById(R.id.deleteRound);
            if (delete != null) {
                delete.setScaleX(over ? 1.2f : 1f);
                delete.setScaleY(over ? 1.2f : 1f);
            }
        }
        invalidate();
    }

    private View itemAt(int index) {
        if (index < 0 || index >= getChildCount()) {
            return null;
        }
        View child = getChildAt(index);
        return items.contains(child) ? child : null;
    }

    private boolean isOverDelete(float rawX, float rawY) {
        View delete = getRootView().findViewById(R.id.deleteRound);
        return delete != null && delete.isShown() && screenRect(delete).contains((int) rawX, (int) rawY);
    }

    private void dropDraggedItem(boolean delete) {
        View item = draggedItem;
        draggedItem = null;
        overDelete = false;
        if (Build.VERSION.SDK_INT >= 21) {
            item.setTranslationZ(0);
        }
        View deleteButton = getRootView().findViewById(R.id.deleteRound);
        if (deleteButton != null) {
            deleteButton.setScaleX(1f);
            deleteButton.setScaleY(1f);
        }
        if (delete) {
            int i = items.indexOf(item);
            items.remove(i);
            handles.remove(i);
            removeView(item);
        } else {
            item.animate().translationY(0).setDuration(150).start();
        }
        requestLayout();
        invalidate();
    }

    private static Rect screenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (draggedItem != null) {
            float top = draggedItem.getTop() + draggedItem.getTranslationY();
            float bottom = top + draggedItem.getHeight();
            if (secondaryColor != null) {
                int wash = Color.parseColor(secondaryColor);
                washPaint.setColor(Color.argb(60, Color.red(wash), Color.green(wash), Color.blue(wash)));
                canvas.drawRect(draggedItem.getLeft(), top, draggedItem.getRight(), bottom, washPaint);
            }
            if (primaryColor != null) {
                framePaint.setColor(Color.parseColor(primaryColor));
                canvas.drawRect(draggedItem.getLeft(), top, draggedItem.getRight(), bottom, framePaint);
            }
        }
    }
}
