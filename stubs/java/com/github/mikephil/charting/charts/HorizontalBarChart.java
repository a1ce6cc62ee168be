// Stand-in for MPAndroidChart's HorizontalBarChart (com.github.mikephil.charting.charts; the library is
// served only from JitPack): draws each entry as a horizontal bar, category 0 at the bottom, its length
// in proportion to the largest value, with the category axis on the left and the value axes on the top
// (left axis) and bottom (right axis).
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class HorizontalBarChart extends View {

    private static final float BAR_WIDTH = 0.85f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private BarData data;
    private boolean drawBorders;
    private boolean drawGridBackground;
    private boolean touchEnabled = true;
    private float[] viewPortOffsets;
    private float phaseY = 1f;

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Fixed space around the bars, in pixels, instead of the room the chart would work out itself. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortOffsets = new float[]{left, top, right, bottom};
    }

    /** Grows the bars from zero to full length over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        if (viewPortOffsets != null) {
            content.set(viewPortOffsets[0], viewPortOffsets[1],
                    getWidth() - viewPortOffsets[2], getHeight() - viewPortOffsets[3]);
        } else {
            float space = 15 * density;
            content.set(space, space, getWidth() - space, getHeight() - space);
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }

        int categories = 0;
        float max = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                categories = Math.max(categories, (int) entry.getX() + 1);
                max = Math.max(max, entry.getY());
            }
        }
        float axisMax = max > 0 ? max * 1.1f : 1f;
        float rowHeight = categories > 0 ? content.height() / categories : content.height();

        drawAxes(canvas, categories, rowHeight, axisMax);

        paint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntries().size(); i++) {
                BarEntry entry = set.getEntries().get(i);
                float centre = content.bottom - (entry.getX() + 0.5f) * rowHeight;
                float half = rowHeight * BAR_WIDTH / 2f;
                float right = content.left + content.width() * entry.getY() / axisMax * phaseY;
                paint.setColor(set.getColor(i));
                canvas.drawRect(content.left, centre - half, right, centre + half, paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(Color.DKGRAY);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(formatValue(entry.getY()), right + 3 * density, centre + paint.getTextSize() / 3f, paint);
                }
            }
        }

        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }
        if (legend.isEnabled()) {
            drawLegend(canvas, density);
        }
    }

    private void drawAxes(Canvas canvas, int categories, float rowHeight, float axisMax) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        if (xAxis.isEnabled()) {
            if (xAxis.isDrawAxisLineEnabled()) {
                canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
            }
            for (int i = 0; i < categories; i++) {
                float centre = content.bottom - (i + 0.5f) * rowHeight;
                if (xAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(content.left, centre, content.right, centre, paint);
                }
                if (xAxis.isDrawLabelsEnabled()) {
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(String.valueOf(i), content.left - 2, centre + paint.getTextSize() / 3f, paint);
                }
            }
        }
        drawValueAxis(canvas, axisLeft, content.top, axisMax);
        drawValueAxis(canvas, axisRight, content.bottom, axisMax);
    }

    private void drawValueAxis(Canvas canvas, YAxis axis, float y, float axisMax) {
        if (!axis.isEnabled()) {
            return;
        }
        if (axis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        for (int step = 0; step <= 4; step++) {
            float x = content.left + content.width() * step / 4f;
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(formatValue(axisMax * step / 4f), x, y == content.top ? y - 2 : y + paint.getTextSize(), paint);
            }
        }
    }

    private void drawLegend(Canvas canvas, float density) {
        float x = content.left;
        float y = getHeight() - 2 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        for (IBarDataSet set : data.getDataSets()) {
            if (set.getLabel() == null || set.getLabel().isEmpty()) {
                continue;
            }
            float box = paint.getTextSize();
            paint.setColor(set.getColor(0));
            canvas.drawRect(x, y - box, x + box, y, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(set.getLabel(), x + box + 4 * density, y, paint);
            x += box + 12 * density + paint.measureText(set.getLabel());
        }
    }

    private static String formatValue(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.format("%.1f", value);
    }
}
