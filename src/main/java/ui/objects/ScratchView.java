package ui.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Arrays;

/**
 * A scratch card: the cover bitmap is drawn over the view, the finger erases it, and the listener
 * hears what part of the cover (0 to 1) has been scratched away after each stroke step.
 */
public class ScratchView extends ImageView {

    public interface RevealListener {
        void onRevealPercentChanged(ScratchView view, float percent);

        void onRevealed(ScratchView view);
    }

    /** The cover is checked on a grid of about SAMPLES x SAMPLES points. */
    private static final int SAMPLES = 50;

    private final Bitmap cover;
    private final Canvas coverCanvas;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Path path = new Path();
    private final Rect coverRect;
    private final Rect viewRect = new Rect();
    /** Pixel offsets (y * width + x) of the sample points the cover hides at the start. */
    private final int[] coveredSamples;

    private RevealListener revealListener;
    private float lastX;
    private float lastY;
    private float revealPercent = 0f;
    private boolean revealed = false;

    public ScratchView(Context context, Bitmap coverBitmap) {
        super(context);
        cover = coverBitmap.copy(Bitmap.Config.ARGB_8888, true);
        coverCanvas = new Canvas(cover);
        coverRect = new Rect(0, 0, cover.getWidth(), cover.getHeight());

        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(30 * context.getResources().getDisplayMetrics().density);

        int stepX = Math.max(1, cover.getWidth() / SAMPLES);
        int stepY = Math.max(1, cover.getHeight() / SAMPLES);
        int[] samples = new int[((cover.getWidth() + stepX - 1) / stepX) * ((cover.getHeight() + stepY - 1) / stepY)];
        int count = 0;
        for (int y = stepY / 2; y < cover.getHeight(); y += stepY) {
            for (int x = stepX / 2; x < cover.getWidth(); x += stepX) {
                if (Color.alpha(cover.getPixel(x, y)) != 0) {
                    samples[count++] = y * cover.getWidth() + x;
                }
            }
        }
        coveredSamples = Arrays.copyOf(samples, count);
    }

    public void setRevealListener(RevealListener listener) {
        this.revealListener = listener;
    }

    /** Removes the whole cover at once. */
    public void reveal() {
        if (revealed) {
            return;
        }
        revealed = true;
        cover.eraseColor(Color.TRANSPARENT);
        revealPercent = 1f;
        invalidate();
        if (revealListener != null) {
            revealListener.onRevealed(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewRect.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(cover, coverRect, viewRect, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (revealed || getWidth() == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        // the cover is stretched over the view, so touches are mapped into cover pixels
        float x = event.getX() * cover.getWidth() / getWidth();
        float y = event.getY() * cover.getHeight() / getHeight();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // keep a scrolling parent from taking the stroke
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                path.reset();
                path.moveTo(x, y);
                // a tap erases a dot
                path.lineTo(x + 0.1f, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                path.reset();
                return true;
            default:
                return true;
        }
        coverCanvas.drawPath(path, erasePaint);
        invalidate();
        updateRevealPercent();
        return true;
    }

    private void updateRevealPercent() {
        int cleared = 0;
        for (int sample : coveredSamples) {
            if (Color.alpha(cover.getPixel(sample % cover.getWidth(), sample / cover.getWidth())) == 0) {
                cleared++;
            }
        }
        float percent = coveredSamples.length == 0 ? 1f : (float) cleared / coveredSamples.length;
        if (percent != revealPercent) {
            revealPercent = percent;
            if (revealListener != null) {
                revealListener.onRevealPercentChanged(this, percent);
            }
        }
    }
}
