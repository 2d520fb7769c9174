/*
 * TextView that sends taps to ViewClickSpan spans inside its text. On a down or up event, it
 * converts the touch point to a character offset through the text layout and looks up a
 * ViewClickSpan there. It consumes the down so the up arrives, and calls the span's onClick on the
 * up. Touches that are not on such a span return false.
 */
package com.fenrorex.educate.children.risk.weight;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextDrawableView extends AppCompatTextView {
    public TextDrawableView(Context context) {
        super(context);
    }

    public TextDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextDrawableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
        TextView widget = this;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Removing padding and adding scroll turns view coordinates into the text layout's
            // coordinates.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // Only spans that cover this exact offset match, and if several do, only the first
            // gets the click.
            ViewClickSpan[] link = stext.getSpans(off, off, ViewClickSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                }
                return true;
            }
        }
        return false;
    }
}
