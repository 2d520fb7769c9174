/*
 * Checkable row built from the select-language item layout, showing its check image only while
 * checked. The checked flag and the image's visibility are changed together in setChecked, and
 * toggle simply inverts the flag through it. The text, name and image views are found once in the
 * constructor and exposed through getters and setters.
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

public class ChoiceLinearLayout extends LinearLayout implements Checkable {
    private TextView tv;
    private ImageView img;
    private boolean checked;
    private TextView tv_name;


    public ChoiceLinearLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflated without a parent, so the XML root's layout parameters are lost, and addView
        // below applies LinearLayout's defaults instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_selectlanguage, null);
        tv = view.findViewById(R.id.item_text);
        img = view.findViewById(R.id.item_img);
        tv_name = view.findViewById(R.id.item_text_name);
        addView(view);
    }

    @Override
    public void setChecked(boolean b) {
        // The check image is GONE when unchecked, so it takes no space in the row.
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

    public ImageView getImg() {
        return img;
    }

    /**
     * Swapping the reference does not touch the displayed hierarchy; later setChecked calls act on
     * the new image.
     */
    public void setImg(ImageView img) {
        this.img = img;
    }

    public TextView getTv_name() {
        return tv_name;
    }

    public void setTv_name(TextView tv_name) {
        this.tv_name = tv_name;
    }
}
