// Stand-in for rarepebble's ColorPickerView (com.rarepebble.colorpicker; served only from JCenter, which is
// gone): holds a colour and shows it. The top of the view is a field of hues (left to right) and
// saturations (top to bottom), under it a brightness bar and a swatch of the colour; touching the field
// or the bar changes the colour.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = {0f, 0f, 1f};
    private int alpha = 0xFF;

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float fieldBottom = getHeight() * 0.7f;
        float barBottom = getHeight() * 0.85f;

        paint.setShader(new LinearGradient(0, 0, width, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, fieldBottom, paint);
        paint.setShader(new LinearGradient(0, 0, 0, fieldBottom, 0x00FFFFFF, Color.WHITE, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, fieldBottom, paint);

        int bright = Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f});
        paint.setShader(new LinearGradient(0, 0, width, 0, Color.BLACK, bright, Shader.TileMode.CLAMP));
        canvas.drawRect(0, fieldBottom, width, barBottom, paint);
        paint.setShader(null);

        paint.setColor(getColor());
        canvas.drawRect(0, barBottom, width, getHeight(), paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(hsv[0] / 360f * width, (1f - hsv[1]) * fieldBottom, 8f, paint);
        canvas.drawLine(hsv[2] * width, fieldBottom, hsv[2] * width, barBottom, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float x = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        float fieldBottom = getHeight() * 0.7f;
        if (event.getY() < fieldBottom) {
            hsv[0] = x * 360f % 360f;
            hsv[1] = 1f - Math.max(0f, Math.min(1f, event.getY() / fieldBottom));
            if (hsv[2] == 0f) {
                hsv[2] = 1f;
            }
        } else if (event.getY() < getHeight() * 0.85f) {
            hsv[2] = x;
        }
        invalidate();
        return true;
    }
}
