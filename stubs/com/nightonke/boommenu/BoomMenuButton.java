/*
 * The entries appear in a horizontal drop-down popup under the button, with no animation, unlike
 * the library's animated boom. The piece layout is fixed at DOT_3_1 and cannot be changed.
 */
package com.nightonke.boommenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BoomMenu's BoomMenuButton (com.nightonke.boommenu, not served). A button that, when
 * tapped, opens its menu: one entry (icon and label) for each of the first pieceNumber builders
 * added with addBuilder(builder); choosing an entry closes the menu and tells that builder's listener its
 * position. With auto boom on (setAutoBoom) the menu opens by itself once the button is laid out.
 */
public class BoomMenuButton extends FrameLayout {

    private final List<TextOutsideCircleButton.Builder> builders = new ArrayList<>();
    private final PiecePlaceEnum piecePlaceEnum = PiecePlaceEnum.DOT_3_1;
    private boolean autoBoom;
    private boolean autoBoomImmediately;
    private PopupWindow popup;

    public BoomMenuButton(Context context) {
        this(context, null);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        // XML attributes reach only FrameLayout, so the library's own boom attributes have no
        // effect here.
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boom();
            }
        });
    }

    public PiecePlaceEnum getPiecePlaceEnum() {
        return piecePlaceEnum;
    }

    public void addBuilder(TextOutsideCircleButton.Builder builder) {
        builders.add(builder);
    }

    public void setAutoBoom(boolean autoBoom) {
        this.autoBoom = autoBoom;
    }

    public void setAutoBoomImmediately(boolean autoBoomImmediately) {
        this.autoBoomImmediately = autoBoomImmediately;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoBoom || autoBoomImmediately) {
            post(new Runnable() {
                @Override
                public void run() {
                    boom();
                }
            });
        }
    }

    private boolean isBoomed() {
        return popup != null && popup.isShowing();
    }

    /** Opens the menu of buttons. */
    private void boom() {
        if (builders.isEmpty() || isBoomed()) return;
        Context context = getContext();
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.HORIZONTAL);
        menu.setBackgroundColor(0xEE333333);
        int count = Math.min(builders.size(), piecePlaceEnum.pieceNumber());
        for (int i = 0; i < count; i++) {
            final TextOutsideCircleButton.Builder builder = builders.get(i);
            final int index = i;
            TextView item = new TextView(context);
            item.setText(builder.getNormalText());
            item.setGravity(Gravity.CENTER);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            item.setPadding(pad, pad, pad, pad);
            if (builder.getNormalImageRes() != 0) {
                item.setCompoundDrawablesWithIntrinsicBounds(0, builder.getNormalImageRes(), 0, 0);
            }
            if (builder.getNormalTextColorRes() != 0) {
                item.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, builder.getNormalTextColorRes())));
            }
            if (builder.getTextSize() > 0) {
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.getTextSize());
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    if (builder.getListener() != null) {
                        builder.getListener().onBoomButtonClick(index);
                    }
                }
            });
            menu.addView(item);
        }
        popup = new PopupWindow(menu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(this);
    }
}
