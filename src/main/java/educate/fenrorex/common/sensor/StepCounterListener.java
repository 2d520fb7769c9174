package educate.fenrorex.common.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Counts today's steps from TYPE_STEP_COUNTER, whose value is the total since the device booted.
 * The first reading fixes an offset so that counting goes on from the stored count (also after a
 * reboot, when the sensor starts again from zero); a new local day or a zero reset starts at 0.
 */
class StepCounterListener implements SensorEventListener {

    private final Context context;
    private final StepCallback callback;
    private final boolean bootFlag;

    private int stepCount;
    private String today;
    /** sensor total minus today's count; unknown until the first reading */
    private float offset;
    private boolean hasOffset = false;

    StepCounterListener(Context context, StepCallback callback, boolean zeroReset, boolean bootFlag) {
        this.context = context;
        this.callback = callback;
        this.bootFlag = bootFlag;
        stepCount = (int) StepStateManager.loadStepCount(context);
        today = StepStateManager.loadToday(context);
        if (zeroReset || !getToday().equals(today)) {
            reset();
        }
        if (callback != null) {
            callback.onStepChanged(stepCount);
        }
    }

    void reset() {
        stepCount = 0;
        hasOffset = false;
        today = getToday();
        StepStateManager.saveStepCount(context, 0);
        StepStateManager.saveToday(context, today);
        if (callback != null) {
            callback.onReset();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_STEP_COUNTER) {
            return;
        }
        float total = event.values[0];
        if (!getToday().equals(today)) {
            reset();
        }
        if (!hasOffset) {
            offset = total - stepCount;
            hasOffset = true;
            if (bootFlag || StepStateManager.loadState(context)) {
                StepStateManager.saveState(context, false);
            }
        }
        int count = (int) (total - offset);
        if (count != stepCount) {
            stepCount = count;
            StepStateManager.saveStepCount(context, stepCount);
            if (callback != null) {
                callback.onStepChanged(stepCount);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    int getStepCount() {
        return stepCount;
    }

    private String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
