/*
 * Replaces a range of text with a small tag: the given label drawn centred, with a rounded outline
 * around it. The constructor converts dp sizes to pixels, resolves the colour resources and
 * measures the label. getSize reports that measured width to the text layout, and draw paints the
 * label and the outline at the position the layout supplies. The replaced characters are never
 * drawn, only the stored label.
 */
package com.fenrorex.educate.children.learning.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import educate.fenrorex.common.util.DimenUtils;

public class RoundedTagSpan extends ReplacementSpan {

    private String text;
    private Context context;

    private float textSize;
    private float spanHeight;
    private float spanWidth;
    private int strokeWidth;
    private int textColor;
    private int backgroundColor;
    private float cornerRadius;

    private int horizontalPadding;
    private Paint textPaint;
    private Paint strokePaint;

    /**
     * textColor and backgroundColor are colour resource IDs, because they are resolved through
     * ContextCompat.getColor. textSize is in dp.
     */
    public RoundedTagSpan(Context context, String text, int textColor, int textSize, int backgroundColor) {
        this.context = context;
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;

        this.textSize = DimenUtils.dp2pxFloat(context, textSize);
        strokeWidth = DimenUtils.dp2px(context, 1.0F);
        cornerRadius = DimenUtils.dp2px(context, 3.0F);
        horizontalPadding = DimenUtils.dp2px(context, 2.0F);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The "background" colour is used only for the outline stroke. The tag is never filled.
        strokePaint.setColor(ContextCompat.getColor(context,this.backgroundColor));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(context,this.textColor));
        textPaint.setTextSize(this.textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        // Measures the tight bounds of the label; the text must not be null.
        textPaint.getTextBounds(text,0,text.length(),bounds);

        // The width is the label's ink width plus 2dp on each side.
        spanWidth = bounds.width() + 2 * horizontalPadding;
        spanHeight = DimenUtils.dp2px(context, 17.0F);

        TextPaint originalPaint = new TextPaint(textPaint);
        updateDrawState(originalPaint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // fm is left untouched, so the line height comes from the surrounding text, and only the
        // width is reserved.
        return (int) spanWidth;
    }

    /**
     * Text is drawn with the span's own paint at baseline y, centred within the span width.
     */
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        //画文本
        canvas.drawText(this.text, x + spanWidth / 2, y, textPaint);

        // The outline's top edge sits below the line top by the gap between the stroke paint's top
        // and ascent metrics. Its bottom edge is the line bottom.
        Paint.FontMetrics metrics = strokePaint.getFontMetrics();
        //画边框
        canvas.drawRoundRect(new RectF(x, metrics.ascent - metrics.top + top, x + spanWidth , bottom), cornerRadius, cornerRadius, strokePaint);
    }
}
