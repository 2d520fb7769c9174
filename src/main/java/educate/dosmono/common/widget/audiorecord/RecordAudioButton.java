/*
 * Records the microphone while the button is held and hands the caller a WAV file. A press calls
 * startRecording, which shows the indicator, starts a once-a-second timer and starts a thread that
 * writes raw 16-bit PCM to a file. Moves toggle between recording and want-to-cancel. A release or
 * the timer's end either discards the PCM or calls finishRecording. finishRecording stops the
 * thread, turns the PCM into a WAV file and reports the WAV path and length in seconds. The
 * recording, state, timer and capturing fields are shared by these steps, and reset returns them
 * to idle after each recording.
 */
package educate.dosmono.common.widget.audiorecord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import educate.dosmono.common.constant.StoragePaths;
import educate.dosmono.common.util.AudioMerger;
import educate.dosmono.common.util.FileUtils2;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.widget.AudioRecordButton;
import educate.dosmono.common.widget.RecordDialogManager;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * A press-and-hold button that records the microphone to a 16 kHz mono WAV file and hands its path
 * and length to the RecordCallback; dragging off the button cancels. Like AudioRecordButton, but
 * without speech recognition: the caller scores, sends or recognises the recording itself.
 */
public class RecordAudioButton extends AppCompatButton {

    /** Error code when the microphone cannot be opened or the file cannot be written. */
    public static final int ERROR_RECORD = -1;

    /**
     * Samples per second for both AudioRecord and the WAV written by AudioMerger; 16-bit mono at
     * this rate is 32,000 bytes of PCM per second.
     */
    private static final int SAMPLE_RATE = 16000;

    /**
     * Finger states: held inside the button, or dragged out so that release discards; STATE_NORMAL
     * is the idle state that reset returns to.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;

    /**
     * state follows the finger's position, while recording says a press started a recording that
     * neither release nor the timer has ended yet.
     */
    private int state = STATE_NORMAL;
    private boolean recording = false;

    /**
     * Shows recording, cancel and countdown; dismissed by finishRecording, cancelRecording and
     * release.
     */
    private final RecordDialogManager indicator;
    /**
     * Lets reportError deliver errors on the main thread, since the capture thread can fail too.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Ticks once a second while recording; elapsedTime holds the last tick, which is whole seconds
     * since the press, and vibrated keeps the countdown vibration to once per recording.
     */
    private Disposable timer;
    private long elapsedTime;
    private boolean vibrated;

    /** seconds */
    private int remainedTime = 10;
    /**
     * Seconds before the timer ends the recording by itself: the timer emits maxRecordTime + 1
     * ticks, 0 to 60 by default, and completes after the last one.
     */
    private int maxRecordTime = 60;
    /** milliseconds */
    private long minRecordTime = 1000;

    private RecordCallback callback;
    private AudioRecordButton.RecordListener listener;

    /**
     * Written on the main thread and read by the capture thread's loop, hence volatile; clearing
     * it ends the loop. pcmPath is the raw file the current capture writes.
     */
    private volatile boolean capturing = false;
    private Thread captureThread;
    private String pcmPath;

    public RecordAudioButton(Context context) {
        this(context, null);
    }

    public RecordAudioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new RecordDialogManager(context);
    }

    /**
     * Must run before the first press. type names the caller's kind (0 the lesson drills, 1 the
     * chat); both record the same 16 kHz WAV.
     */
    public void initRecorder(int type, RecordCallback callback) {
        this.callback = callback;
    }

    public void setOnRecordListener(int type, final OnRecordListener listener) {
        // Wraps the listener in a RecordCallback that forwards both events unchanged.
        initRecorder(type, new RecordCallback() {
            @Override
            public void onError(int errorCode) {
                listener.onError(errorCode);
            }

            @Override
            public void onRecorded(String path, int duration) {
                listener.onRecorded(path, duration);
            }
        });
    }

    /** Gets the press, drag and release states, as AudioRecordButton's listener does. */
    public void setOnRecordListener(AudioRecordButton.RecordListener listener) {
        this.listener = listener;
    }

    public void setMaxRecordTime(int maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
    }

    public void setRemainedTime(int remainedTime) {
        this.remainedTime = remainedTime;
    }

    public void setMinRecordTime(long minRecordTime) {
        this.minRecordTime = minRecordTime;
    }

    /** Stops any recording without reporting it and closes the indicator. */
    public void release() {
        // The PCM path returned here is not used, so neither the callback nor the listener hears
        // of the recording.
        stopCapture();
        indicator.dismiss();
        reset();
    }

    private void startRecording() {
        indicator.showRecording();
        recording = true;
        setState(STATE_RECORDING);
        // The null check keeps a second start from stacking another interval; reset disposes the
        // timer and clears it.
        if (timer == null) {
            // Tick values run 0 to maxRecordTime, the first at once and then one per second,
            // delivered on the main thread; with the default 60 the last tick arrives at 60 s and
            // completion follows.
            timer = Flowable.intervalRange(0L, maxRecordTime + 1, 0L, 1L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(time -> {
                        elapsedTime = time;
                        updateCountdown();
                    })
                    .doOnError(throwable -> LogUtils.e(throwable.getMessage()))
                    .doOnComplete(() -> {
                        // the maximum time ends the recording without the finger's release
                        recording = false;
                        finishRecording();
                    })
                    .subscribe();
        }
        // When the microphone fails, startCapture reports the error but recording stays true, so
        // the later release or timer end reaches finishRecording, where the null PCM path ends it
        // without a callback.
        startCapture();
        if (listener != null) {
            listener.onStart(this);
        }
    }

    private void updateCountdown() {
        // Whole seconds left: with max 60 and elapsed 52, left is 8, below the default
        // remainedTime of 10, so the indicator switches to the countdown and the phone vibrates
        // once (wait 100 ms, buzz 400, wait 100, buzz 400, no repeat).
        int left = (int) (maxRecordTime - elapsedTime);
        if (left < remainedTime) {
            indicator.setCancelled(true);
            if (!vibrated) {
                vibrated = true;
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(new long[]{100, 400, 100, 400}, -1);
                }
            }
            indicator.setVolume(left);
        } else {
            indicator.setCancelled(false);
        }
    }

    private void finishRecording() {
        indicator.dismiss();
        // Read before reset zeroes elapsedTime; a 2.4 s press has seen ticks 0, 1 and 2, so
        // duration is 2, and a 0 becomes 1.
        int duration = (int) elapsedTime == 0 ? 1 : (int) elapsedTime;
        String pcm = stopCapture();
        reset();
        if (listener != null) {
            listener.onStop(this);
        }
        // A null path means no capture ran, as after a microphone error, so nothing is converted
        // or reported.
        if (pcm == null) {
            return;
        }
        // AudioMerger wraps the raw 16 kHz samples in a new WAV file in the audio directory; the
        // PCM file is then deleted whether or not that worked.
        String wavPath = FileUtils2.createFile(StoragePaths.audioDir,
                FileUtils2.generateFileName("wav"));
        File pcmFile = new File(pcm);
        boolean ok = AudioMerger.mergePcmFilesToWavFile(pcmFile, wavPath, SAMPLE_RATE);
        pcmFile.delete();
        // Runs on the main thread, whether the end came from a release or from the timer's
        // completion.
        if (callback != null) {
            if (ok) {
                callback.onRecorded(wavPath, duration);
            } else {
                callback.onError(ERROR_RECORD);
            }
        }
    }

    private void cancelRecording() {
        // Capture is stopped and its raw file deleted; no WAV is made and the callback hears
        // nothing.
        String pcm = stopCapture();
        if (pcm != null) {
            new File(pcm).delete();
        }
        indicator.dismiss();
        reset();
    }

    /** Starts reading the microphone into a PCM file on its own thread. */
    private void startCapture() {
        // At least 2048 bytes: the platform minimum for 16 kHz mono 16-bit, or 2048 if that is
        // smaller; a negative error code from getMinBufferSize also yields 2048.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 2048);
        final AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
        } catch (Exception e) {
            // capturing stays false here, so a later stopCapture returns null.
            reportError();
            return;
        }
        pcmPath = FileUtils2.createFile(StoragePaths.audioDir, FileUtils2.generateFileName("pcm"));
        // The thread gets its own copy of the path, apart from the button's field.
        final String path = pcmPath;
        capturing = true;
        captureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                try (FileOutputStream out = new FileOutputStream(path)) {
                    while (capturing) {
                        int read = audioRecord.read(buffer, 0, buffer.length);
                        // Only positive counts are written, so error codes returned by read are
                        // skipped and the loop keeps going until capturing is cleared.
                        if (read > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                } catch (IOException e) {
                    reportError();
                } finally {
                    // The recorder is stopped and released on the capture thread itself, after the
                    // stream closes or fails.
                    audioRecord.stop();
                    audioRecord.release();
                }
            }
        }, "RecordAudioButton");
        captureThread.start();
    }

    private void reportError() {
        // Can be called from the capture thread, so the callback runs later on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(ERROR_RECORD);
                }
            }
        });
    }

    /** Stops the capture thread; returns the PCM file written, or null when none ran. */
    private String stopCapture() {
        if (!capturing) {
            return null;
        }
        // Clearing the flag ends the loop after its current read; join waits at most 2 s for the
        // file to be closed before the path is handed on.
        capturing = false;
        try {
            captureThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        captureThread = null;
        return pcmPath;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A second down while already recording is ignored; returning true keeps the move
                // and up events of this gesture coming to this view.
                if (!recording) {
                    startRecording();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    setState(isTouchInside(event) ? STATE_RECORDING : STATE_WANT_TO_CANCEL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (recording) {
                    // Press length in milliseconds from the event times, not from the timer; with
                    // the default minRecordTime of 1000, a 700 ms press is discarded and the
                    // listener gets tooShort.
                    long pressed = event.getEventTime() - event.getDownTime();
                    // Release after dragging out, or a gesture cancelled by the system, discards
                    // the recording.
                    if (state == STATE_WANT_TO_CANCEL || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        cancelRecording();
                        if (listener != null) {
                            listener.onCancel(this);
                        }
                    } else if (pressed < minRecordTime) {
                        cancelRecording();
                        if (listener != null) {
                            listener.tooShort(this);
                        }
                    } else {
                        recording = false;
                        finishRecording();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Left, right and top edges, with 50 px of slack above; below the button still counts. */
    private boolean isTouchInside(MotionEvent me) {
        int[] location = new int[2];
        // Screen coordinates, to compare with the raw event position.
        getLocationOnScreen(location);
        return me.getRawX() >= location[0] && me.getRawX() <= location[0] + getWidth()
                && me.getRawY() >= location[1] - 50;
    }

    /**
     * Clears the timer and the per-recording flags but does not touch the capture thread, so each
     * caller stops that first.
     */
    private void reset() {
        recording = false;
        setState(STATE_NORMAL);
        elapsedTime = 0;
        vibrated = false;
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
    }

    private void setState(int newState) {
        // Same-state calls return early, so events fire only on a change: dragging out and back in
        // sends onWantToCancel and then onRecording once each.
        if (state == newState) {
            return;
        }
        state = newState;
        switch (state) {
            case STATE_RECORDING:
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
            default:
                break;
        }
    }

    /**
     * Gets the WAV path and duration in seconds, or ERROR_RECORD; both calls arrive on the main
     * thread.
     */
    public interface RecordCallback {
        void onError(int errorCode);

        void onRecorded(String path, int duration);
    }

    /**
     * Has the same two methods as RecordCallback; setOnRecordListener(int, ...) adapts it.
     */
    public interface OnRecordListener {
        void onError(int errorCode);

        void onRecorded(String path, int duration);
    }
}
