/*
 * Downloads an upgrade package on a plain thread, then opens the system installer for it. The
 * package is written to a .part file and renamed to upgrade.apk, and only then is its url saved in
 * upgrade.apk.url. isApkReady compares that saved url with the one asked for, so a package from
 * another url, or a download that was cut off, is fetched again. The downloading flag, guarded by
 * the instance lock, keeps a second call from starting a parallel download.
 */
package educate.dosmono.common.util.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;

import educate.dosmono.common.bean.UpgradeBean;
import educate.dosmono.common.constant.StoragePaths;
import educate.dosmono.common.util.LogUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * App upgrade: downloads the package named by the upgrade reply into the cache folder, then hands
 * it to the system installer. A package that finished downloading before is installed at once.
 */
public class UpgradeHelper {

    public static final UpgradeHelper instance = new UpgradeHelper();

    private static final String APK_NAME = "upgrade.apk";

    private boolean downloading;

    private UpgradeHelper() {
    }

    private static File apkFile() {
        return new File(StoragePaths.cacheDir, APK_NAME);
    }

    private static File urlFile() {
        return new File(StoragePaths.cacheDir, APK_NAME + ".url");
    }

    private static String cachedUrl() {
        // Reads only the first line of the url file; a missing or unreadable file gives null,
        // which no url equals.
        try (BufferedReader reader = new BufferedReader(new FileReader(urlFile()))) {
            return reader.readLine();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 安装包已下载完成, from this url
     */
    public static boolean isApkReady(String url) {
        return apkFile().isFile() && apkFile().length() > 0 && url != null && url.equals(cachedUrl());
    }

    /**
     * 下载（或直接安装已下载的）升级包
     */
    public synchronized void startUpgrade(final Context context, final UpgradeBean.BodyBean body) {
        if (isApkReady(body.getUrl())) {
            install(context);
            return;
        }
        if (downloading) {
            return;
        }
        // The flag is set under the lock before the thread starts, so a second call during the
        // download returns at once; the thread clears it under the same lock.
        downloading = true;
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            File target = apkFile();
            File part = new File(target.getPath() + ".part");
            boolean done = false;
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(body.getUrl()).build()).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    part.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    // The old url is removed before the rename, so if the rename fails, no stale
                    // url vouches for whatever upgrade.apk holds.
                    urlFile().delete();
                    done = part.renameTo(target);
                    if (done) {
                        try (OutputStream urlOut = new FileOutputStream(urlFile())) {
                            urlOut.write(body.getUrl().getBytes("UTF-8"));
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e("upgrade download failed: " + e);
            }
            // The flag is cleared whether or not the download worked, so the next call can try
            // again after a failure.
            synchronized (UpgradeHelper.this) {
                downloading = false;
            }
            if (done) {
                // The install runs on the main thread with the application context captured
                // earlier, so the calling screen need not still exist.
                new Handler(Looper.getMainLooper()).post(() -> install(appContext));
            } else {
                part.delete();
            }
        }).start();
    }

    private void install(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Another app reads the package by a content URI it is granted (a file URI throws from Android 7).
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile()),
                "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context, such as the application context, start the
        // installer; the read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
