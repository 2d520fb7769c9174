/*
 * Service that keeps a step count in the static stepCount and exposes it to other processes
 * through the ISensorAidlInterface binder. Each start command reads the params_zero and
 * params_boot extras and picks a source. On KitKat or later with the feature, it uses the hardware
 * step counter; otherwise a StepDetector on the accelerometer. The first start registers a
 * listener, and later starts reuse it and re-read its count. Listeners report through
 * stepCallback, and onDestroy unregisters them.
 */
package educate.fenrorex.common.sensor;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

public class EduSensorService extends Service {

    /**
     * Public and static, so it is shared across instances and readable by any code in the process,
     * and the binder returns this value.
     */
    public static int stepCount = 0;
    private SensorManager sensorManager;

    private StepCounterListener stepCounterListener;
    private StepDetector accelerometerListener;

    /**
     * Flags from the most recent non-null start intent; only startStepCounter consumes them.
     */
    private boolean zeroReset = false;
    private boolean bootFlag = false;

    /**
     * One callback shared by both listener types; apart from the re-reads in the start methods, it
     * is the only path by which sensor data reaches stepCount.
     */
    private StepCallback stepCallback = new StepCallback() {
        @Override
        public void onStepChanged(int count) {

            setStepCount(count);
        }

        @Override
        public void onReset() {
            stepCount = 0;
        }
    };

    /**
     * Answers cross-process queries with the current static stepCount on a binder thread.
     */
    private final ISensorAidlInterface.Stub stepBinder = new ISensorAidlInterface.Stub() {
        @Override
        public int getCurrentStepCount() throws RemoteException {
            return stepCount;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system recreates this sticky service, and both flags then
        // keep their last values.
        if (intent != null) {
            zeroReset = intent.getBooleanExtra("params_zero", false);
            bootFlag = intent.getBooleanExtra("params_boot", false);
        }
        // Runs on every start, so repeated startService calls from the boot, alarm and starter
        // paths refresh the existing listener instead of registering another.
        refreshStepCount();

        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    private void refreshStepCount() {
        // FEATURE_SENSOR_STEP_COUNTER exists only from KitKat, so the version check comes first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasStepCounterFeature()) {
            startStepCounter();
        } else {
            startAccelerometer();
        }
    }

    /**
     * 通过加速度传感器计步
     */
    private void startAccelerometer() {
        // On later starts the existing detector is kept, and only its count is copied into
        // stepCount.
        if (accelerometerListener != null) {
            WakeLockHelper.acquireWakeLock(this);
            stepCount = accelerometerListener.getStepCount();
        } else {
            Sensor acceleromterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // If getDefaultSensor returns null, nothing is registered, and the next start tries
            // again.
            if (acceleromterSensor != null) {
                accelerometerListener = new StepDetector(this, stepCallback);
                sensorManager.registerListener(accelerometerListener, acceleromterSensor, SensorManager.SENSOR_DELAY_FASTEST);
            }
        }
    }

    /**
     * 通过计步传感器计步
     */
    private void startStepCounter() {
        if (stepCounterListener != null) {
            WakeLockHelper.acquireWakeLock(this);
            // The midnight alarm's start carries the zero reset to the running listener.
            if (zeroReset) {
                stepCounterListener.reset();
            }
            // Re-reading right after a reset makes the binder report whatever the listener now
            // holds, without waiting for a sensor event.
            stepCount = stepCounterListener.getStepCount();
        } else {
            Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            // If no step counter sensor is returned, the listener stays null, so the next start
            // retries creation.
            if (countSensor != null) {
                // bootFlag is captured once here; a later zero reset reaches the listener above.
                stepCounterListener = new StepCounterListener(getApplicationContext(), stepCallback, zeroReset, bootFlag);
                sensorManager.registerListener(stepCounterListener, countSensor, SensorManager.SENSOR_DELAY_FASTEST);
            }
        }
    }

    private void setStepCount(int stepCount) {
        // The parameter shadows the static field, hence the class-qualified assignment.
        EduSensorService.stepCount = stepCount;
    }

    private boolean hasStepCounterFeature() {
        PackageManager packageManager = getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // Every bind returns the same stub, whose asBinder is the stub itself.
        return stepBinder.asBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only listeners that were actually created are torn down; the static stepCount keeps its
        // value while the process lives.
        if (accelerometerListener != null) {
            sensorManager.unregisterListener(accelerometerListener);
            accelerometerListener.stop();
        }
        if (stepCounterListener != null) {
            sensorManager.unregisterListener(stepCounterListener);
        }
    }
}
