/*
 * Draws an image and then two optional overlays driven by flags: a half-transparent black mask
 * while loading, and a centred white "..." while the progress is visible. Each setter invalidates
 * the view so the next draw picks up the change.
 */
package com.fenrorex.educate.message.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The picture of an image message. While loading it is dimmed, and with the progress visible a
 * "..." shows over it.
 */
public class BubbleImageView extends AppCompatImageView {

    private boolean loading;
    private boolean progressVisible;
    private final Paint maskPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleImageView(Context context) {
        this(context, null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.argb(0x80, 0, 0, 0));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Sized at 14 scaled pixels, so the text follows the user's font-size setting.
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        invalidate();
    }

    public void setProgressVisible(boolean progressVisible) {
        this.progressVisible = progressVisible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so that the overlays land on top of it.
        super.onDraw(canvas);
        if (loading) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        }
        if (progressVisible) {
            // The y value passed is the text baseline, so the dots sit slightly above the true
            // centre.
            canvas.drawText("...", getWidth() / 2f, getHeight() / 2f, textPaint);
        }
    }
}
