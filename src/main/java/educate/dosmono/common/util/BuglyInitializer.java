/*
 * Configures Bugly's upgrade module and crash reporting at startup. Upgrade initialisation runs
 * automatically after a one-second delay, with no automatic upgrade check, launcher-icon
 * notifications and the public Downloads directory for storage.
 */
package educate.dosmono.common.util;

import android.content.Context;
import android.os.Environment;
import android.os.Process;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;

import educate.dosmono.common.R;

public class BuglyInitializer {

    public static void initBugly(Context context) {
        Beta.autoInit = true;
        Beta.autoCheckUpgrade = false;
        Beta.initDelay = 1000;
        Beta.largeIconId = R.mipmap.ic_launcher;
        Beta.smallIconId = R.mipmap.ic_launcher;
        Beta.defaultBannerId = R.mipmap.ic_launcher;
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Beta.showInterruptedStrategy = false;

        String packageName = context.getPackageName();
        String processName = AppUtils.getProcessName(Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Reports upload only from the process whose name equals the package name, or when the
        // process name cannot be read.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        Bugly.init(context, "YOUR_BUGLY_APP_ID", false, strategy);
    }
}
