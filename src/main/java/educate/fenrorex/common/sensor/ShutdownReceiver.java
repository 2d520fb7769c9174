/*
 * Passes true to StepStateManager.saveState for every broadcast it receives, whatever the action.
 */
package educate.fenrorex.common.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShutdownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // 关机时保存计步状态
        StepStateManager.saveState(context, true);
    }
}
