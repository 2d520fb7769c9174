/*
 * Static wrappers over Glide that load into an ImageView with shared placeholder and error images,
 * no animation and disk caching of only the final transformed resource. The variants differ in
 * source type, bitmap or gif decoding, fixed size, and circle or rounded-corner shaping.
 * clearCache splits memory and disk clearing across the main and a background thread, since Glide
 * needs each on a specific thread.
 */
package educate.dosmono.common.util;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenrorex.asmack.util.AppUtil;

import educate.dosmono.common.R;

/**
 * 描述：封装图片加载框库
 */

public class ImageLoaderUtil {

    /**
     * 加载普通图片
     *
     * @param context
     * @param url
     * @param view
     */
    public static void displayImage(Context context, String url, ImageView view) {
        // RESOURCE stores the decoded, transformed result, so the same URL under different options
        // is cached separately.
        Glide.with(context).load(url)
                .apply(RequestOptions.placeholderOf(R.mipmap.ic_default_corner)
                        .error(R.mipmap.ic_default_corner)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(view);
    }

    /**
     * 加载普通图片，不加其他参数
     *
     * @param context 上下文对象
     * @param url     url
     * @param view    view
     */
    public static void displayBaseImage(Context context, String url, ImageView view) {
        // Glide defaults only: no placeholder, no error image and default caching.
        Glide.with(context).load(url)
                .into(view);
    }

    /**
     * 加载普通图片
     *
     * @param context
     * @param res
     * @param view
     */
    public static void displayImage(Context context, int res, ImageView view) {
        // asBitmap decodes a single frame, so an animated resource shows still.
        Glide.with(context).asBitmap().load(res)
                .apply(RequestOptions
                        .placeholderOf(R.mipmap.ic_default_corner)
                        .error(R.mipmap.ic_default_corner)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(view);
    }

    /**
     * 加载banner图片
     *
     * @param context
     * @param url
     * @param view
     */
    public static void displayBannerImage(Context context, Object url, ImageView view) {
        // Accepts any model Glide can load, such as a URL, file or resource id, with the banner
        // placeholder.
        Glide.with(context).asBitmap().load(url)
                .apply(RequestOptions
                        .placeholderOf(R.mipmap.default_banner)
                        .error(R.mipmap.default_banner)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(view);
    }

    /**
     * 加载普通图片
     *
     * @param context
     * @param url
     * @param view
     */
    public static void displayImage(Context context, String url, ImageView view, int width, int height) {
        // override decodes at width by height pixels regardless of the view's size.
        Glide.with(context).load(url)
                .apply(RequestOptions
                        .placeholderOf(R.mipmap.ic_default_corner)
                        .dontAnimate()
                        .error(R.mipmap.ic_default_corner)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(width, height))
                .into(view);
    }

    /**
     * 加载圆形图片
     *
     * @param context
     * @param url
     * @param view
     */
    public static void displayCircleImage(Context context, String url, ImageView view) {
        // circleCrop crops to the largest centred circle, using the circular placeholder.
        Glide.with(context).load(url)
                .apply(RequestOptions
                        .placeholderOf(R.mipmap.ic_default_circle)
                        .dontAnimate()
                        .circleCrop()
                        .error(R.mipmap.ic_default_circle)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(view);
    }

    /**
     * 加载圆角矩形图片
     *
     * @param mContext    上下文
     * @param model       模型对象
     * @param imageView   图像视图
     * @param radius      圆角半径
     * @param margin      圆角边距
     */
    public static void displayRoundedCornersImage(Context mContext, Object model, ImageView imageView, int radius, int margin) {
        // CenterCrop runs before the corner transform so the corners are cut on the cropped image
        // that fills the view.
        Glide.with(mContext).load(model)
                .apply(RequestOptions
                        .placeholderOf(R.mipmap.ic_default_corner)
                        .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                                new jp.wasabeef.glide.transformations.RoundedCornersTransformation(radius, margin))
                        .dontAnimate()
                        .error(R.mipmap.ic_default_corner)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(imageView);
    }

    /**
     * 加载圆角矩形图片
     *
     * @param mContext    上下文对象
     * @param model       模型数据
     * @param imageView   图像视图
     * @param radius      圆角半径
     * @param margin      矩形图片margin
     * @param width       图片定制宽度
     * @param height      图片定制高度
     */
    public static void displayRoundedCornersImage(Context mContext, Object model, ImageView imageView, int radius, int margin, int width, int height) {
        // No CenterCrop here: corners are cut on the image decoded at the width by height
        // override.
        Glide.with(mContext).load(model)
                .apply(RequestOptions
                        .placeholderOf(R.mipmap.ic_default_corner)
                        .transform(new jp.wasabeef.glide.transformations.RoundedCornersTransformation(radius, margin))
                        .dontAnimate()
                        .error(R.mipmap.ic_default_corner)
                        .override(width, height)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(imageView);
    }

    /**
     * 加载gif图片
     *
     * @param context 上下文
     * @param id   资源id
     * @param iv   iv
     */
    public static void displayGifImage(Context context, int id, ImageView iv) {
        // asGif fails to the error state if the resource is not a GIF.
        Glide.with(context).asGif().load(id).into(iv);
    }


    /**
     * clearMemory要在主线程执行
     * 同时在ui线程执行磁盘缓存清除会报错
     */
    public static void clearCache(Context context) {

        // Any exception is only printed, so a failed clear leaves the caches as they were.
        try {
            // Glide requires clearMemory on the main thread and clearDiskCache off it, so each
            // branch runs the local half here and posts the other to the opposite thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context).clearMemory();
                AppUtil.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();
                    }
                });
            } else {
                // Already off the main thread, so the disk is cleared here and memory clearing is
                // posted to the UI thread.
                Glide.get(context).clearDiskCache();
                AppUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearMemory();
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
