/*
 * Opens the back camera once the preview surface exists, and releases it and any recorder when the
 * surface goes. Unlike JCameraView, whose single capture button takes a photo on a tap and records
 * while it is held, this stub uses separate buttons, and a second tap on Video ends the recording.
 */
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cjt2325.cameralibrary.listener.JCameraListener;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for JCameraView (com.cjt2325.cameralibrary, not served): a preview of the back camera
 * with two buttons. "Photo" takes a picture and hands it to the listener; "Video" starts recording
 * into the save-video folder and a second tap stops it and hands the file and its first frame to
 * the listener.
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {

    private final SurfaceView surfaceView;
    private final Button videoButton;
    private Camera camera;
    private MediaRecorder recorder;
    private String saveVideoPath;
    private String videoFile;
    private JCameraListener listener;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout buttons = new LinearLayout(context);
        Button photoButton = new Button(context);
        photoButton.setText("Photo");
        photoButton.setOnClickListener(v -> takePicture());
        videoButton = new Button(context);
        videoButton.setText("Video");
        videoButton.setOnClickListener(v -> toggleRecord());
        buttons.addView(photoButton);
        buttons.addView(videoButton);
        addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        this.listener = listener;
    }

    private void takePicture() {
        if (camera == null || recorder != null) return;
        camera.takePicture(null, null, (data, cam) -> {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (listener != null && bitmap != null) listener.captureSuccess(bitmap);
        });
    }

    private void toggleRecord() {
        if (camera == null) return;
        if (recorder == null) {
            File folder = new File(saveVideoPath);
            if (!folder.exists() && !folder.mkdirs()) return;
            videoFile = new File(folder, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(videoFile);
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            try {
                recorder.prepare();
                recorder.start();
                videoButton.setText("Stop");
            } catch (IOException | RuntimeException e) {
                releaseRecorder();
            }
        } else {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
                // Stopped before any frame was written: the file is not usable.
            }
            releaseRecorder();
            videoButton.setText("Video");
            Bitmap first = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoFile);
                first = retriever.getFrameAtTime(0);
            } catch (RuntimeException ignored) {
                // No frame could be read.
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                    // Nothing to release.
                }
            }
            if (listener != null && first != null) listener.recordSuccess(videoFile, first);
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) camera.lock();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            camera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseRecorder();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
