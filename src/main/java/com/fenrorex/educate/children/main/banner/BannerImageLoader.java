/*
 * Adapts the banner widget's image loading to ImageLoaderUtil: a BannerBean item is loaded from
 * its getUrl value, and any other item object is passed through unchanged as the image source.
 */
package com.fenrorex.educate.children.main.banner;

import android.content.Context;
import android.widget.ImageView;

import com.fenrorex.educate.children.main.bean.BannerBean;
import com.youth.banner.loader.ImageLoader;

import educate.dosmono.common.util.ImageLoaderUtil;

public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        if (path instanceof BannerBean) {
            ImageLoaderUtil.displayBannerImage(context, ((BannerBean) path).getUrl(), imageView);
        } else {
            ImageLoaderUtil.displayBannerImage(context, path, imageView);
        }
    }

}
