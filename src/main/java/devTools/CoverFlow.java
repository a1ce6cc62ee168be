package devTools;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A gallery whose side items turn away in 3D and sink back, like album covers; the centered item
 * faces the user at full size.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {
    private static final int MAX_ROTATION = 60;
    private static final int MAX_ZOOM = -120;

    private final Camera camera = new Camera();
    private int centerX;

    public CoverFlow(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        centerX = (w - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        int childCenter = child.getLeft() + child.getWidth() / 2;
        int childWidth = child.getWidth();
        float offset = childWidth == 0 ? 0 : Math.max(-1f, Math.min(1f, (float) (centerX - childCenter) / childWidth));
        int rotation = (int) (offset * MAX_ROTATION);

        Matrix matrix = t.getMatrix();
        camera.save();
        camera.translate(0, 0, Math.abs(offset) * -MAX_ZOOM);
        camera.rotateY(rotation);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-childWidth / 2f, -child.getHeight() / 2f);
        matrix.postTranslate(childWidth / 2f, child.getHeight() / 2f);
        return true;
    }
}
