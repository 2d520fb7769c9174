/*
 * Builds one Universal-Image-Loader configuration from the application context and installs it in
 * the shared ImageLoader singleton, so this has to run before any display call.
 */
package educate.dosmono.common.widget;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Sets up Universal-Image-Loader once for the app; the old screens load head images through
 * ImageLoader.getInstance() with ImageOptions.
 */
public class ImageInit {

    public static void init(Application application) {
        // Loader threads run two steps below normal priority, memory keeps one size per image,
        // disk files are named by the MD5 of the URI, the disk cache is capped at 50 MiB, and the
        // newest queued request loads first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(application)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
