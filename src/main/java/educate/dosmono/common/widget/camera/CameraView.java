/*
 * Drives a camera preview on a SurfaceView it owns and takes JPEG pictures. start opens the camera
 * of the chosen facing, applies the size and flash settings and starts the preview. The preview
 * needs both an open camera and a ready surface, so start and surfaceCreated each try it and
 * whichever comes second succeeds. takePicture allows one picture at a time, hands the bytes to
 * every listener, then restarts the preview. stop releases the camera, and setFacing reopens it
 * through stop and start.
 */
package educate.dosmono.common.widget.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import educate.dosmono.common.widget.camera.base.AspectRatio;

/**
 * Camera preview that takes JPEG pictures: start/stop open and release the camera, facing 0 is the
 * back camera and 1 the front one, flash 0 off and 1 on. The preview size closest to the aspect
 * ratio asked for is used. Listeners hear when the camera opens and closes and get each picture.
 */
@SuppressWarnings("deprecation")
public class CameraView extends FrameLayout implements SurfaceHolder.Callback {

    /**
     * Values other than these count as back and off.
     */
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;
    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;

    private final SurfaceView surfaceView;
    /**
     * Called in the order added; a listener added twice is called twice.
     */
    private final List<CameraListener> listeners = new ArrayList<>();
    private Camera camera;
    private int facing = FACING_BACK;
    private int flash = FLASH_OFF;
    private AspectRatio aspectRatio;
    /**
     * surfaceReady says the surface can take a preview; capturing blocks a second takePicture
     * until the first picture arrives or the camera stops.
     */
    private boolean surfaceReady = false;
    private boolean capturing = false;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addCallback(CameraListener listener) {
        listeners.add(listener);
    }

    public void setAspectRatio(AspectRatio ratio) {
        aspectRatio = ratio;
        if (camera != null) {
            applyParameters();
        }
    }

    public void start() {
        if (camera != null) {
            return;
        }
        // With no camera of the wanted facing, id is -1 and Camera.open() is tried instead.
        int id = findCamera(facing == FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK);
        try {
            camera = id >= 0 ? Camera.open(id) : Camera.open();
        } catch (RuntimeException e) {
            // An open failure leaves camera null and nothing is reported to the listeners.
            camera = null;
        }
        if (camera == null) {
            return;
        }
        applyParameters();
        // The preview only starts here if the surface already exists; otherwise surfaceCreated
        // starts it.
        startPreview();
        for (CameraListener listener : listeners) {
            listener.onCameraOpened(this);
        }
    }

    public void stop() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.release();
        camera = null;
        // Also clears capturing, so a picture still pending when stop ran no longer blocks the
        // next takePicture.
        capturing = false;
        for (CameraListener listener : listeners) {
            listener.onCameraClosed(this);
        }
    }

    public int getFacing() {
        return facing;
    }

    /** Switching the facing reopens the camera when it is open. */
    public void setFacing(int facing) {
        if (this.facing == facing) {
            return;
        }
        // Set while closed, the facing only takes effect on the next start.
        this.facing = facing;
        if (camera != null) {
            stop();
            start();
        }
    }

    public void setFlash(int flash) {
        this.flash = flash;
        if (camera != null) {
            applyParameters();
        }
    }

    public void takePicture() {
        if (camera == null || capturing) {
            return;
        }
        capturing = true;
        // Only the JPEG callback is passed; the shutter and raw callbacks are null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                capturing = false;
                for (CameraListener listener : listeners) {
                    listener.onPictureTaken(CameraView.this, data);
                }
                // The preview stops while a picture is taken, so it is restarted after the
                // listeners have the bytes, unless stop ran meanwhile.
                if (camera != null) {
                    camera.startPreview();
                }
            }
        });
    }

    private static int findCamera(int cameraFacing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first id whose facing matches, or -1.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                return i;
            }
        }
        return -1;
    }

    private void applyParameters() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Preview and picture sizes are each chosen from their own supported lists by the same
            // ratio rule.
            Camera.Size size = closestSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            Camera.Size picture = closestSize(parameters.getSupportedPictureSizes());
            if (picture != null) {
                parameters.setPictureSize(picture.width, picture.height);
            }
            List<String> flashModes = parameters.getSupportedFlashModes();
            // FLASH_ON maps to torch, a steady light, rather than a flash fired for the picture; a
            // mode the device lacks is skipped and the flash stays as it was.
            String mode = flash == FLASH_ON ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            if (flashModes != null && flashModes.contains(mode)) {
                parameters.setFlashMode(mode);
            }
            // If the device rejects the parameters, the error is printed and the camera keeps its
            // previous settings.
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** The largest size whose ratio is nearest the one asked for (sizes are landscape). */
    private Camera.Size closestSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // With no ratio set, the first listed size is used.
        if (aspectRatio == null) {
            return sizes.get(0);
        }
        // Ratios are taken as at least 1 so a portrait request matches landscape sizes: 9:16 gives
        // 0.5625, which becomes 16/9, about 1.778.
        float wanted = Math.max(aspectRatio.toFloat(), 1f / aspectRatio.toFloat());
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - wanted);
            // Ratios within 0.01 count as a tie and the larger area wins: with wanted 1.778,
            // 1920x1080 (diff 0) beats 1440x1080 (1.333), and a later 1280x720, also diff 0, ties
            // but is smaller, so 1920x1080 stays.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            // Turns the preview 90 degrees for a portrait screen; the JPEG bytes are not rotated
            // by this.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface can come before or after start; whichever comes second starts the preview.
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Calls startPreview again on each size or format change.
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open after the surface goes; only stop releases it.
        surfaceReady = false;
    }

    /**
     * Every method is empty, so a listener overrides only the events it needs.
     */
    public abstract static class CameraListener {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }
}
