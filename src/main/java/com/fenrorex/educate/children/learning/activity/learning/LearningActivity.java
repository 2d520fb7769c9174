/*
 * Runs a full-screen camera screen that takes a photo, or picks one from the album, and hands it
 * to LearningPresenter for scene or text analysis. setupActivityComponent builds the presenter,
 * sizes the CameraView to the screen's aspect ratio and wires the buttons; onResume asks for
 * camera and storage permissions and starts the camera, and onPause stops it. A taken picture goes
 * from cameraCallback to a PhotoProcessTask on a lazily created background thread, which decodes
 * and saves it and posts the result to UiHandler on the main thread. UiHandler then passes the
 * saved path to the presenter's photo editor. onDestroy drops pending UI messages and stops the
 * background looper.
 */
package com.fenrorex.educate.children.learning.activity.learning;

import android.Manifest;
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

import com.fenrorex.educate.children.learning.R;
import com.fenrorex.educate.children.learning.dialog.SceneChooseDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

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

public class LearningActivity extends IMVPActivity<LearningPresenter> implements View.OnClickListener, LearningContract.ViewContract {

    private CameraView cameraView;

    /**
     * 闪光灯视图
     */
    private ImageView flashView;
    private ImageView cameraSwitchView;
    /**
     * 相册视图
     */
    private ImageView albumView;

    /**
     * Screen size in pixels, read once in setupActivityComponent; it sets the camera aspect ratio
     * and is the target size when a taken photo is decoded.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Created on first use by getBackgroundHandler and reset to null in onDestroy after its looper
     * is told to quit.
     */
    private Handler backgroundHandler;
    /**
     * Index into FLASH_MODES and FLASH_ICONS; it starts at 0 and each permitted tap on the flash
     * button advances it by one.
     */
    private int flashIndex;
    /**
     * Set when the permission prompt raised from onResume was refused, so onResume does not ask again.
     */
    private boolean permissionDenied;
    /**
     * Parallel arrays: the entry at flashIndex in FLASH_MODES goes to the camera, and the entry at
     * the same index in FLASH_ICONS goes to the flash button.
     */
    private static final int[] FLASH_MODES = {0, 1};
    private static final int[] FLASH_ICONS = {R.mipmap.learn_ic_flash_off, R.mipmap.learn_ic_flash_on};
    /**
     * Built as a field during construction, so it binds to the looper of the thread creating the
     * activity; PhotoProcessTask reports its progress to it.
     */
    private UiHandler uiHandler = new UiHandler(this);

    /**
     * Window features must be requested before any content view is set, so the no-title and
     * fullscreen settings come ahead of super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initContextView(Bundle save) {
        return R.layout.learn_activity_learning;
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public void setupActivityComponent() {
        screenWidth = DimenUtils.getScreenWidth(this);
        screenHeight = DimenUtils.getScreenHeight(this);
        // 初始化Presenter
        mPresenter = new LearningPresenter(this, this);
        cameraView = findViewById(R.id.learn_cameraView);
        if (cameraView != null) {
            // The ratio is the screen size reduced by the value from AppUtils.gcd, with height as
            // the first term; for a 1920x1080 screen and a result of 120 the camera gets 16:9.
            int gcd = AppUtils.gcd(screenHeight, screenWidth);
            cameraView.addCallback(cameraCallback);
            cameraView.setAspectRatio(AspectRatio.of(screenHeight / gcd, screenWidth / gcd));
        }
        flashView = findViewById(R.id.learn_iv_flash);
        cameraSwitchView = findViewById(R.id.learn_iv_camera);
        albumView = findViewById(R.id.learn_iv_album);
        flashView.setOnClickListener(this);
        cameraSwitchView.setOnClickListener(this);
        albumView.setOnClickListener(this);

        findViewById(R.id.learn_iv_take).setOnClickListener(this);
        findViewById(R.id.learn_iv_finish).setOnClickListener(this);
        findViewById(R.id.learn_tv_mode).setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        loadAlbumThumbnail();
    }

    /**
     * Shows the newest file in the learning directory as a 60dp square thumbnail on the album
     * button; when no file is found the button keeps its current image.
     */
    private void loadAlbumThumbnail() {
        String path = FileUtils2.findLatestFile(StoragePaths.learnDir);
        if (!TextUtils.isEmpty(path)) {
            int size = DimenUtils.dp2px(mContext, 60.0F);
            ImageLoaderUtil.displayImage(mContext, path, albumView, size, size);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RxPermissions rxPermissions = new RxPermissions(this);
        // Once the user has refused, the prompt is not raised again on each resume unless all
        // three permissions have since been granted elsewhere, e.g. in system settings.
        if (permissionDenied && !(rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                && rxPermissions.isGranted(Manifest.permission.CAMERA))) return;
        Disposable disposable = rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // RxPermissions emits one combined result here, so the flag is set only
                        // when at least one of the three permissions was refused, and it is
                        // cleared again once all are granted.
                        permissionDenied = !granted;
                        if (granted && cameraView != null)
                            cameraView.start();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e("open WRITE、CAMERA、 READ Permissions fail:" + throwable);
                    }
                });
        // The subscription is handed to the presenter through addDisposable so the presenter holds
        // every subscription this screen opens.
        if (mPresenter != null) mPresenter.addDisposable(disposable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.stop();
    }

    /**
     * Each camera action asks for permissions again before acting, because they can be revoked
     * while the screen is open; finish closes the screen, and the mode label opens the scene
     * dialog.
     */
    @Override
    public void onClick(View v) {
        Disposable disposable;
        int id = v.getId();
        if (id == R.id.learn_iv_flash) {
            disposable = new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted && cameraView != null) {
                                // With two modes the index alternates: (0 + 1) % 2 = 1, then (1 +
                                // 1) % 2 = 0, and the icon and camera flash setting change
                                // together.
                                flashIndex = (flashIndex + 1) % FLASH_MODES.length;
                                flashView.setImageDrawable(ContextCompat.getDrawable(mContext, FLASH_ICONS[flashIndex]));
                                cameraView.setFlash(FLASH_MODES[flashIndex]);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e("open WRITE、CAMERA、 READ Permissions fail:" + throwable);
                        }
                    });
            if (mPresenter != null) mPresenter.addDisposable(disposable);

        } else if (id == R.id.learn_iv_camera) {
            disposable = new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted && cameraView != null) {
                                int facing = cameraView.getFacing();
                                // A facing of 1 becomes 0, and any other value becomes 1.
                                cameraView.setFacing(facing == 1 ? 0 : 1);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e("open WRITE、CAMERA、 READ Permissions fail:" + throwable);
                        }
                    });
            if (mPresenter != null) mPresenter.addDisposable(disposable);

        } else if (id == R.id.learn_iv_album) {
            // Picking from the album needs only the two storage permissions, not the camera.
            disposable = new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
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
            if (mPresenter != null) mPresenter.addDisposable(disposable);

        } else if (id == R.id.learn_iv_take) {
            disposable = new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted && cameraView != null) {
                                cameraView.takePicture();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e("open WRITE、CAMERA、 READ Permissions fail:" + throwable);
                        }
                    });
            if (mPresenter != null) mPresenter.addDisposable(disposable);

        } else if (id == R.id.learn_iv_finish) {
            killMyself();
        } else if (id == R.id.learn_tv_mode) {
            SceneChooseDialog dialog = new SceneChooseDialog();
            // The presenter is the listener, so a chosen scene updates its analyzeMode, which
            // decides where later photos are sent.
            dialog.setOnSceneChooseListener(mPresenter);
            dialog.show(getSupportFragmentManager(), SceneChooseDialog.class.getSimpleName());
        }
    }

    /**
     * Logs camera open and close; a finished picture is never decoded here but passed on to the
     * background thread.
     */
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
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            // The raw bytes and the screen size go to a background task so that decoding and
            // saving stay off the thread that delivered the picture.
            getBackgroundHandler().post(new PhotoProcessTask(data, uiHandler, screenWidth, screenHeight));
        }
    };

    /**
     * 在主线程接收照片处理结果，通过弱引用持有Activity
     */
    private static class UiHandler extends Handler {
        WeakReference<LearningActivity> activityRef;

        public UiHandler(LearningActivity activity) {
            this.activityRef = new WeakReference<LearningActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity may already have been collected or destroyed when a message arrives;
            // then the message is dropped.
            if (activityRef == null || activityRef.get() == null) return;
            LearningActivity context = activityRef.get();
            // Message 101 is the end of photo processing: it carries "photo_path" on success and
            // no data on failure, and loading is hidden in both cases.
            if (msg.what == 101) {
                context.hideLoading();
                Bundle data = msg.getData();
                if (data != null) {
                    String photoPath = data.getString("photo_path");
                    if (!TextUtils.isEmpty(photoPath)) {
                        context.mPresenter.launchPhotoEditor(photoPath);

                        // Old temporary files are cleaned only after a successful save has been
                        // passed to the editor.
                        FileUtils2.cleanOldTempFiles();
                        return;
                    }
                }
                // Reached when the bundle is missing or the path is empty, which is what an empty
                // 101 from PhotoProcessTask produces.
                context.showMessage(R.string.learn_failed_camera);
            } else if (msg.what == 102) {
                context.showLoading();
            }
        }
    }

    /**
     * 在后台线程解码并保存拍摄的照片
     */
    private static class PhotoProcessTask implements Runnable {
        private final int width;
        private final int height;
        private final Handler replyHandler;
        private byte[] data;

        /**
         * Takes the picture bytes, the handler that receives messages 102 and 101, and the width
         * and height used as the decode target.
         */
        PhotoProcessTask(byte[] data, Handler replyHandler, int width, int height) {
            this.data = data;
            this.replyHandler = replyHandler;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            // Message 102 makes the UI show loading before the slow decode starts.
            replyHandler.sendEmptyMessage(102);
            // The bitmap is decoded sampled against the screen size instead of at the full camera
            // resolution.
            Bitmap bitmap = ImageUtils2.decodeSampledBytes(data, width, height);
            // Dropping the byte array reference lets it be collected while the file is still being
            // written.
            data = null;
            if (bitmap != null) {
                String targetPath = FileUtils2.createFile(StoragePaths.learnDir, FileUtils2.generateJpgName());
                String photoPath = ImageUtils2.saveBitmap(bitmap, targetPath);
                // The bitmap is recycled once saved, whether or not saving returned a path.
                bitmap.recycle();
                if (photoPath != null) {
                    Message msg = Message.obtain();
                    msg.what = 101;
                    Bundle bundle = new Bundle();
                    bundle.putString("photo_path", photoPath);
                    msg.setData(bundle);
                    replyHandler.sendMessage(msg);
                    return;
                }
            }
            // Any failure, whether the decode returned null or the save returned no path, ends in
            // one empty 101, so the UI always hides loading.
            replyHandler.sendEmptyMessage(101);
        }
    }

    /**
     * Creates one HandlerThread on first use and reuses it, so photo tasks run one at a time in
     * the order posted.
     */
    private Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        return backgroundHandler;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending 101 and 102 messages are removed so no result reaches the activity after it is
        // destroyed.
        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
        if (backgroundHandler != null) {
            // quitSafely, from API 18, lets messages that are already due finish before the looper
            // stops; older versions can only quit at once and drop what is pending.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                backgroundHandler.getLooper().quitSafely();
            } else {
                backgroundHandler.getLooper().quit();
            }
            backgroundHandler = null;
        }
    }

}
