/*
 * Static helpers for Android storage: measuring volumes, files and folder trees, listing storage
 * volumes, and copying, reading and writing files. getStorageList ties the volume helpers
 * together: it gets volume paths through StorageManager by reflection, replaces a USB mount that
 * has a single child with that child, measures each path with StatFs and keeps only those with a
 * nonzero total. Most helpers catch checked exceptions, print them and return a default of 0, null
 * or false instead of throwing.
 */
package com.fenrorex.universal.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.fenrorex.logger.Logger2;
import com.fenrorex.universal.file.SdcardInfo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FileUtils {

    /**
     * Read once when the class loads; isInternalStored counts any path under the primary external
     * storage directory as internal.
     */
    private static final String externalStoragePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();

    public static boolean isInternalStored(String path) {
        // A null or empty path returns false.
        if (!TextUtils.isEmpty(path)) {
            return path.startsWith(externalStoragePath);
        }
        return false;
    }

    /**
     * 获取sdcard的总空间，单位：b
     */
    public static long getTotalSize(String path) {
        // Stays 0 for an empty or missing path or when StatFs throws, and getStorageList treats 0
        // as no usable volume.
        long totalSize = 0;
        if (!TextUtils.isEmpty(path)) {
            try {
                File sdcardFile = new File(path);
                if (sdcardFile.exists()) {
                    StatFs statFS = new StatFs(path);
                    long blockSize = statFS.getBlockSizeLong();
                    long totalCount = statFS.getBlockCountLong();
                    // Total bytes are block count times block size, e.g. 1,000,000 blocks of 4096
                    // bytes give 4,096,000,000 bytes.
                    totalSize = totalCount * blockSize;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return totalSize;
    }

    /**
     * 获取sdcard的可用空间大小,单位：b
     */
    public static long getAvailableSize(String path) {
        long availableSize = 0;
        if (!TextUtils.isEmpty(path)) {
            try {
                File sdcardFile = new File(path);
                if (sdcardFile.exists()) {
                    StatFs statFS = new StatFs(path);
                    long blockSize = statFS.getBlockSizeLong();
                    // Counts only the free blocks that applications may use, so this can be below
                    // the filesystem's raw free space.
                    long availableCount = statFS.getAvailableBlocksLong();
                    availableSize = availableCount * blockSize;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return availableSize;
    }

    public static long getFileSize(File file) {
        long filesize = 0;
        // Null, missing or directory arguments give 0; the size itself comes from File.length.
        if (file != null && file.exists() && file.isFile()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                filesize = file.length();
                fis.close();
            } catch (FileNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return filesize;
    }

    public static long getForderSize(File file) {
        long size = 0;
        if (file != null && file.exists()) {
            // Walks the tree breadth-first with a queue instead of recursion, adding regular file
            // sizes; a plain file passed in is counted by the else branch.
            LinkedList<File> queue = new LinkedList<>();
            queue.add(file);
            while (!queue.isEmpty()) {
                file = queue.removeFirst();
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    // listFiles returns null when a directory cannot be listed, which is treated
                    // as empty.
                    int subCount = files == null ? 0 : files.length;
                    if (subCount > 0) {
                        File subFile;
                        for (int i = 0; i < subCount; i++) {
                            subFile = files[i];
                            if (subFile != null) {
                                if (subFile.isDirectory()) {
                                    queue.add(subFile);
                                } else {
                                    size += getFileSize(subFile);
                                }
                            }
                        }
                    }
                } else {
                    size += getFileSize(file);
                }
            }
        }
        return size;
    }

    // 获取所有的外部/内部设备路径
    public static String[] getVolumePaths(Context context) {
        String[] paths = null;
        try {
            StorageManager stm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            //通过反射调用getVolumePaths
            Method getVolumePaths = stm.getClass().getMethod("getVolumePaths");
            paths = (String[]) getVolumePaths.invoke(stm);
        } catch (NoSuchMethodException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (InvocationTargetException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return paths;
    }

    // 获取所有存储介质的信息
    public static List<SdcardInfo> getStorageList(Context context) {
        // Stays null, not an empty list, when no volume paths are found.
        List<SdcardInfo> infoList = null;
        String[] infoPaths = getVolumePaths(context);
        int length = infoPaths == null ? 0 : infoPaths.length;
        if (length > 0) {
            infoList = new ArrayList<SdcardInfo>();
            long totalSize;
            long availableSize;
            String internalStorePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            SdcardInfo sdcardInfo;
            String path;

            for (String infoPath : infoPaths) {
                path = resetUSBPath(infoPath);
                totalSize = getTotalSize(path);
                if (totalSize > 0L) {
                    availableSize = getAvailableSize(path);
                    sdcardInfo = new SdcardInfo();
                    sdcardInfo.setPath(path);
                    sdcardInfo.setTotalSize(totalSize);
                    sdcardInfo.setAvailableSize(availableSize);
                    // 0: 主存储路径, 1: 其他存储
                    if (path.equals(internalStorePath)) {
                        sdcardInfo.setType(0);
                    } else {
                        sdcardInfo.setType(1);
                    }
                    Logger2.debug((Object) ("store info : " + sdcardInfo));
                    infoList.add(sdcardInfo);
                }
            }
        }
        return infoList;
    }

    // USB路径下只有一个子项时，返回该子项的路径
    public static String resetUSBPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Matches only all-upper or all-lower "usb" anywhere in the path; e.g. /mnt/usb
            // holding one entry sda1 becomes /mnt/usb/sda1, while two or more entries leave the
            // path unchanged.
            if (path.contains("USB") || path.contains("usb")) {
                File file = new File(path);
                if (file.exists()) {
                    File[] files = file.listFiles();
                    if (files != null && files.length == 1) {
                        path = files[0].getAbsolutePath();
                    }
                }
            }
        }
        return path;
    }

    // [ 0 : 该文件所处的路径（不包含文件名）， 1 : 文件名(包含后缀名) ]
    public static String[] getFilePath(String filePath) {
        String[] nameArray = null;
        if (!TextUtils.isEmpty(filePath)) {
            nameArray = new String[2];
            // e.g. "/sdcard/a/b.mp3" gives index 9 and ["/sdcard/a", "b.mp3"]; with no slash,
            // index -1 yields ["", whole string], and null or empty input returns null.
            int index = filePath.lastIndexOf("/");
            nameArray[0] = index < 0 ? "" : filePath.substring(0, index);
            nameArray[1] = filePath.substring(index + 1, filePath.length());
        }
        return nameArray;
    }

    // file copy
    public static boolean fileCopy(File from, File to) {
        // Returns false when the source does not exist; an existing target is truncated by
        // FileOutputStream and rewritten from the start.
        boolean result = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            if (from.exists()) {
                if (!to.exists()) {
                    to.createNewFile();
                }

                in = new FileInputStream(from);
                out = new FileOutputStream(to);
                byte[] buffer = new byte[1024 * 8];
                int byteRead;
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                while ((byteRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, byteRead);
                    out.flush();
                }
                result = true;
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return result;
    }

    public static byte[] fileToBytes(String filePath) {
        InputStream in = null;
        byte[] bytes = null;
        int byteSize;
        int read;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                in = new FileInputStream(file);
                // available gives the starting array size; a missing or zero-length file leaves
                // bytes null rather than an empty array.
                byteSize = in.available();
                if (byteSize > 0) {
                    bytes = new byte[byteSize];
                    read = in.read(bytes);
                    byteSize -= read;
                    if (byteSize > 0) {
                        byte[] leftByte = new byte[byteSize];
                        System.arraycopy(leftByte, 0, bytes, read, in.read(leftByte));
                    }
                }
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return bytes;
    }

    public static boolean bytesToFile(String filePath, byte[] bytes) {
        boolean res = false;
        int len = bytes == null ? 0 : bytes.length;
        // Nothing is written and false is returned when the path is empty or the array is null or
        // empty.
        if (!TextUtils.isEmpty(filePath) && len > 0) {
            OutputStream out = null;
            try {
                File file = new File(filePath);
                if (!file.exists()) {
                    if (!file.getParentFile().exists()) {
                        // Missing parent directories are created before the file so the stream can
                        // open it.
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                }

                // Opening without append replaces any earlier contents with exactly these bytes.
                out = new FileOutputStream(file);
                out.write(bytes);
                out.flush();
                res = true;
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return res;
    }

}
