package ui.objects;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fills its whole area with the image, scaled like CENTER_CROP, but shows the
 * part of the image that starts at a crop offset (in pixels of the scaled image) instead of the
 * middle: setCropOffset(0, 0) shows the top-left part.
 */
public class CropImageView extends ImageView {

    private int offsetX = 0;
    private int offsetY = 0;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public void setCropOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.max((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());
        // the offset may not move the image off the edge of the view
        float maxX = drawable.getIntrinsicWidth() * scale - viewWidth;
        float maxY = drawable.getIntrinsicHeight() * scale - viewHeight;
        float dx = Math.min(Math.max(offsetX, 0), maxX);
        float dy = Math.min(Math.max(offsetY, 0), maxY);

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(-dx, -dy);
        setImageMatrix(matrix);
    }
}
