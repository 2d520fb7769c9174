/*
 * Starts EduSensorService with params_boot set to true for every broadcast it receives, whatever
 * the intent's action.
 */
package educate.fenrorex.common.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 开机启动
        Intent sensorIntent = new Intent(context, EduSensorService.class);
        // The service reads this into bootFlag, which reaches StepCounterListener only when that
        // listener is first created.
        sensorIntent.putExtra("params_boot", true);
        context.startService(sensorIntent);
    }
}
