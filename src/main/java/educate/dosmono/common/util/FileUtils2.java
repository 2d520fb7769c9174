/*
 * File-system helpers around an education folder on external storage: path constants, JPEG saving
 * of bitmaps, recursive deletion and size counting, file creation, random timestamp-based names,
 * renaming, and searches inside one folder. The generate*Name methods produce digits followed by
 * one extension, the shape findLatestFile parses as a long. deletePath, deleteDirectoryContents
 * and deleteDirectory share the private deleteFile and recurse through deleteDirectory for
 * subfolders. The static path fields are computed once at class load and are public and mutable.
 */
package educate.dosmono.common.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import educate.dosmono.common.constant.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtils2 {
    /**
     * Resolved once when the class loads; the fields built from it below keep that value even if
     * the storage path changes later.
     */
    public static String baseDir = Environment.getExternalStorageDirectory()+"/education/";
    public static String photoDir = baseDir + "photo/";
    public static String tempDataDir = baseDir + "tempdata/";
    /**
     * Built from a literal /sdcard prefix rather than from baseDir, so it names the same folder as
     * tempDataDir only where external storage is /sdcard.
     */
    public static String tempDataUrl = "file://" + "/sdcard/education/" + "tempdata/";
    public static String emptyPath = "";
    public static String tempHeadFileName = "tempHead.JPEG";
    public static String orcPhotoPath = tempDataDir + "orcPhoto.jpg";
    private static File[] rootFiles;
    static {
        // Lists the entries of external storage's parent folder; if storage is missing an empty
        // array is stored, but if the parent folder does not exist rootFiles stays null.
        File sdCardFile = Environment.getExternalStorageDirectory();
        if (sdCardFile != null && sdCardFile.exists()) {
            String sdcard = sdCardFile.getParent();
            File sdcardPath = new File(sdcard);
            if (sdcardPath.exists()) {
                rootFiles = sdcardPath.listFiles();
            }
        } else {
            rootFiles = new File[0];
        }
    }
    /**
     * Writes bm as JPEG at quality 100 to fileName, replacing any existing file, and returns
     * fileName. The parent folder must already exist, otherwise FileNotFoundException is printed
     * and null is returned.
     */
    public static String saveBitmap(Bitmap bm, String fileName) {
        LogUtils.i("--------------------", "保存图片"+fileName);
        FileOutputStream out = null;
        try {
            File f = new File(fileName);
            out = new FileOutputStream(f);
            // The boolean result of compress is not checked, so success here means only that no
            // exception was thrown.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            LogUtils.i("--------------------", "已经保存"+fileName);
            return fileName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    // Closes the stream on the exception paths; after the successful close above,
                    // a second close on a FileOutputStream has no effect.
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns false for a null or empty path or one that does not exist; otherwise hands off to
     * single-file or recursive folder deletion.
     */
    public static boolean deletePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            LogUtils.d( "--------------deleteaaaaa");
            return false;
        }
        return file.isFile() ? deleteFile(path) : deleteDirectory(path);
    }

    /**
     * 删除目录里的所有文件
     *
     * @param filePath    待删除目录路径
     * @param deleteAllFile 是否同时删除目录本身
     * @return 删除成功返回true，否则返回false
     */
    public static boolean deleteDirectoryContents(String filePath, boolean deleteAllFile) {
        // Same walk as deleteDirectory, but the folder itself is removed only when deleteAllFile
        // is true. The loop stops at the first entry that fails, leaves later entries in place,
        // and returns false.
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else {// 删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        if (deleteAllFile) {
            // 删除当前目录
            if (dirFile.delete()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     * @return 文件存在并已执行删除返回true，否则返回false
     */
    private static boolean deleteFile(String filePath) {
        // Reports true whenever the path was an existing regular file, whatever File.delete
        // returns, so callers' break checks trip only for entries that vanished or changed type.
        boolean flag = false;
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }
        return flag;
    }

    /**
     * 删除目录(包括：目录里的所有文件)
     *
     * @param filePath 待删除目录路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String filePath) {
        // Depth-first: a subfolder is emptied and removed before its parent, because File.delete
        // removes only an empty folder. For a folder holding x.txt and b/y.txt, y.txt goes before
        // b, and x.txt and b both go before the folder itself.
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else {//删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds the byte lengths of all regular files below f recursively, with folders contributing
     * nothing of their own; a null or missing f gives 0. A folder with a 100-byte file and a
     * subfolder holding a 50-byte file gives 150.
     */
    public static long getFileSize(File f) {
        long size = 0;
        if (f == null || !f.exists()) {
            return size;
        }
        if (f.isFile()) {
            size = f.length();
        } else {
            File[] files = f.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].exists()) {
                    if (files[i].isDirectory())
                        size = size + getFileSize(files[i]);// 递归调用继续统计
                    else
                        size = size + files[i].length();// 直接累加
                }
            }
        }
        return size;
    }


    /**
     * 创建文件
     */
    public static String createFile(String path,String name){
        // Creates the folder chain if needed, then an empty file if none exists; an existing file
        // is kept untouched and its absolute path returned. If the folders cannot be made,
        // createNewFile throws IOException and null is returned.
        File file = new File(path);
        if(!file.exists()){
            file.mkdirs();
        }
        File file1 = new File(path, name);
        String path1 = null;
        try {
            if(!file1.exists()){
                file1.createNewFile();
            }
            path1 = file1.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("创建失败:"+e.toString());
        }
        return path1;
    }


    public static String generateWavName() {
        // Math.random() * 9 + 1 lies in [1, 10), so temp runs from 1000 to 9999 and is always four
        // digits: a draw of 0.5 gives 5.5 * 1000 = 5500, and the name is the current milliseconds
        // followed by 5500.wav.
        int temp = (int) ((Math.random() * 9 + 1) * 1000);
        return System.currentTimeMillis() + "" + temp + ".wav";
    }

    /**
     * The parameter named prefix becomes the extension after the dot, so "mp3" gives the
     * milliseconds, four random digits, then .mp3.
     */
    public static String generateFileName(String prefix) {
        int temp = (int) ((Math.random() * 9 + 1) * 1000);
        return System.currentTimeMillis() + "" + temp + "." + prefix;
    }

    public static String generateJpgName() {
        int temp = (int) ((Math.random() * 9 + 1) * 1000);
        return System.currentTimeMillis() + "" + temp + ".jpg";
    }

    //在目录中查找路径包含关键字的文件
    public static String findFileContaining(String path, String keyword) {
        // Searches one level only and matches the keyword against the whole absolute path, so a
        // keyword found in the parent path matches the first entry listed. Returns the first hit
        // in listFiles order, or null.
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            File[] fileArray = file.listFiles();
            if (fileArray != null && fileArray.length > 0)
                for (File content : fileArray) {
                    String contentPath = content.getAbsolutePath();
                    if (contentPath.contains(keyword)) {
                        return contentPath;
                    }
                }
        }
        return null;
    }

    //文件重命名
    public static String changeFileExtension(String filePath, String newExtension) {
        // Keeps everything up to and including the last dot: "/a/rec.wav" with "mp3" gives
        // "/a/rec.mp3". With no dot, lastIndexOf is -1, the kept part is empty and the target is
        // the bare extension. If the rename fails, the original path is returned.
        String newNamePath = filePath.substring(0, filePath.lastIndexOf(".") + 1) + newExtension;
        if (renameFile(filePath, newNamePath))
            return newNamePath;
        return filePath;
    }

    //文件重命名
    public static boolean renameFile(String resFilePath, String newFilePath) {
        File resFile = new File(resFilePath);
        File newFile = new File(newFilePath);
        return resFile.renameTo(newFile);
    }

    /**
     * 从指定路径查找最新生成的文件，并返回其路径
     */
    public static String findLatestFile(String filePathString) {
        // Picks the regular file whose name before the last dot parses as the largest long; among
        // 100.wav, 250.jpg and abc.txt it returns 250.jpg. Values of 0 or below are never chosen,
        // and on equal values the first file met in this reverse scan wins.
        File filePath = new File(filePathString);
        if (!filePath.exists() || filePath.isFile())
            return null;
        File[] files = filePath.listFiles();
        if (files == null || files.length == 0)
            return null;

        String latestFilePath = null;
        long latestFileNameNumber = 0;
        for (int i = files.length - 1; i >= 0; i--) {
            File tempFile = files[i];
            if (!tempFile.exists() || !tempFile.isFile())
                continue;
            try {
                // A name that is not numeric throws NumberFormatException, and a name with no dot
                // makes substring get -1 and throw; both are caught below, so the file is skipped.
                long fileNameNumber = Long.parseLong(tempFile.getName().substring(0, tempFile.getName().lastIndexOf(".")));
                if (latestFileNameNumber < fileNameNumber) {
                    latestFileNameNumber = fileNameNumber;
                    latestFilePath = tempFile.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return latestFilePath;
    }

    /**
     * 递归列出指定路径下所有文件的路径
     */
    public static List<String> listFilesRecursive(String filePathString) {
        // Returns the absolute paths of every regular file under the folder; a missing path or a
        // regular file gives an empty list.
        List<String> pathList = new ArrayList<>();

        File filePath = new File(filePathString);
        if (!filePath.exists() || filePath.isFile())
            return pathList;

        File[] fileArray = filePath.listFiles();
        if (fileArray == null || fileArray.length == 0)
            return pathList;

        List<File> files = Arrays.asList(fileArray);
        // Sorts folders before files, each group by ascending name; the loop below walks
        // backwards, so files come out first in descending name order, then folders in descending
        // order, each expanded recursively. For a.txt, b.txt and folder d the result is b.txt,
        // a.txt, then d's contents.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return compareFiles(file1, file2);
            }

            public int compareFiles(File file, File o1) {
                if (file.isDirectory() && o1.isFile()) {
                    return -1;
                } else if (file.isFile() && o1.isDirectory()) {
                    return 1;
                } else {
                    return file.getName().compareTo(o1.getName());
                }
            }
        });

        for (int i = files.size() - 1; i >= 0; i--) {
            File file = files.get(i);
            if (!file.exists()) {
                continue;
            }
            if (file.isFile()) {
                pathList.add(file.getAbsolutePath());
            } else {
                List<String> tempPathList = listFilesRecursive(file.getAbsolutePath());
                if (!tempPathList.isEmpty()) {
                    pathList.addAll(tempPathList);
                }

            }

        }
        return pathList;
    }

    /**
     * Keeps the six entries in StoragePaths.learnDir with the greatest names and deletes the rest,
     * files or folders, through deletePath. Names are compared as strings, so the order follows
     * age only when the names are digit strings of equal length.
     */
    public static void cleanOldTempFiles(){
        File learnDir = new File(StoragePaths.learnDir);
        if(learnDir.exists()){
            File[] fileArray = learnDir.listFiles();
            if(fileArray != null){
                if(fileArray.length > 6){
                    List<File> files = Arrays.asList(fileArray);
                    Collections.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File file1, File file2){
                            return compareFiles(file1,file2);
                        }
                        public int compareFiles(File file, File o1){
                                return file.getName().compareTo(o1.getName());

                        }
                        });
                    // With 8 entries the bound is 2, so indices 0 and 1, the two smallest names,
                    // are deleted.
                    for(int i=0; i< files.size()-6; i++){
                        deletePath(files.get(i).getAbsolutePath());
                    }
                }
            }
        }
    }
}
