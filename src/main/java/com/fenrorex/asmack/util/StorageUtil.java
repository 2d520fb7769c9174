/*
 * Builds and creates per-purpose storage directories: under chat_fenrorex on external storage when
 * it is mounted, and in the app cache directory otherwise. getStorageDir chooses the base, appends
 * the name and a separator, and returns the path only if ensureDir can make it exist.
 */
package com.fenrorex.asmack.util;

import android.os.Environment;

import java.io.File;

public class StorageUtil {

    public static String getAudioDir() {
        return getStorageDir("chat_audio");
    }


    /**
     * 获取指定名称的存储目录，
     * 每次调用此方法都会在需要的情况下自动创建指定的目录。
     * @param dirName 目录名称，例如：chat_audio
     * @return 目录路径，目录不存在且创建失败时返回null
     */
    public static String getStorageDir(String dirName) {
        String dir;
        StringBuilder sb = new StringBuilder();
        if(isExternalStorageMounted()) {
            sb.append(StorageUtil.getExternalDirPath());
        } else {
            sb.append(StorageUtil.getCacheDirPath()); // 如果没有sd卡就存储在应用的cache目录下
        }
        // With storage mounted, "chat_audio" gives <external root>/chat_fenrorex/chat_audio/.
        sb.append(dirName).append(File.separator);

        dir = sb.toString();
        // A null result means the directory was missing and could not be created.
        if(!ensureDir(dir)) {
            dir = null;
        }
        return dir;
    }


    /**
     * 判断外部存储（sd卡）是否存在
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }



    public static String getExternalDirPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "chat_fenrorex" + File.separator;
    }

    /**
     * Needs AppContext.init to have run first.
     */
    public static String getCacheDirPath() {
        File cacheDir = AppContext.getContext().getCacheDir();
        return cacheDir == null ? null : cacheDir.getAbsolutePath() + "/";
    }

    /**
     * 确保指定的文件夹路径存在，如果不存在就创建它
     * @param dirPath 文件夹路径
     * @return 该文件夹存在或新建文件夹成功，则返回true，否则为false。
     */
    public static boolean ensureDir(String dirPath) {
        File dir = new File(dirPath);
        if(dir.exists() && dir.isDirectory()) {
            return true;
        }
        // mkdirs also creates missing parents. It returns false when creation fails, for example
        // when a file already sits at the path.
        return dir.mkdirs(); // 级联创建文件夹
    }
}
