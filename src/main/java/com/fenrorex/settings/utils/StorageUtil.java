/*
 * Checks two fixed directories in order, the external storage directory and then the data
 * directory. For each one that exists it reads the total and available bytes with StatFs and adds
 * one StorageInfo. A missing or null directory is skipped, so the list can have fewer than two
 * entries.
 */
package com.fenrorex.settings.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;

/**
 * Size of the device's storage volumes, the shared (external) storage first.
 */
public class StorageUtil {

    public static ArrayList<StorageInfo> getStorageInfoList(Context context) {
        ArrayList<StorageInfo> list = new ArrayList<>();
        File[] dirs = {Environment.getExternalStorageDirectory(), Environment.getDataDirectory()};
        for (File dir : dirs) {
            if (dir != null && dir.exists()) {
                // StatFs reads the file system behind the path, so both sizes describe the whole
                // volume and not just the directory.
                StatFs stat = new StatFs(dir.getPath());
                StorageInfo info = new StorageInfo();
                info.path = dir.getPath();
                info.totalSize = stat.getTotalBytes();
                // Available bytes are those apps may use, which can be fewer than the free blocks
                // the volume reserves.
                info.freeSize = stat.getAvailableBytes();
                list.add(info);
            }
        }
        return list;
    }

    public static class StorageInfo {
        public String path;
        public long totalSize;
        public long freeSize;
    }
}
