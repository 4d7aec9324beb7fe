/*
 * Draws a horizontal two-part bar in which the first drawable covers the left fraction of the
 * width given by ratio and the second covers the rest. Each setter stores its value and
 * invalidates, and a size change posts a redraw.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class PWLBarView extends View {

    private static final String TAG = PWLBarView.class.getCanonicalName();

    private Drawable firstDrawable;
    private Drawable secondDrawable;

    /**
     * Fraction of the width given to the first drawable; the default 1 means the first fills the
     * bar and the second is skipped.
     */
    private float ratio = 1;

    public PWLBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public PWLBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PWLBarView(Context context) {
        this(context, null);
    }

    private void setup() {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted rather than called inline so the redraw is queued after the current layout pass
        // finishes.
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A ratio of 0 skips the first drawable and a ratio of 1 skips the second.
        if (firstDrawable != null && ratio != 0) {
            // Both parts use the same rounded split point, so they meet without gap or overlap;
            // width 300 and ratio 0.4 give 0..120 and 120..300.
            firstDrawable.setBounds(0, 0, Math.round(getWidth() * ratio), getHeight());
            firstDrawable.draw(canvas);
        }

        if (secondDrawable != null && ratio != 1) {
            secondDrawable.setBounds(Math.round(getWidth() * ratio), 0, getWidth(), getHeight());
            secondDrawable.draw(canvas);
        }

    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

    public void setFirstDrawable(Drawable drawable) {
        this.firstDrawable = drawable;
        invalidate();
    }

    public void setSecondDrawable(Drawable drawable) {
        this.secondDrawable = drawable;
        invalidate();
    }

}
