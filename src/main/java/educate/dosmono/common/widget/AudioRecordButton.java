/*
 * Press-and-hold recording button. A touch down inside the view starts a SpeechRecognizer2
 * recording into a new wav file, shows the RecordDialogManager indicator and starts a
 * once-per-second RxJava tick. Dragging outside switches to the want-to-cancel state, and
 * releasing there cancels. Releasing inside finishes the recording if the hold lasted at least
 * minRecordTime, while a shorter hold cancels it as too short. After maxRecordTime seconds the
 * timer finishes the recording by itself, with one vibration once fewer than remainedTime seconds
 * remain. init must run first to create the recognizer, whose result or error callback reports to
 * the ResultCallback and resets the state.
 */
package educate.dosmono.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import educate.fenrorex.common.api.SpeechRecognizer2;
import educate.dosmono.common.constant.StoragePaths;
import educate.fenrorex.common.listener.IRecordAudioCallback;
import educate.dosmono.common.util.FileUtils2;
import educate.dosmono.common.util.LogUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * A press-and-hold button that records audio for speech recognition.
 */
public class AudioRecordButton extends AppCompatButton {

    /**
     * Holds STATE_NORMAL, STATE_RECORDING or STATE_WANT_TO_CANCEL; it is changed only through
     * setState, so listeners fire only on real changes.
     */
    private int state = STATE_NORMAL;
    private boolean recording = false; // Record flag

    private RecordDialogManager indicator;

    private Disposable timer;
    private SpeechRecognizer2 recorder;

    /**
     * Limits the countdown warning to a single vibration per recording; reset clears it.
     */
    private boolean vibrated; //vibration flag
    /**
     * Seconds counted by the timer, starting at 0; also reported as the clip duration.
     */
    private long elapsedTime;

    private RecordListener listener;

    /**
     * Action index of the ACTION_DOWN that started recording; a release finishes the recording
     * only when its index matches.
     */
    private int pointerId;
    /**
     * Seconds before the limit at which the indicator switches to the countdown.
     */
    private int remainedTime = 10;
    /**
     * Limit in seconds; the timer emits 0 through maxRecordTime and then completes.
     */
    private int maxRecordTime = 60;
    /**
     * Shortest valid hold in milliseconds, compared with the release event's time since its down.
     */
    private long minRecordTime = 1000;

    private int recordType;
    Context context;

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        indicator = new RecordDialogManager(getContext());
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    private void startRecording() {
        indicator.showRecording();
        recording = true;
        setState(STATE_RECORDING);

        // Built only when no timer exists; reset, stopRecording and a normal release null it, so
        // the next press gets a fresh timer. With maxRecordTime 60 it emits 0 to 60, which is 61
        // ticks, and completes at 60 s.
        if (timer == null) {
            // Ticks once per second on the main thread until the maximum record time is reached
            timer = Flowable.intervalRange(0L, maxRecordTime + 1, 0L, 1L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(time -> {
                        elapsedTime = time;
                        updateCountdown();
                    })
                    .doOnError(throwable -> {
                        LogUtils.e(throwable.getMessage());
                    })
                    .doOnComplete(() -> {
                        // Runs after the last tick, so a hold that outlasts maxRecordTime ends
                        // here rather than on release.
                        finishRecording();
                    })
                    .subscribe();
        }

        if (recorder != null) {
            // Each recording goes to a fresh wav file in the audio directory; this is skipped when
            // init was never called.
            recorder.start(recordType, FileUtils2.createFile(StoragePaths.audioDir, FileUtils2.generateFileName("wav")));
        }

        if (listener != null) {
            listener.onStart(this);
        }
    }

    /**
     * Disposes the timer and destroys the recognizer, so init must run again before another press
     * can record audio.
     */
    public void stopRecording() {
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
        if (recorder != null)
            recorder.destroy();
    }

    public void init(int type, ResultCallback callback) {
        recorder = new SpeechRecognizer2(getContext());
        this.recordType = type;
        recorder.setCallback(new IRecordAudioCallback() {
            @Override
            public void onRecognizeEncodeFile(String s) {

            }

            @Override
            public void onRecognizerError(int errorCode) {
                // Any recognizer error is forwarded and the button returns to idle.
                callback.onError(errorCode);
                reset();
            }

            @Override
            public void onRecognizerResult(int id, int length, boolean isPublic, String result, String audioPath) {
                // elapsedTime counts whole seconds, so a clip shorter than one second would report
                // 0; that value is raised to 1.
                callback.onResult(result, audioPath, (int) elapsedTime == 0 ? 1 : (int) elapsedTime);
                reset();
            }
        });
    }

    private void updateCountdown() {
        // Example with the defaults 60 and 10: at elapsedTime 51, temp is 9, which is below 10, so
        // the indicator switches to its countdown look, vibrates once and shows 9.
        int temp = (int) (getMaxRecordTime() - elapsedTime);
        if (temp < getRemainedTime()) {
            indicator.setCancelled(true);
            if (!vibrated) {
                vibrated = true;
                vibrate7();
            }
            indicator.setVolume(temp);
        } else {
            indicator.setCancelled(false);
        }
    }

    /**
     * Vibrates twice for 400ms, each pulse after a 100ms pause.
     */
    private void vibrate7() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The values alternate between waiting and vibrating, in milliseconds; a repeat index of
        // -1 plays the pattern once.
        long[] pattern = {100, 400, 100, 400};
        vibrator.vibrate(pattern, -1);
    }

    /**
     * Asks the recognizer to stop, and its result then arrives through the callback set in init.
     * This method leaves the recording flag and the timer unchanged.
     */
    private void finishRecording() {
        indicator.dismiss();
        if (recorder != null) {
            recorder.stop();
        }

        if (listener != null) {
            listener.onStop(this);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new down is ignored while a recording is running.
                if (!recording) {
                    pointerId = event.getActionIndex();
                    // Only a down inside the view is consumed. Returning false for any other down
                    // means the rest of that gesture is not delivered to this view.
                    if (isTouchInside(event, this)) {
                        consumed = true;
                        startRecording();
                    }
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                if (recording) {
                    // Released while dragged outside: the recognizer is cancelled and onCancel is
                    // reported.
                    if (state == STATE_WANT_TO_CANCEL) {
                        indicator.dismiss();
                        if (recorder != null) {
                            recorder.cancel();
                        }
                        if (listener != null) {
                            listener.onCancel(this);
                        }
                        reset();
                    } else if (event.getEventTime() - event.getDownTime() >= getMinRecordTime() && event.getEventTime() - event.getDownTime() <= getMaxRecordTime() * 1000) {
                        if (event.getActionIndex() == pointerId) {
                            recording = false;
                            if (timer != null) {
                                timer.dispose();
                                timer = null;
                            }
                            finishRecording();
                        }
                    } else if (event.getEventTime() - event.getDownTime() <= getMaxRecordTime() * 1000) {
                        indicator.dismissRecording();
                        if (recorder != null) {
                            recorder.cancel();
                        }
                        if (listener != null) {
                            listener.tooShort(this);
                        }
                        reset();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Dragging back inside restores the recording state; setState ignores repeated
                // states, so each move does not re-notify listeners.
                if (isTouchInside(event, this)) {
                    setState(STATE_RECORDING);
                } else {
                    setState(STATE_WANT_TO_CANCEL);
                }

                break;
        }

        return consumed;
    }

    /**
     * Compares the raw screen point with the view's position on screen. A point left of the view,
     * right of it, or more than 50 px above its top counts as outside; any other point counts as
     * inside.
     */
    private boolean isTouchInside(MotionEvent me, View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        if (me.getRawX() < location[0]) {
            return false;
        }
        if (me.getRawX() > location[0] + v.getWidth()) {
            return false;
        }
        if (me.getRawY() < location[1] - 50) {
            return false;
        }
        return true;
    }

    /**
     * Returns to idle by clearing the flag, the timer, the elapsed time and the vibration flag. It
     * runs after a cancel, after a too-short hold and from both recognizer callbacks.
     */
    private void reset() {
        recording = false;
        setState(STATE_NORMAL);
        elapsedTime = 0;
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
        vibrated = false;
    }

    /**
     * The three touch states; their values only need to be distinct.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_WANT_TO_CANCEL = 3;
    private static final int STATE_RECORDING = 2;

    //在状态改变的时候改变背景及界面显示
    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            switch (this.state) {
                case STATE_RECORDING:
                    // The recording check keeps a move back inside the view from showing the
                    // indicator when no recording is running.
                    if (recording) {
                        indicator.showUpToCancel();
                        if (listener != null) {
                            listener.onRecording(this);
                        }
                    }

                    break;
                case STATE_WANT_TO_CANCEL:
                    indicator.showWantToCancel();
                    if (listener != null) {
                        listener.onWantToCancel(this);
                    }
                    break;
                // STATE_NORMAL dismisses the indicator and reports onStop.
                default:
                    indicator.dismiss();
                    if (listener != null) {
                        listener.onStop(this);
                    }
            }
        }

    }

    @Override
    public boolean onPreDraw() {
        return super.onPreDraw();
    }

    /**
     * Receives the recognizer outcome; the duration is in whole seconds and is at least 1.
     */
    public interface ResultCallback {
        void onResult(String result, String path, int duration);

        void onError(int code);
    }

    public int getMaxRecordTime() {
        return maxRecordTime;
    }

    public void setMaxRecordTime(int maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
    }

    public int getRemainedTime() {
        return remainedTime;
    }

    public void setRemainedTime(int remainedTime) {
        this.remainedTime = remainedTime;
    }

    public long getMinRecordTime() {
        return minRecordTime;
    }

    public void setMinRecordTime(long minRecordTime) {
        this.minRecordTime = minRecordTime;
    }

    public void setOnRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    public interface RecordListener {

        void onStart(View v);

        void onStop(View v);

        void onRecording(View v);

        void onWantToCancel(View v);

        void onCancel(View v);

        void tooShort(View v);
    }
}
