/*
 * Counts walking steps from accelerometer samples. Each sample becomes a magnitude; isPeak tracks
 * rising and falling runs to find peaks and valleys. A peak counts as a step when its swing from
 * the last valley reaches an adaptive threshold and at least 400 ms have passed. countStep only
 * adds steps once ten arrive with gaps under 3 s, then adds each one. The count is persisted
 * through StepStateManager and reset when the date changes, checked on construction, on each
 * notification and on minute ticks.
 */
package educate.fenrorex.common.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StepDetector implements SensorEventListener {

    private final String tag = "TodayStepDetector";

    float[] lastAccel = new float[3];
    final int historySize = 4;
    /**
     * Last four qualifying peak-to-valley swings, used to pick the next threshold.
     */
    float[] history = new float[historySize];
    int historyCount = 0;

    boolean isRising = false;
    int risingCount = 0;

    int prevRisingCount = 0;

    boolean wasRising = false;

    float lastPeak = 0;
    float lastValley = 0;

    long lastStepTime = 0;
    long prevStepTime = 0;
    long now = 0;

    float magnitude = 0;
    float lastMagnitude = 0;

    /**
     * Smallest swing fed into the threshold history; smaller swings leave it unchanged.
     */
    final float minPeakDelta = 1.3f;

    float dynamicThreshold = 2;
    /**
     * Milliseconds required between accepted peaks.
     */
    int minStepInterval = 400;
    /**
     * Consecutive candidate steps in the current burst; steps become countable at ten.
     */
    private int burstCount = 0;

    private Context context;

    private StepCallback listener;

    private String today;

    /**
     * Loads the saved count and day, then checks the date before notifying, so a count saved on an
     * earlier day is reset and not reported.
     */
    public StepDetector(Context context, StepCallback listener) {
        this.context = context;
        this.listener = listener;
        WakeLockHelper.acquireWakeLock(this.context);
        long step = StepStateManager.loadStepCount(this.context);
        stepCount = (int) step;
        today = StepStateManager.loadToday(this.context);
        checkDateChange();
        registerTimeReceiver();
        notifyListener();
    }

    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) || Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                checkDateChange();
            }
        }
    };

    /**
     * TIME_TICK arrives every minute while registered, giving a date check at least that often.
     */
    private void registerTimeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        context.registerReceiver(timeReceiver, filter);
    }

    /**
     * Synchronized since the receiver and the sensor path both call it. Days are compared as
     * yyyy-MM-dd strings in the default time zone.
     */
    private synchronized void checkDateChange() {
        if (!getToday().equals(today)) {
            //deal with background reset data
            WakeLockHelper.acquireWakeLock(context);
            stepCount = 0;
            StepStateManager.saveStepCount(context, stepCount);
            today = getToday();
            StepStateManager.saveToday(context, today);
            // setStepCount also clears burst timing, so the new day's first step starts a fresh
            // burst.
            setStepCount(0);
            if (listener != null) {
                listener.onReset();
            }
        }
    }

    private String getToday() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    private void notifyListener() {
        checkDateChange();
        if (listener != null) {
            listener.onStepChanged(stepCount);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        for (int i = 0; i < 3; i++) {
            lastAccel[i] = event.values[i];
        }

        // Vector length of the three axes; a device at rest reads about 9.8, e.g. (0, 0, 9.8)
        // gives 9.8.
        magnitude = (float) Math.sqrt(lastAccel[0] * lastAccel[0] + lastAccel[1] * lastAccel[1] + lastAccel[2]
                * lastAccel[2]);

        processMagnitude(magnitude);

    }

    private void processMagnitude(float magnitude) {

        // The first sample only seeds the previous magnitude; no peak can be judged yet.
        if (this.lastMagnitude == 0) {
            this.lastMagnitude = magnitude;
            return;
        }

        if (isPeak(magnitude, this.lastMagnitude)) {
            long timeDiff;
            prevStepTime = lastStepTime;
            now = System.currentTimeMillis();
            timeDiff = now - prevStepTime;

            // An accepted step needs the 400 ms gap and a swing at or above the current threshold.
            if (timeDiff >= minStepInterval && (lastPeak - lastValley) >= dynamicThreshold) {
                lastStepTime = now;
                countStep();
            }

            // Uses the same timeDiff as the step check. A swing of at least 1.3 updates the
            // threshold and resets the gap timer even when it was too small to count.
            if (timeDiff >= minStepInterval && (lastPeak - lastValley) >= minPeakDelta) {
                lastStepTime = now;
                dynamicThreshold = updateThreshold(lastPeak - lastValley);
            }
        }

        this.lastMagnitude = magnitude;
    }

    private boolean isPeak(float input, float last) {

        boolean isPeak = false;

        wasRising = isRising;

        if (input >= last) {
            isRising = true;
            risingCount++;
        } else {
            prevRisingCount = risingCount;
            risingCount = 0;
            isRising = false;
        }
        // A peak is a fall after a rise of at least two samples, or after any rise when the
        // previous value is 20 or more. E.g. 9, 10, 11, 10 marks 11 as a peak.
        if (!isRising && wasRising && (prevRisingCount >= 2 || last >= 20)) {
            lastPeak = last;
            isPeak = true;
        } else if (!wasRising && isRising) {
            // A turn from falling to rising records the previous value as the valley.
            lastValley = last;
            isPeak = false;
        }
        return isPeak;
    }

    private float updateThreshold(float valueDiff) {
        float ret = dynamicThreshold;
        // The first four swings only fill the history and keep the current threshold.
        if (historyCount < historySize) { // 初始化
            history[historyCount++] = valueDiff;
        } else {
            // The threshold is computed from the four stored swings before the newest one shifts
            // in, so it lags by one swing.
            ret = computeThreshold(history, historySize);
            for (int i = 1; i < historySize; i++) {
                history[i - 1] = history[i];
            }
            history[historySize - 1] = valueDiff;
        }
        return ret;
    }

    private float computeThreshold(float[] history, int n) { // 动态threshold
        float ret = 0;
        float sum = 0;
        for (int i = 0; i < n; i++) {
            sum += history[i];
        }

        float average = sum / (n + 0f);
        // Maps the average swing to bands; e.g. swings 3, 4, 5, 6 average 4.5, giving 2.3.
        if (average >= 8) {
            ret = 4.3f;
        } else if (average >= 7 && average < 8) {
            ret = 3.3f;
        } else if (average >= 4 && average < 7) {
            ret = 2.3f;
        } else if (average >= 3 && average < 4) {
            ret = 2.0f;
        } else {
            ret = 1.7f;
        }
        return ret;
    }

    private int stepCount = 0;

    private long prevTime = 0;

    private long lastTime = 0;

    private void countStep() {
        prevTime = lastTime;
        lastTime = System.currentTimeMillis();
        long timeDiff = lastTime - prevTime;
        // A gap over 3 s, including the very first step, starts a new burst at 1 without counting.
        if (timeDiff > 3000) {
            burstCount = 1;
            return;
        }

        if (burstCount < 9) {
            burstCount++;
        } else if (burstCount == 9) {
            burstCount++;
            stepCount += burstCount;
            StepStateManager.saveStepCount(context, stepCount);
            notifyListener();
        } else {
            stepCount++;
            StepStateManager.saveStepCount(context, stepCount);
            notifyListener();
        }
    }

    private void setStepCount(int stepCount) {
        this.stepCount = stepCount;
        burstCount = 0;
        prevTime = 0;
        lastTime = 0;
    }

    public int getStepCount() {
        return this.stepCount;
    }

    /**
     * Unregisters the time receiver and drops the context, so it must be called only once.
     */
    public void stop() {
        context.unregisterReceiver(timeReceiver);
        context = null;
    }

}
