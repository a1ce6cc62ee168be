/*
 * Touch listener that classifies a gesture as left, right, up or down once the finger moves more
 * than 100 px from where it went down. The result stays in direction until the next ACTION_DOWN
 * resets it to None. Callers read it through isSwiped and getDirection.
 */
package devTools;

import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener {

    public enum Action {
        LR,  // Left to Right
        RL,  // Right to Left
        TB,  // Top to bottom
        BT,  // Bottom to Top
        None // when no action was detected
    }

    private float startX, startY;
    private Action direction = Action.None;

    public boolean isSwiped() {
        return direction != Action.None;
    }

    public Action getDirection() {
        return direction;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                direction = Action.None;
                break;
            case MotionEvent.ACTION_MOVE:
                float endX = event.getX();
                float endY = event.getY();
                // Deltas are start minus current, so a positive deltaX means the finger moved
                // left: going from (300, 500) to (150, 520) gives 150 and RL.
                float deltaX = startX - endX;
                float deltaY = startY - endY;

                // Horizontal is tested first, so a move past 100 px on both axes counts as
                // horizontal.
                if (Math.abs(deltaX) > 100) { // left or right
                    if (deltaX < 0) {
                        direction = Action.LR;
                        return true;
                    }
                    if (deltaX > 0) {
                        direction = Action.RL;
                        return true;
                    }
                } else if (Math.abs(deltaY) > 100) { // top or down
                    if (deltaY < 0) {
                        direction = Action.TB;
                        // Vertical swipes return false, leaving the move unconsumed, while
                        // horizontal swipes and moves under 100 px return true.
                        return false;
                    }
                    if (deltaY > 0) {
                        direction = Action.BT;
                        return false;
                    }
                }

                return true;

        }
        return false;
    }
}
