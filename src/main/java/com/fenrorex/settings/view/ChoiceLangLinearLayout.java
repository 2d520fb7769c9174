/*
 * Checkable row that inflates the language item layout into itself and shows its check image only
 * while checked. Selection state lives in the checked flag, and setChecked keeps the image's
 * visibility in step with it. The children are looked up once in the constructor, so the getters
 * return the views inside this row.
 */
package com.fenrorex.settings.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.settings.R;

public class ChoiceLangLinearLayout extends LinearLayout implements Checkable {
    private TextView tv;
    private ImageView img;
    private boolean checked;
    private ImageView imgFlag;

    private RelativeLayout rt_content;


    public ChoiceLangLinearLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // The layout is inflated with no parent, so the root's layout parameters from the XML are
        // dropped; the explicit full-width, wrap-height parameters on the next step take their
        // place.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_syslang, null);
        rt_content = view.findViewById(R.id.rt_content);
        tv = view.findViewById(R.id.item_text);
        img = view.findViewById(R.id.item_img);
        imgFlag = view.findViewById(R.id.img_flag);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setChecked(boolean b) {
        // GONE rather than INVISIBLE, so an unchecked row gives up the check image's space.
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
     * Replacing the reference changes only which image setChecked toggles; the inflated image
     * stays in the row as it is.
     */
    public void setImg(ImageView img) {
        this.img = img;
    }

    public ImageView getImgFlag() {
        return imgFlag;
    }

    public void setImgFlag(ImageView imgFlag) {
        this.imgFlag = imgFlag;
    }

    public RelativeLayout getRt_content() {
        return rt_content;
    }
}
