/*
 * Checkable row for a time-zone list entry that inflates its item layout and shows the check image
 * only while checked. The row is added at full width with a fixed height of 48 dp, so every entry
 * has the same height whatever the item layout's text wraps to. setChecked is the single place
 * that updates both the flag and the image.
 */
package com.fenrorex.settings.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.settings.R;

import educate.fenrorex.common.util.DimenUtils;

public class ChoiceTimeZoneLinearLayout extends LinearLayout implements Checkable {
    private TextView tv;
    private ImageView img;
    private boolean checked;
    private TextView tv_name;


    public ChoiceTimeZoneLinearLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflating with a null parent drops the XML root's layout parameters, which is why
        // addView passes its own.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_timezone, null);
        tv = view.findViewById(R.id.item_text);
        img = view.findViewById(R.id.item_img);
        tv_name = view.findViewById(R.id.item_text_name);
        // The 48 dp height goes through DimenUtils.dip2px to get pixels, so rows scale with screen
        // density.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
                DimenUtils.dip2px(getContext(), 48.0F)));
    }

    @Override
    public void setChecked(boolean b) {
        // GONE, not INVISIBLE, so the unchecked row reserves no room for the check image.
        if (b) {
            checked = true;
            img.setVisibility(View.VISIBLE);
        } else {
            checked = false;
            img.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
    public TextView getTv() {
        return tv;
    }

    public void setTv(TextView tv) {
        this.tv = tv;
    }

    public TextView getTv_name() {
        return tv_name;
    }

    public void setTv_name(TextView tv_name) {
        this.tv_name = tv_name;
    }

    public ImageView getImg() {
        return img;
    }
}
