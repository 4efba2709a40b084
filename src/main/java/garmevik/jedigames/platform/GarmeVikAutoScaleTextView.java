/*
 * Single-line text view whose text size starts at its inflated size and steps down 1 px at a time
 * until the text fits the width inside the padding, never going below 8 px. It re-fits after every
 * size change and every text change, always starting again from the original maximum.
 */
package garmevik.jedigames.platform;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text until it fits its width.
 */
public class GarmeVikAutoScaleTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 8f;
    /**
     * Read from getTextSize in the constructor, so it is in pixels. It is the starting point of
     * every fit, which lets text grow back after it gets shorter.
     */
    private final float mMaxTextSize;

    public GarmeVikAutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
        setSingleLine(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        fit(getWidth());
    }

    private void fit(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // TextView's constructor can set text before this constructor's body assigns mMaxTextSize,
        // so the field may still be 0 here. Width is also 0 before layout, so the real fit waits
        // for onSizeChanged.
        if (available <= 0 || mMaxTextSize == 0) {
            return;
        }
        // Measures on a copy so that the trial sizes don't change the view's own paint.
        Paint paint = new Paint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        // Example: max 40 px, text measuring 300 px at that size, 250 px available. The size steps
        // 40, 39, 38… until the measured width is no more than 250, roughly at 33. If the text is
        // still too wide at 8, the size stays at 8.
        while (size > MIN_TEXT_SIZE && paint.measureText(getText().toString()) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        // The unit is pixels, matching how mMaxTextSize and the trial sizes were measured.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
