/*
 * Builds two Universal Image Loader presets. Each call returns a new DisplayImageOptions with
 * memory and disk caching and EXIF orientation applied.
 */
package educate.dosmono.common.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import educate.dosmono.common.R;

public class ImageOptions {
	public static DisplayImageOptions circleHeadOptions() {
		return new DisplayImageOptions.Builder()//
				.showImageOnLoading(R.mipmap.icon_head)//
				.showImageForEmptyUri(R.mipmap.icon_head)//
				.showImageOnFail(R.mipmap.icon_head)//
				.cacheInMemory(true).cacheOnDisk(true)//
				.considerExifParams(true)//
				.displayer(new CircleBitmapDisplayer(Integer.valueOf(Color.TRANSPARENT), 2.0f))//
				.build();
	}

	public static DisplayImageOptions roundedOptions() {
		return new DisplayImageOptions.Builder()//
				.showImageOnLoading(R.mipmap.moren)//
				.showImageForEmptyUri(R.mipmap.moren)//
				.showImageOnFail(R.mipmap.moren)//
				.cacheInMemory(true)//
				.cacheOnDisk(true)//
				.considerExifParams(true)//
				.displayer(new RoundedBitmapDisplayer(30))//
				.bitmapConfig(Bitmap.Config.RGB_565)//
				.build();
	}
}
