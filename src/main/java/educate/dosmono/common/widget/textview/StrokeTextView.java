/*
 * Draws text with an outline by keeping a second TextView that is never attached to the window and
 * whose paint strokes the glyph outlines in an orange color. That copy is drawn first, and this
 * view's own filled text goes on top. Both views use the same typeface, loaded from an asset font.
 * Measure specs, layout params and layout bounds are passed on to the overlay so its text lines up
 * with this view's text. The shown text is copied into the overlay during both measure and draw.
 */
package educate.dosmono.common.widget.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import educate.dosmono.common.R;

public class StrokeTextView extends AppCompatTextView {
    private TextView strokeOverlay;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {//布局会调用这个方法
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Built from the same attributes and style, so text size, gravity and padding match this
        // view's own.
        strokeOverlay = new TextView(context, attrs, defStyleAttr);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "zhanku.ttf");
        this.setTypeface(typeface);
        TextPaint tp = strokeOverlay.getPaint();
        tp.setStyle(Paint.Style.STROKE);
        // The stroke is 4 pixels wide and centered on the glyph outline, so half of it lies inside
        // the letters.
        tp.setStrokeWidth(4);
        strokeOverlay.setTypeface(typeface);
        strokeOverlay.setTextColor(ContextCompat.getColor(context, R.color.app_orange_stroke));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Text is copied on every measure, so the overlay measures the text that is shown.
        strokeOverlay.setText(getText());
        strokeOverlay.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeOverlay.setLayoutParams(params);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Same bounds as this view, so the overlay's text breaks and aligns the same way.
        strokeOverlay.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A setText that keeps the view's size only redraws, without a measure, so the text is
        // copied here too.
        if (!TextUtils.equals(strokeOverlay.getText(), getText())) {
            strokeOverlay.setText(getText());
        }
        strokeOverlay.draw(canvas);
        // Filled text is drawn after the stroke, so it covers the inner half of the outline and
        // only the outer edge shows.
        super.onDraw(canvas);
    }


}
