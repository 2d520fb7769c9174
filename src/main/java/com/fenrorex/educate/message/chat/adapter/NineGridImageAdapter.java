/*
 * Supplies the image cells of a nine-grid: createImageView builds a centre-cropped ImageView and
 * displayImage loads a URL into it with rounded corners.
 */
package com.fenrorex.educate.message.chat.adapter;

import android.content.Context;
import android.widget.ImageView;

import educate.dosmono.common.util.ImageLoaderUtil;

/**
 * Description: Loads and creates the image views of a NineGridImageView<br/>
 */
public class NineGridImageAdapter<T> {

    public void displayImage(Context context, ImageView imageView, T t) {

        // T must be a String URL, since any other type fails this cast with a ClassCastException.
        String url = (String) t;
        ImageLoaderUtil.displayRoundedCornersImage(context, url, imageView, 2, 0);
    }


    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

}
