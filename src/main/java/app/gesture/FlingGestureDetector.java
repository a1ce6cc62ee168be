/*
 * Turns a stream of single-pointer touch events into drag deltas and fling callbacks for a
 * GestureListener. ACTION_DOWN obtains a VelocityTracker and records the start point. ACTION_MOVE
 * reports nothing until the distance from that point reaches touchSlop; after that it passes each
 * step's delta to onDrag and feeds the tracker. ACTION_UP computes the velocity and calls onFling
 * when either axis reaches minFlingVelocity, and both UP and CANCEL recycle the tracker. Scaling
 * is never reported.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.widget.view.touch.log.Logger;

public class FlingGestureDetector implements TouchDetector {



    /**
     * Receives onDrag and onFling; it must be set before a move passes the touch slop, since both
     * are called on it directly.
     */
    protected GestureListener listener;
    /**
     * Lives from ACTION_DOWN until ACTION_UP or ACTION_CANCEL recycles it; it is null between
     * gestures or when obtain returned null.
     */
    private VelocityTracker velocityTracker;
    private boolean dragging;

    /**
     * Last point passed to onDrag; it is not moved before dragging starts, so the first onDrag
     * delta covers the whole way from the down point.
     */
    float lastX;
    float lastY;

    /**
     * Both come from ViewConfiguration already scaled to display density: the slop in pixels, the
     * velocity in pixels per second.
     */
    final float touchSlop;
    final float minFlingVelocity;

    @Override
    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    public FlingGestureDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration
                .get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    float getX(MotionEvent e) {
        return e.getX();
    }

    float getY(MotionEvent e) {
        return e.getY();
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                } else {
                   Logger.getInstance().warn("CupcakeGestureDetector", "Velocity tracker is null");
                }

                lastX = getX(ev);
                lastY = getY(ev);
                dragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float x = getX(ev);
                final float y = getY(ev);
                final float dx = x - lastX;
                final float dy = y - lastY;

                // With a slop of 8, a move of dx 6 and dy 6 measures about 8.49, so dragging
                // starts and onDrag gets (6, 6); once true it stays true until the next
                // ACTION_DOWN.
                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;


                    // Only moves made while dragging feed the tracker, besides the down and up
                    // events.
                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }

            // Cancel drops the tracker without a fling; dragging keeps its value until the next
            // down.
            case MotionEvent.ACTION_CANCEL: {
                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    if (null != velocityTracker) {
                        lastX = getX(ev);
                        lastY = getY(ev);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(ev);
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                                .getYVelocity();

                        // If the velocity is at least minVelocity, call
                        // listener
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // Velocities are negated: vX -1200 and vY 300 against a minimum of 50
                            // pass the check and give onFling(x, y, 1200, -300).
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }

        // Every event is reported as consumed, including actions no case handles.
        return true;
    }

}
