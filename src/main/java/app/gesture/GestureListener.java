package app.gesture;

/**
 * Receives the gestures a TouchDetector recognizes.
 */
public interface GestureListener {

    /** The pointer moved by (dx, dy) pixels since the last drag event. */
    void onDrag(float dx, float dy);

    /** The pointer left (startX, startY) moving at (velocityX, velocityY) pixels per second. */
    void onFling(float startX, float startY, float velocityX, float velocityY);
}
