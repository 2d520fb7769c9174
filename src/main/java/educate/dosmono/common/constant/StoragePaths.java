/*
 * Builds the app's directory paths by appending fixed segments to the two base paths from
 * Constant. Audio and album folders sit under the internal base, and the image and Glide caches
 * sit under the cache base. Each field refers only to fields declared above it. Only strings are
 * built here; no directory is created.
 */
package educate.dosmono.common.constant;

import com.fenrorex.universal.common.Constant;

public class StoragePaths {
    
    public static final String internalDir =
        Constant.PATH_INTERNAL;
    public static final String cacheDir =
        Constant.PATH_CACHE;
    // 音频存储文件夹
    public static final String audioDir =
        internalDir + "/audio";
    public static final String riskDir =
        audioDir + "/risk";
    public static final String curriculumDir =
        audioDir + "/curriculum";
    // 图片缓存文件夹
    public static final String imageDir =
        cacheDir + "/image";
    // Glide缓存文件夹
    public static final String glideDir =
        cacheDir + "/glide";
    // 相册存储文件夹
    public static final String albumDir =
        internalDir + "/album";
    public static final String learnDir =
        albumDir + "/learn";
    
}
