/*
 * Image span that TextDrawableView calls through onClick when its character is tapped.
 */
package com.fenrorex.educate.children.risk.weight;

import android.graphics.Bitmap;
import android.text.style.ImageSpan;
import android.view.View;

public abstract class ViewClickSpan extends ImageSpan {
    protected ViewClickSpan() {
        super((Bitmap) null);
    }

    public abstract void onClick(View widget);
}
