package educate.dosmono.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A row of text items shown in a popup at the point pressed (long-press menus of the chat:
 * paste, recall, delete, copy, translate ...). The index of the item tapped goes to the listener
 * with the id given to anchor().
 */
public class PopupMenuBuilder {

    public final Builder builder;

    private PopupMenuBuilder(Context context) {
        builder = new Builder(context);
    }

    public static PopupMenuBuilder from(Context context) {
        return new PopupMenuBuilder(context);
    }

    public static PopupMenuBuilder create(Context context) {
        return new PopupMenuBuilder(context);
    }

    public interface PopupMenuItemListener {
        void onItemClick(View view, int backViewId, int position);
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private int backViewId;
        private String[] items = new String[0];
        private int x = -1;
        private int y = -1;
        private int textSize = 14;
        private boolean cancelable = true;
        private int[] padding = {0, 0, 0, 0};
        private PopupMenuItemListener listener;

        Builder(Context context) {
            this.context = context;
        }

        /** The view the menu belongs to and the id handed back with each click. */
        public Builder anchor(View view, int backViewId) {
            this.anchor = view;
            this.backViewId = backViewId;
            return this;
        }

        public Builder items(String[] items) {
            this.items = items;
            return this;
        }

        /** The point pressed, in screen coordinates; the menu shows just above it. */
        public Builder location(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        /** The same as location(): the chat passes the point pressed. */
        public Builder size(int x, int y) {
            return location(x, y);
        }

        public Builder textSize(int sp) {
            this.textSize = sp;
            return this;
        }

        /** Whether the Back key closes the menu; a touch outside it always does. */
        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Padding of each item, in dp. */
        public Builder padding(int left, int top, int right, int bottom) {
            this.padding = new int[]{left, top, right, bottom};
            return this;
        }

        public Builder listener(PopupMenuItemListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setListener(PopupMenuItemListener listener) {
            return listener(listener);
        }

        public PopupWindow show() {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#E6333333"));
            background.setCornerRadius(dp(6));
            row.setBackground(background);
            final PopupWindow window = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, cancelable);
            for (int i = 0; i < items.length; i++) {
                final int position = i;
                TextView item = new TextView(context);
                item.setText(items[i]);
                item.setTextColor(Color.WHITE);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                item.setPadding(dp(padding[0]), dp(padding[1]), dp(padding[2]), dp(padding[3]));
                item.setOnClickListener(v -> {
                    window.dismiss();
                    if (listener != null) {
                        listener.onItemClick(v, backViewId, position);
                    }
                });
                row.addView(item);
            }
            window.setOutsideTouchable(true);
            window.setBackgroundDrawable(new GradientDrawable());
            if (x < 0 || y < 0) {
                window.showAsDropDown(anchor);
            } else {
                row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                window.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x - row.getMeasuredWidth() / 2),
                        Math.max(0, y - row.getMeasuredHeight() - dp(8)));
            }
            return window;
        }

        private int dp(float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
