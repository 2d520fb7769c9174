/*
 * Handles the midnight alarm action by restarting EduSensorService with params_zero passed on. It
 * then schedules the next alarm, because each alarm is set to fire once.
 */
package educate.fenrorex.common.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PedometerAlertReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Other actions are ignored; this string must match the action set in ZeroAlertScheduler.
        if ("action_zero_alert".equals(intent.getAction())) {
            // ZeroAlertScheduler always puts true here, and false is only the default when the
            // extra is absent.
            boolean isZero = intent.getBooleanExtra("params_zero", false);
            Intent sensorIntent = new Intent(context, EduSensorService.class);
            sensorIntent.putExtra("params_zero", isZero);
            context.startService(sensorIntent);

            // 调用ZeroAlertScheduler重置零点闹钟
            ZeroAlertScheduler.scheduleZeroAlert(context.getApplicationContext());
        }
    }
}
