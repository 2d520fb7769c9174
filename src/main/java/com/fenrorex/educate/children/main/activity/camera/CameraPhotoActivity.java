/*
 * A full-screen photo screen that captures a picture, shows it for confirmation and hands a file
 * path back to its caller as the "result_path" extra. Storage and camera permissions are requested
 * on resume and again before each camera action. SaveTask decodes the camera's bytes and writes
 * them to the album directory on a lazily made background thread, then reports back through
 * CameraHandler with message 102 for loading and 101 for done. A saved photo then goes either to
 * the presenter for cropping or to an in-screen preview, where yes returns it and no deletes it
 * and reopens the camera.
 */
package com.fenrorex.educate.children.main.activity.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenrorex.educate.R;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.constant.StoragePaths;
import educate.dosmono.common.util.AppUtils;
import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.util.FileUtils2;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.util.ImageUtils2;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.widget.camera.CameraView;
import educate.dosmono.common.widget.camera.base.AspectRatio;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

public class CameraPhotoActivity extends IMVPActivity<CameraPhotoPresenter>
        implements View.OnClickListener, CameraPhotoContract.PhotoView {

    private CameraView cameraView;

    private Handler backgroundHandler;
    private CameraHandler uiHandler = new CameraHandler(this);
    private int screenWidth;
    private int screenHeight;

    private ImageView flashView;
    private ImageView cameraSwitchView;
    private ImageView albumView;
    private ImageView photoView;
    private RelativeLayout resultLayout;


    /**
     * flashIndex indexes this array and FLASH_MODES together, so both arrays must keep the same
     * length and order.
     */
    private static final int[] FLASH_ICONS = {
            R.mipmap.main_ic_camera_flash_off,
            R.mipmap.main_ic_camera_flash_on
    };

    private static final int[] FLASH_MODES = {
            0,
            1
    };

    /**
     * Starts at 0, which matches the off icon and mode 0.
     */
    private int flashIndex;

    /**
     * Set from setAlbumState; when true, a saved photo is sent to cropping instead of to the
     * preview.
     */
    private boolean cropEnabled;
    /**
     * Set when the permission prompt raised from onResume was refused, so onResume does not ask again.
     */
    private boolean permissionDenied;

    /**
     * Path of the photo in the preview, deleted when the user rejects it or closes the screen; it
     * is not set when the photo goes to cropping.
     */
    private String resultPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so these calls run
        // ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.main_activity_camera_photo;
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public void setupActivityComponent() {
        screenWidth = DimenUtils.getScreenWidth(this);
        screenHeight = DimenUtils.getScreenHeight(this);
        mPresenter = new CameraPhotoPresenter(mContext, this);
        cameraView = findViewById(R.id.main_cameraView);
        if (cameraView != null) {
            // Reduces the screen size to its smallest ratio, height first: a 1080 by 1920 screen
            // has gcd 120 and gives 16:9.
            int g = AppUtils.gcd(screenHeight, screenWidth);
            cameraView.addCallback(cameraCallback);
            cameraView.setAspectRatio(AspectRatio.of(screenHeight / g, screenWidth / g));
        }
        flashView = findViewById(R.id.main_iv_flash);
        cameraSwitchView = findViewById(R.id.main_iv_camera);
        albumView = findViewById(R.id.main_iv_album);
        photoView = findViewById(R.id.main_iv_photo);
        resultLayout = findViewById(R.id.main_rl_show);
        flashView.setOnClickListener(this);
        cameraSwitchView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        findViewById(R.id.main_iv_take).setOnClickListener(this);
        findViewById(R.id.main_iv_finish).setOnClickListener(this);
        findViewById(R.id.main_iv_yes).setOnClickListener(this);
        findViewById(R.id.main_iv_no).setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on every start so the thumbnail reflects a photo saved or deleted since the
        // screen was last visible.
        loadAlbumPreview();
    }

    private void loadAlbumPreview() {
        String path = FileUtils2.findLatestFile(StoragePaths.albumDir);
        // TextUtils.isEmpty covers both null and empty, and each falls back to the default icon.
        if (TextUtils.isEmpty(path)) {
            albumView.setImageResource(R.mipmap.ic_default_corner);
        } else {
            // 60dp converted to pixels is passed for both size arguments.
            int cornerSize = DimenUtils.dp2px(mContext, 60.0F);
            ImageLoaderUtil.displayImage(mContext, path, albumView, cornerSize, cornerSize);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        // After a refusal, this asks again only once all three permissions have been granted some
        // other way; otherwise it returns without touching the camera, so the prompt does not
        // reappear on every resume.
        if (permissionDenied && !(rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                && rxPermissions.isGranted(Manifest.permission.CAMERA))) return;
        // RxPermissions emits a single true only when every listed permission is granted; the
        // camera starts only then, and a refusal is remembered for the next onResume.
        Disposable disposable = rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        permissionDenied = !granted;
                        if (granted) {
                            if (cameraView != null) {
                                cameraView.start();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e("open WRITE、CAMERA、 READ Permissions fail:" + throwable);
                    }
                });
        mPresenter.addDisposable(disposable);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera whenever the screen leaves the foreground; onResume starts it again
        // only through the permission path.
        cameraView.stop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each camera button requests the permissions again and acts only when all of them are
        // granted at the moment of the tap.
        if (id == R.id.main_iv_flash) {
            Disposable disposable = new com.tbruyelle.rxpermissions2.RxPermissions(this)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                if (cameraView != null) {
                                    // Cycles through the two entries by modulo: index 0 becomes 1
                                    // and 1 wraps back to 0, and the icon and the mode change
                                    // together.
                                    flashIndex = (flashIndex + 1) % FLASH_MODES.length;
                                    flashView.setImageDrawable(ContextCompat.getDrawable(mContext, FLASH_ICONS[flashIndex]));
                                    cameraView.setFlash(FLASH_MODES[flashIndex]);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e("open WRITE、CAMERA、 READ Permissions fail:" + throwable);
                        }
                    });
            mPresenter.addDisposable(disposable);

        } else if (id == R.id.main_iv_camera) {
            Disposable disposable = new com.tbruyelle.rxpermissions2.RxPermissions(this)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                if (cameraView != null) {
                                    int facing = cameraView.getFacing();
                                    // Toggles facing: 1 becomes 0, and any other value becomes 1.
                                    cameraView.setFacing(facing == 1 ? 0 : 1);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e("open WRITE、CAMERA、 READ Permissions fail:" + throwable);
                        }
                    });
            mPresenter.addDisposable(disposable);

        } else if (id == R.id.main_iv_album) {
            // The album needs only the two storage permissions, not the camera.
            Disposable disposable = new com.tbruyelle.rxpermissions2.RxPermissions(this)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                mPresenter.openAlbum();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e("open WRITE and READ Permissions fail:" + throwable);
                        }
                    });
            mPresenter.addDisposable(disposable);
        } else if (id == R.id.main_iv_take) {
            Disposable disposable = new com.tbruyelle.rxpermissions2.RxPermissions(this)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                if (cameraView != null) {
                                    // The photo arrives later in cameraCallback.onPictureTaken.
                                    cameraView.takePicture();
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e("open WRITE、CAMERA、 READ Permissions fail:" + throwable);
                        }
                    });
            mPresenter.addDisposable(disposable);
        } else if (id == R.id.main_iv_finish) {
            // Closing from here deletes any unconfirmed preview file and ends the screen without
            // setting a result.
            if (resultPath != null) {
                FileUtils2.deletePath(resultPath);
            }
            killMyself();
        } else if (id == R.id.main_iv_yes) {
            // Confirming returns the previewed file; when no preview has been shown, the tap does
            // nothing.
            if (resultPath != null) {
                showResultPath(resultPath);
            }
        } else if (id == R.id.main_iv_no) {
            // Rejecting deletes the file, hides the preview and restarts the camera that showPhoto
            // stopped.
            if (resultPath != null) {
                FileUtils2.deletePath(resultPath);
            }
            resultLayout.setVisibility(View.GONE);
            cameraView.start();
        }
    }

    /**
     * Creates one HandlerThread on first use and reuses it, so saves run one at a time in posting
     * order; onDestroy quits it and clears the field.
     */
    private Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        return backgroundHandler;
    }

    private CameraView.CameraListener cameraCallback = new CameraView.CameraListener() {
        @Override
        public void onCameraOpened(CameraView cameraView) {
            LogUtils.d("onCameraOpened");
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            LogUtils.d("onCameraClosed");
        }

        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data) {
            // Hands the bytes and the screen size to the background thread, which keeps decoding
            // and file writing off the main thread.
            getBackgroundHandler().post(new SaveTask(data, uiHandler, screenWidth, screenHeight));
        }
    };

    /**
     * Static, so a queued save holds no reference to the activity, only to uiHandler, whose own
     * reference to the activity is weak.
     */
    private static class SaveTask implements Runnable {

        private byte[] imageData;
        private final Handler uiHandler;
        private final int width;
        private final int height;

        SaveTask(byte[] data, Handler handler, int width, int height) {
            imageData = data;
            uiHandler = handler;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            String filePath;
            // 102 shows the loading view; 101 ends it, carrying the saved path on success
            uiHandler.sendEmptyMessage(102);
            // Decoding is requested at half the screen size: a 1080 by 1920 screen asks for 540 by
            // 960.
            Bitmap bitmap = ImageUtils2.decodeSampledBytes(imageData, width / 2, height / 2);
            // Drops the task's reference to the raw bytes before the file write.
            imageData = null;
            if (bitmap != null) {
                // The file gets a generated jpg name in the album directory, which also feeds the
                // album thumbnail on the next start; the bitmap is recycled once written.
                filePath = ImageUtils2.saveBitmap(bitmap, FileUtils2.createFile(StoragePaths.albumDir, FileUtils2.generateJpgName()));
                bitmap.recycle();
            } else {
                // A 101 with no data makes CameraHandler find no path, hide the loading view and
                // show the failure message.
                uiHandler.sendEmptyMessage(101);
                return;
            }
            if (filePath != null) {
                Message msg = Message.obtain();
                msg.what = 101;
                Bundle bundle = new Bundle();
                // Uses the same "result_path" key that CameraHandler reads.
                bundle.putString("result_path", filePath);
                msg.setData(bundle);
                uiHandler.sendMessage(msg);
            } else {
                uiHandler.sendEmptyMessage(101);
                return;
            }
        }
    }

    /**
     * In crop mode the path goes straight to the presenter and resultPath is left unchanged;
     * otherwise the camera stops and the photo is shown in the preview layer.
     */
    private void showPhoto(String filePath) {
        if (cropEnabled) {
            mPresenter.startCrop(filePath);
        } else {
            this.resultPath = filePath;
            cameraView.stop();
            resultLayout.setVisibility(View.VISIBLE);
            ImageLoaderUtil.displayImage(mContext, filePath, photoView);
        }

    }

    @Override
    public void showResultPath(String cropPath) {
        // Serves confirmed previews, album picks and crop output alike, and finishes the screen
        // with RESULT_OK.
        Intent result = new Intent();
        result.putExtra("result_path", cropPath);
        setResult(Activity.RESULT_OK, result);
        killMyself();
    }

    @Override
    public void setAlbumState(boolean enabled, boolean cropEnable) {
        // The presenter calls this from its initData with the launch extras; it hides the album
        // button when albums are off.
        albumView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        cropEnabled = cropEnable;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            // Drops queued messages and clears the weak reference, so a save still running after
            // this finds no activity and its 101 is ignored.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.activityRef.clear();
        }
        if (backgroundHandler != null) {
            // quitSafely, available from API 18, still processes messages that are already due, so
            // a posted save can finish; older versions use quit, which drops them.
            if (Build.VERSION.SDK_INT >= 18) {
                backgroundHandler.getLooper().quitSafely();
            } else {
                backgroundHandler.getLooper().quit();
            }
            backgroundHandler = null;
        }
    }

    /**
     * Holds the activity weakly so a pending message cannot keep a destroyed screen in memory.
     */
    static class CameraHandler extends Handler {

        WeakReference<CameraPhotoActivity> activityRef;

        public CameraHandler(CameraPhotoActivity ac) {
            activityRef = new WeakReference<>(ac);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            CameraPhotoActivity context = activityRef.get();
            // For 101, getData returns an empty Bundle when none was set, so a failed save reaches
            // showMessage; a non-empty path opens the photo and returns before that.
            if (msg.what == 101) {
                context.hideLoading();
                Bundle resultBundle = msg.getData();
                if (resultBundle != null) {
                    String filePath = resultBundle.getString("result_path");
                    if (!TextUtils.isEmpty(filePath)) {
                        context.showPhoto(filePath);
                        return;
                    }
                }
                context.showMessage(R.string.main_failed_camera);
            } else if (msg.what == 102) {
                context.showLoading();
            }
        }
    }


}
