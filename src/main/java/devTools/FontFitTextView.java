/*
 * Text view that shrinks its text size so the current text fits on one line within the view's
 * width minus horizontal padding. A separate Paint, copied from the view's paint before each fit,
 * measures trial sizes in a binary search between 2 and 100 px. The result is applied in pixels.
 * Fitting reruns on measure, on text change and when the width changes.
 */
package devTools;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class FontFitTextView extends AppCompatTextView {


    // Attributes
    private Paint paint;

    // Constructors

    public FontFitTextView(Context context) {
        super(context);
        initPaint();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    // Initializers

    private void initPaint() {
        this.paint = new Paint();
        paint.set(this.getPaint());
    }

    // Operations

    private void fitText(String text, int textWidth) {

        float increment = 0.5f;
        float minTextSize = 2;
        float maxTextSize = 100;
        float lowerSize = minTextSize;
        float higherSize = maxTextSize;
        float testPointSize = 0;

        // getWidth() is 0 before the first layout, so calls from onTextChanged return here until
        // the view has a size.
        if ((textWidth <= 0) || (text.equals(""))) {
            return;
        }

        int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();

        paint.set(this.getPaint());

        // Halving the 2 to 100 px range stops once the gap is 0.5 or less, after eight trials;
        // lowerSize is then the largest tried size whose text stays narrower than the target, or 2
        // if none does.
        while (higherSize - lowerSize > increment) {
            testPointSize = (lowerSize + higherSize) / 2;
            paint.setTextSize(testPointSize);
            if (paint.measureText(text) >= targetWidth) {
                higherSize = testPointSize;
            } else {
                lowerSize = testPointSize;
            }
        }
        // Capping at the current size means text is only ever shrunk; if the text later gets
        // shorter, it keeps the smaller size.
        lowerSize = lowerSize > this.getTextSize() ? this.getTextSize() : lowerSize;
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerSize);
    }

    // Overridden methods

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = getMeasuredHeight();
        String text = getText().toString();
        fitText(text, width);
        // Width is taken from the spec size rather than the measured width, while the height from
        // super is kept.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        fitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        if (width != oldwidth) {
            String text = getText().toString();
            fitText(text, width);
        }
    }
}
