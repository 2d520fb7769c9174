/*
 * Camera QR scanner: when the preview surface is created it opens the camera, and when the surface
 * changes it adds three frame buffers, starts the preview and starts a repeating autofocus loop.
 * Each preview frame that arrives while no decode is running is cropped to the finder frame and
 * decoded by ZBar on a background AsyncTask. A busy decoder makes the frame's buffer go straight
 * back to the camera. Decoded QR text that passes the filters plays a beep and a vibration, shows
 * a toast and starts a 3 s cooldown in which later results are ignored. onResume prepares the beep
 * player according to the ringer mode.
 */
package com.fenrorex.educate.children.me.activity.scanner;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.fenrorex.educate.children.me.R;

import educate.fenrorex.common.mvp.old.MVPBaseActivity;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.widget.FinderView;

import java.io.IOException;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScannerActivity extends MVPBaseActivity<ScannerView,ScannerPresenter> implements SurfaceHolder.Callback, ScannerView{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
    }

    @Override
    public void initView() {
        super.initView();
        mTv_title.setText("扫一扫");
        setupViews();
    }



    /**
     * handleResult ignores decoded text while this is true.
     */
    private boolean scanDisabled = false;
    @Override
    protected void onResume() {
        super.onResume();

        // The beep stays on only in normal ringer mode, so silent and vibrate modes mute it while
        // vibration stays on.
        beepEnabled = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            beepEnabled = false;
        }
        // This only prepares the player; the sound is played later by playFeedback. The null check
        // in playBeep means repeated resumes reuse one player.
        playBeep();

        vibrateEnabled = true;


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean beepEnabled;
    private boolean vibrateEnabled;
    private MediaPlayer beepPlayer;
    /**
     * Rewinds the beep when it finishes, so the next start() plays it from the beginning.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Creates and prepares the beep player from R.raw.beep at 10% volume. If loading fails,
     * beepPlayer goes back to null and playFeedback then skips the sound.
     */
    private void playBeep() {
        if (beepEnabled && beepPlayer == null) {
            // The hardware volume keys now control the music stream, which is the stream the beep
            // plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                beepPlayer
                        .setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                    file.close();
                beepPlayer.setVolume(0.10f, 0.10f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void playFeedback() {
        if (beepEnabled && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }


    // ------------------二维码扫描-------------------

    private Handler handler;
    private boolean cameraReady;
    private Camera camera;
    private DecodeTask decodeTask;
    private ImageScanner imageScanner;
    private FinderView finderView;
    /** One dp in pixels: the crop is moved down by 30 dp. */
    private final float dp = android.content.res.Resources.getSystem().getDisplayMetrics().density;
    /**
     * Wires the preview surface to this activity's SurfaceHolder callbacks, which open and drive
     * the camera. It also builds the ZBar scanner. A density of 3 on both axes makes ZBar scan
     * every third pixel line, which trades some accuracy for speed.
     */
    private void setupViews() {
        previewView = findViewById(R.id.preview_view);
        finderView = findViewById(R.id.viewfinder_view);
        surfaceHolder = previewView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
        imageScanner = new ImageScanner();
        imageScanner.setConfig(0, Config.X_DENSITY, 3);
        imageScanner.setConfig(0, Config.Y_DENSITY, 3);
        // Main-thread handler that schedules the delayed autofocus calls.
        handler = new Handler();
        // This first task is never executed; it exists so that isIdle() returns true for the first
        // preview frame.
        decodeTask = new DecodeTask();
    }

    private SurfaceHolder surfaceHolder;
    private SurfaceView previewView;

    private String lastResult;
    /**
     * One decode of one frame. A new instance is made for each frame because an AsyncTask can
     * execute only once. idle tells the preview callback whether a decode is in flight.
     */
    private class DecodeTask extends AsyncTask<Image, Void, Void> {
        private boolean idle = true;
        private String decodedText = "";

        @Override
        protected Void doInBackground(Image... params) {
            return decode(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            handleResult(aVoid);
        }

        protected Void decode(Image... params) {
            idle = false;

            StringBuilder builder = new StringBuilder();
            Image image  = params[0];
            // scanImage returns the number of symbols found; 0 means nothing was recognised in the
            // cropped area.
            int result = imageScanner.scanImage(image);
            // The frame's byte array is handed back to the camera as a callback buffer once ZBar
            // has finished with it. It is skipped once the camera has been released and set to
            // null.
            if (camera != null) {
                camera.addCallbackBuffer(image.getData());
            }
            if (result != 0) {
                SymbolSet symSet = imageScanner.getResults();
                // Only QR symbols are kept. Several codes are joined by newlines and trimmed, so
                // codes "A" and "B" give "A\nB", and no QR code gives "".
                for (Symbol sym : symSet) {
                    switch (sym.getType()) {
                        case Symbol.QRCODE:
                            Log.d("Qrcode", "Qrcode  :" + sym.getData());
                            builder.append(sym.getData() + "\n");
                            break;
                    }
                }
            }
            decodedText = builder.toString().trim();
            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute. Marking the task idle here lets the next
         * preview frame start a decode.
         */
        protected void handleResult(Void aVoid) {
            super.onPostExecute(aVoid);
            idle = true;
            LogUtils.i("Qrcode-------------------" + decodedText);
            // A result is accepted only if it is non-empty, scanning is not disabled and no
            // cooldown is running.
            if (decodedText != null && !decodedText.equals("") && !scanDisabled && !resultCoolingDown) {
                // Text that contains "https" anywhere is dropped with no feedback, toast or
                // cooldown.
                if (decodedText.indexOf("https") !=-1 ){
                    return;
                }
                // The cooldown is set before the feedback is given. A fresh ScanDelayHandler
                // clears it after COOLDOWN_DELAY ms, so the same code held in view gives one toast
                // per 3 s.
                resultCoolingDown = true;
                playFeedback();
                lastResult = decodedText;
                LogUtils.i("Qrcode" + lastResult);
                ScanDelayHandler delayHandler = new ScanDelayHandler();
                delayHandler.sendMessageDelayed(new Message(), COOLDOWN_DELAY);

                if(!TextUtils.isEmpty(lastResult))
                    showToast(lastResult);
            }
        }

        public boolean isIdle() {
            return idle;
        }
    }
    /**
     * Starts a decode only when the current task is idle; otherwise the frame's buffer goes
     * straight back to the camera.
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(final byte[] data, final Camera camera) {
            if (decodeTask.isIdle()) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                // Shape the image according the scanned view
                Image image = new Image(size.width, size.height, "Y800");
                Rect rect = finderView.getScaledFrame(size.width, size.height);
                // The finder frame is scaled to preview size, and its top and bottom are both
                // moved down by 30 dp. At density 2.0 that is 60 px. The arguments are passed in
                // the order top, left, bottom, right.
                image.setCrop(rect.top + (int) (dp * 30), rect.left, rect.bottom + (int) (dp * 30), rect.right);
                image.setData(data);
                decodeTask = new DecodeTask();
                decodeTask.execute(image);
            } else {
                camera.addCallbackBuffer(data);
            }
        }
    };
    /**
     * Each autofocus completion, whether it succeeded or not, schedules another attempt 1200 ms
     * later, so focus keeps being retried while the camera is open.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            handler.postDelayed(autoFocusRunnable, 1200);
        }
    };
    private Runnable autoFocusRunnable = new Runnable() {
        public void run() {
            // The loop stops by itself once surfaceDestroyed has set camera to null.
            if (camera != null && autoFocusCallback != null) {
                camera.autoFocus(autoFocusCallback);
            }
        }
    };
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            camera = Camera.open();
            camera.getParameters();
            if (!cameraReady) {
                cameraReady = true;
            }
        } catch (Exception e) {
            camera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int i, int i1, int i2) {
        // This checks the activity's own surfaceHolder field, not the holder parameter.
        if (surfaceHolder.getSurface() == null) {
            Log.d("DBG", "getSurface null");
            // preview surface does not exist
            return;
        }
        // stop preview before making changes
        try {
            camera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }
        // start preview with new settings
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // Buffer size is width × height × bits per pixel / 8. For example, 640×480 in a 12-bit
            // format gives 460800 bytes.
            int bufferSize = (int) (size.height * size.width * (ImageFormat.getBitsPerPixel(camera.getParameters().getPreviewFormat()) / 8.0));
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.addCallbackBuffer(new byte[bufferSize]);
            // Rotates the preview 90° for a portrait screen.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            // Starts the autofocus loop that autoFocusCallback keeps going.
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            Log.d("DBG", "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The preview callback is cleared before release so that no frame arrives for a released
        // camera. Nulling the field stops the autofocus loop and the buffer return in decode.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Length in ms of the window after an accepted scan in which further results are ignored.
     */
    private final static int COOLDOWN_DELAY = 3000;
    private boolean resultCoolingDown = false;
    /**
     * It is created in handleResult on the UI thread, so the flag is cleared on the main thread
     * when the delayed message arrives.
     */
    class ScanDelayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            resultCoolingDown = false;
        }
    }
}
