/*
 * Schedules the next midnight alarm, then starts EduSensorService without extras, so both service
 * flags read false.
 */
package educate.fenrorex.common.sensor;

import android.app.Application;
import android.content.Intent;

/**
 * 提供启动传感器服务的类
 */

public class SensorServiceStarter {
    public static void start(Application application) {

        ZeroAlertScheduler.scheduleZeroAlert(application);
        Intent sensorIntent = new Intent(application, EduSensorService.class);
        application.startService(sensorIntent);

    }
}
