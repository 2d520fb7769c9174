/*
 * Wraps the upgrade manager as a process-wide singleton that checks for a new version, tracks
 * download progress and launches the installer. The constructor builds one UpgradeCallback and
 * registers it with the manager. Each callback event is then forwarded to the single
 * UpgradeListener set through setListener, with a null check every time. SettingsPrefs holds the
 * last downloaded UpgradeInfo and the upgrade-enabled flag, which the callbacks and
 * startUpgradeActivity read or clear. checkUpgrade starts a check and cancelUpgrade resets the
 * manager.
 */
package com.fenrorex.settings.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.common.model.BubbleMessage;
import com.fenrorex.common.utils.BroadcastHelper;
import com.fenrorex.logger.Logger2;
import com.fenrorex.settings.SettingsConstants;
import com.fenrorex.upgrade.UpgradeCallback;
import com.fenrorex.upgrade.UpgradeInfo;
import com.fenrorex.upgrade.UpgradeManager;
import com.fenrorex.upgrade.entity.UpgradeReply;
import com.fenrorex.upgrade.entity.UpgradeReq;

public class UpgradeChecker {

    private static UpgradeChecker instance;

    private UpgradeChecker(Context context) {
        // Only the application context is stored, so the activity a caller passes in is not
        // retained by the singleton.
        this.context = context.getApplicationContext();
        upgradeManager = UpgradeManager.Companion.getInstance(this.context);
        // The callback has to be built before setListener runs; swapping these two lines would
        // register a null callback.
        initCallback();
        upgradeManager.setListener(upgradeCallback);
    }

    /**
     * The application context of the first caller is kept for the life of the process.
     */
    public static UpgradeChecker getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradeChecker(context);
        }
        return instance;
    }

    private UpgradeManager upgradeManager;
    private Context context;
    private UpgradeListener listener;

    private UpgradeCallback upgradeCallback;

    private void initCallback() {
        upgradeCallback = new UpgradeCallback() {

            @Override
            public void onReply(UpgradeReply upgradeReply) {
                // A missing reply or empty version code ends handling here, and the listener hears
                // nothing of it.
                if (upgradeReply == null || TextUtils.isEmpty(upgradeReply.getVersionCode())) {
                    Logger2.log("========setting_module检查更新：返回版本信息不正常");
                    return;
                }
                if (listener != null) {
                    listener.showVersionInfo(upgradeReply);
                }
                Logger2.log("========setting_module检查更新：返回版本信息正常");
                // The version just offered is compared with the UpgradeInfo saved in preferences.
                // When nothing has been saved, or the saved info has an empty version, neither
                // listener method below is called.
                final UpgradeInfo upgradeInfo = SettingsPrefs.getInstance(context).getUpgradeInfo();
                if (upgradeInfo != null && !TextUtils.isEmpty(upgradeInfo.getVersion())) {
                    // An identical version string means the package is already local; any other
                    // string triggers deletion of the older file. No numeric ordering is applied,
                    // so an older version code also counts as different.
                    if (upgradeReply.getVersionCode().equals(upgradeInfo.getVersion())) {
                        if (listener != null) {
                            listener.localAlreadyHas();
                        }
                        Logger2.log("=======setting_module版本一致");
                    } else {
                        if (listener != null) {
                            listener.deleteOldVersionFile();
                            Logger2.log("=======setting_module版本不一致：删除旧版本");
                        }
                        Logger2.log("=======setting_module版本不一致");
                    }
                }

            }

            @Override
            public void onError(int i) {
                // For error code 9002 the old file is deleted and the upgrade flag is turned off.
                // Every error code, 9002 included, still reaches listener.onError below.
                if (i == 9002) {
                    if (listener != null) {
                        listener.deleteOldVersionFile();
                    }
                    SettingsPrefs.getInstance(context).setUpgradeEnable(false);
                    Logger2.log("========setting_module没有更新：返回错误码" + i);
                }
                if (listener != null) {
                    listener.onError(i);
                }

            }

            @Override
            public boolean interceptDownload(UpgradeReply upgradeReply) {
                // With no listener set, the download is never intercepted.
                boolean interceptDownload = false;
                if (listener != null) {
                    interceptDownload = listener.onInterceptDownload(upgradeReply);
                }
                return interceptDownload;
            }

            @Override
            public void onProgress(long l, long l1) {
                // The multiplication is done in long before the cast, so large byte counts do not
                // overflow int. For example, 512 of 2048 bytes gives 25. A total of zero or less
                // gives 0.
                int progress = l1 > 0 ? (int) (100 * l / l1) : 0;
                if (listener != null) {
                    listener.updateDownloadProgress(progress);
                }
            }

            @Override
            public void onSuccess(UpgradeInfo upgradeInfo) {
                //消除红点
                if (context != null) {
                    // Sends the red-point broadcast with show set to true once the download has
                    // finished.
                    updateRedPoint(true);
                }
                if (listener != null) {
                    listener.downloadSucc(upgradeInfo);
                }
                Logger2.log("========setting_module下载更新完成");
            }
        };
    }

    public void checkUpgrade() {
        // The request carries this app's version name from AppInfoUtils; the other fields are
        // fixed values.
        UpgradeReq req = new UpgradeReq(1,
                "222" + "123456789012",
                SettingsConstants.defaultCode,
                AppInfoUtils.getVersionName(context),
                "V1.0.0");
        // The manager is assigned in the constructor, so this guard only matters if that
        // assignment gave null.
        if (upgradeManager != null) {
            Logger2.logObject("upgradeReq:" + req.toString());
            // The setting "educate.server" points the check at another server (a stand-in on this
            // machine); unset, the address as written is used.
            upgradeManager.checkUpgrade(System.getProperty("educate.server", "https://update-server.example"), req);
        }
    }

    public void cancelUpgrade() {
        if (upgradeManager != null) {
            upgradeManager.reset();
        }
    }

    public void startUpgradeActivity(UpgradeInfo upgradeInfo) {
        // The upgrade flag is cleared first, so it ends up false even when the packet type matches
        // neither branch and nothing is launched.
        SettingsPrefs.getInstance(context).setUpgradeEnable(false);
        int upgradeType = upgradeInfo.getPacketType();
        // Packet types 1 and 0 start the same explicit component with the same extras, and each
        // sends the type along as an extra. Any other type starts nothing.
        if (upgradeType == 1) {
            String packetPath = upgradeInfo.getPacketPath();
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.fenrorex.upgrade", "com.fenrorex.upgrade.Launcher"));
            i.putExtra("upgradeType", upgradeType);
            i.putExtra("packetPath", upgradeInfo.getPacketPath());
            i.putExtra("package", context.getPackageName());
            i.putExtra("AppVersion", upgradeInfo.getVersion());
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("text", "text");
            context.startActivity(i);
        } else if (upgradeType == 0) {
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.fenrorex.upgrade", "com.fenrorex.upgrade.Launcher"));
            i.putExtra("upgradeType", upgradeType);
            i.putExtra("packetPath", upgradeInfo.getPacketPath());
            i.putExtra("package", context.getPackageName());
            i.putExtra("AppVersion", upgradeInfo.getVersion());
            // The flag is needed here for the same reason as in the branch above.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("text", "text");
            context.startActivity(i);
        }
    }

    /**
     * 更新升级红点状态
     */
    public void updateRedPoint(boolean isShow) {
        if (context != null) {
            // The message has empty content, model type 9, and the requested visibility. It is
            // sent as a broadcast through BroadcastHelper, and only when a context is held.
            BubbleMessage bubbleMessage = new BubbleMessage();
            bubbleMessage.setContent("");
            bubbleMessage.setModelType(9);
            bubbleMessage.setShow(isShow);
            Intent intent = new Intent("com.fenrorex.magicpen.message");
            intent.putExtra("message", bubbleMessage);
            BroadcastHelper.sendBroadcastCompat(context, intent);
            Logger2.log("updateUpgrade clear redPoint");
        }
    }

    /**
     * Only one listener is held, so a new call replaces the previous one, and passing null
     * silences every callback.
     */
    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    public interface UpgradeListener {
        /**
         * 展示版本信息UI
         */
        void showVersionInfo(UpgradeReply upgradeReply);

        /**
         * 本地已有相同版本
         */
        void localAlreadyHas();

        /**
         * 是否中断下载
         */
        boolean onInterceptDownload(UpgradeReply upgradeReply);

        /**
         * 更新下载进度条
         */
        void updateDownloadProgress(int progress);

        /**
         * 下载成功
         */
        void downloadSucc(UpgradeInfo upgradeInfo);

        /**
         * 错误回调
         *
         * @param errorCode 错误码
         */
        void onError(int errorCode);

        /**
         * 删除旧版本安装包
         */
        void deleteOldVersionFile();

    }

}
