package app.gesture;

import android.view.MotionEvent;

/**
 * Turns the touch events a view receives into gesture callbacks on a GestureListener.
 */
public interface TouchDetector {

    void setListener(GestureListener listener);

    boolean isScaling();

    boolean isDragging();

    boolean onTouchEvent(MotionEvent ev);
}
