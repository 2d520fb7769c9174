/*
 * A TextureView subclass that adds no behaviour of its own. The one-argument and two-argument
 * constructors chain to the three-argument one with null attributes and style 0.
 */
package com.fenrorex.educate.children.learning.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView{
    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
