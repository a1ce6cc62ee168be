package devTools;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A rounded-rectangle outline, which shapes a view's elevation shadow (and its clip when the view
 * clips to its outline). Sizes are in dp: the outline starts topOffset below the view's top, its
 * sides are moved out by leftOffset and rightOffset (negative values move them in, for a narrower
 * shadow), and its corners have the given radius. alpha sets how dark the shadow is.
 */
public class RoundRectOutlineProvider extends ViewOutlineProvider {
    private final int topOffset;
    private final float alpha;
    private final int leftOffset;
    private final int radius;
    private final int rightOffset;

    public RoundRectOutlineProvider(int topOffset, float alpha, int leftOffset, int radius, int rightOffset) {
        this.topOffset = topOffset;
        this.alpha = alpha;
        this.leftOffset = leftOffset;
        this.radius = radius;
        this.rightOffset = rightOffset;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(-AppUtils.dpToPx(leftOffset), AppUtils.dpToPx(topOffset),
                view.getWidth() + AppUtils.dpToPx(rightOffset), view.getHeight(), AppUtils.dpToPx(radius));
        outline.setAlpha(alpha);
    }
}
