/*
 * Digit-entry view that draws a rounded outline split into boxCount cells and centers one typed
 * digit in each cell. Digits come in as key events from the soft keyboard, which the view requests
 * for itself on creation and on every touch. onKeyDown, setCurrentNumber and onDraw all work on
 * the same input buffer, which never grows past boxCount. The listener hears once when the last
 * cell is filled by typing and again when Enter is pressed.
 */
package com.fenrorex.settings.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.fenrorex.settings.R;

public class NumberInputView extends View {
    /**
     * Number of cells; defaults to 4 and can be replaced by the box_count attribute before init
     * runs.
     */
    private int boxCount = 4;
    /**
     * init starts these at 90, 90 and 48 pixels; onMeasure replaces boxWidth and boxHeight when
     * the parent gives an exact size.
     */
    private int boxWidth, boxHeight, textSize;
    private StringBuilder input = new StringBuilder();

    private Paint paint = new Paint();
    private TextPaint textPaint = new TextPaint();

    /**
     * Zero means not yet computed; onDraw fills it once and reuses it after that.
     */
    private float textBaseline = 0;
    private int textColor;
    private int boxColor;
    private InputMethodManager inputMethodManager;
    private InputListener listener;

    public NumberInputView(@NonNull Context context) {
        super(context);
        init();
    }

    /**
     * Attributes are read before init so that init hands the parsed colors to the paints; calling
     * init first would set both paints to the still-zero color fields.
     */
    public NumberInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NumberInputView);
            boxCount = ta.getInteger(R.styleable.NumberInputView_box_count, 4);
            textColor = ta.getColor(R.styleable.NumberInputView_text_color, getContext().getResources().getColor(R.color.common_text_color));
            boxColor = ta.getColor(R.styleable.NumberInputView_box_color, getContext().getResources().getColor(R.color.common_text_color));
            // Recycling returns the TypedArray to the pool; it must not be read after this.
            ta.recycle();
        }
        init();
    }

    public NumberInputView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NumberInputView);
            boxCount = ta.getInteger(R.styleable.NumberInputView_box_count, 4);
            textColor = ta.getColor(R.styleable.NumberInputView_text_color, getContext().getResources().getColor(R.color.common_text_color));
            boxColor = ta.getColor(R.styleable.NumberInputView_box_color, getContext().getResources().getColor(R.color.common_text_color));
            ta.recycle();
        }
        init();
    }

    private void init() {
        boxWidth = 90;
        boxHeight = 90;
        textSize = 48;

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(boxColor);

        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        // Center alignment makes the x passed to drawText the middle of a cell rather than its
        // left edge.
        textPaint.setTextAlign(Paint.Align.CENTER);

        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Without focusability in touch mode the view would not take focus on touch and so would
        // not receive key events from the keyboard.
        setFocusableInTouchMode(true);
        showKeyboard();
    }

    /**
     * Only EXACTLY changes the size; AT_MOST and UNSPECIFIED both fall back to boxCount times
     * boxWidth by boxHeight, ignoring the parent's limit.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = getDefaultWidth(), height = getDefaultHeight();
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                break;
            case MeasureSpec.EXACTLY:
                width = widthSize;
                // Integer division splits the width into equal cells, e.g. 402 px over 4 boxes
                // gives 100 px cells, with the 2 px left over past the last divider.
                boxWidth = width / boxCount;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            default:
                break;
        }
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                break;
            case MeasureSpec.EXACTLY:
                height = heightSize;
                // Setting boxHeight to the full height makes the divider lines in drawBoxes run
                // from top to bottom.
                boxHeight = height;

                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            default:
                break;
        }

        setMeasuredDimension(width, height);
    }

    private int getDefaultWidth() {
        return boxCount * boxWidth;
    }

    private int getDefaultHeight() {
        return boxHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 1. 画框
        drawBoxes(canvas);

        //2. 画文字
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        if (textBaseline == 0) {
            // Puts the text's vertical extent in the middle of the view, e.g. height 90, text
            // height 60 and bottom 12 give 90 - 15 - 12 = 63.
            textBaseline = getHeight() - (getHeight() - textHeight) / 2 - fontMetrics.bottom;
        }
        int baseX = (int) textBaseline;
        if (!TextUtils.isEmpty(input)) {
            // The buffer is trimmed here as well, so drawing never indexes past the last cell even
            // if input grew beyond boxCount.
            if (input.length() > boxCount) {
                input.delete(boxCount, input.length());
            }
            for (int i = 0; i < input.length(); i++) {
                // Each digit is drawn at its cell's center, e.g. with 100 px cells the third digit
                // (i = 2) lands at x = 250.
                canvas.drawText(input.charAt(i) + "", boxWidth * i + boxWidth / 2, baseX, textPaint);
            }
        }

    }

    /**
     * The outline covers the whole view with corner radius 10, and boxCount - 1 vertical lines at
     * multiples of boxWidth split it into cells.
     */
    private void drawBoxes(Canvas canvas) {
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 10, 10, paint);
        for (int i = 1; i < boxCount; i++) {
            canvas.drawLine(boxWidth * i, 0, boxWidth * i, boxHeight, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch asks again for the keyboard, so a dismissed keyboard comes back when the
        // view is tapped.
        showKeyboard();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delete on an empty buffer does nothing and skips the redraw.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (input.length() > 0) {
                input.deleteCharAt(input.length() - 1);
                invalidate();
            }
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (input.length() < boxCount) {
                // keyCode minus KEYCODE_0 gives the digit itself, e.g. KEYCODE_7 appends the int
                // 7, written as "7"; digits typed while the buffer is full are dropped.
                input.append(keyCode - KeyEvent.KEYCODE_0);
                invalidate();
                // onComplete fires only on the keystroke that fills the last cell, not when
                // setCurrentNumber fills it.
                if (input.length() == boxCount && listener != null) {
                    listener.onComplete(input.toString());
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (listener != null) {
                listener.onEnter();
            }
            hideKeyboard();
        }
        // Every key, handled or not, is still passed to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks the input method for a numeric keyboard layout.
        outAttrs.inputType = EditorInfo.TYPE_CLASS_NUMBER;
        return super.onCreateInputConnection(outAttrs);
    }

    public String getCurrentNumber() {
        return input.toString();
    }

    /**
     * Replaces the buffer: null or empty leaves it empty, and longer strings are cut to boxCount,
     * e.g. "123456" with 4 boxes becomes "1234". No listener is notified.
     */
    public void setCurrentNumber(String number) {
        if (!TextUtils.isEmpty(input)) {
            input.delete(0, input.length());
        }
        if (!TextUtils.isEmpty(number)) {
            if (number.length() > boxCount) {
                number = number.substring(0, boxCount);
            }
            input.append(number);
        }
        // The redraw is posted to the view's message queue rather than done in this call.
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * The request waits 100 ms on the view's queue, then reports the view as clicked to the input
     * method and asks it to show the keyboard.
     */
    private void showKeyboard() {
        postDelayed(new Runnable() {
            @Override
            public void run() {

                inputMethodManager.viewClicked(NumberInputView.this);
                inputMethodManager.showSoftInput(NumberInputView.this, 2);
            }
        }, 100);

    }

    public void hideKeyboard() {
        post(new Runnable() {
            @Override
            public void run() {
                // Hiding is attempted only while the input method is active, using this view's
                // window token.
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                }
            }
        });
    }

    public InputListener getListener() {
        return listener;
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    /**
     * onComplete gets the full string once all cells are typed; onEnter is called on the Enter
     * key, just before the keyboard is hidden.
     */
    public interface InputListener {
        void onComplete(String input);

        void onEnter();
    }
}
