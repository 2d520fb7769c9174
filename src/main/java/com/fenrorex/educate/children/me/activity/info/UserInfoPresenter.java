/*
 * Presenter behind the profile screen. It loads the user, saves birthday and avatar changes to the
 * server, and launches the editing screens. loadUserInfo fills the cached userEntity, which
 * uploadHead, updateBirthday, updateAvatar and openSchool depend on. onActivityResult routes
 * results by request code: field editors trigger a reload, a camera photo is compressed and
 * uploaded, and an album photo is cropped, then compressed and uploaded. The upload returns a URL
 * prefix and a file path, and updateAvatar stores only the path on the server. Each successful
 * change refreshes the view, writes the local database and sends a local broadcast.
 */
package com.fenrorex.educate.children.me.activity.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.activity.signature.MeSignatureActivity;
import com.fenrorex.educate.children.me.activity.userinfo.city.CityActivity;
import com.fenrorex.educate.children.me.activity.userinfo.school.SchoolActivity;

import educate.fenrorex.common.api.EducationApi;
import educate.dosmono.common.bean.UploadBean;
import educate.dosmono.common.constant.StoragePaths;
import educate.dosmono.common.data.UserDbHelper;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.DateUtil;
import educate.dosmono.common.util.FileUtils2;
import educate.dosmono.common.util.ImageUtils2;
import educate.fenrorex.common.util.NetworkUtils2;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class UserInfoPresenter extends BasePresenter<UserInfoContract.UserInfoViewContract> implements UserInfoContract.UserInfoPresenterContract {
    /**
     * Codes 0x00 to 0x07 label each launched flow; they are compile-time constants so they can
     * serve as switch case labels in onActivityResult, and they must stay unique.
     */
    private final int requestCity = 0x00;
    private final int requestSchool = 0x01;
    private final int requestGrade = 0x02;
    private final int requestSignature = 0x03;
    private final int requestLearningTime = 0x04;
    private final int requestCamera = 0x05;
    private final int requestAlbum = 0x06;
    private final int requestCrop = 0x07;

    private final EducationApi userApi;
    /**
     * Stays null until a load returns an entity with a non-empty monoId; the server update methods
     * return early while it is null.
     */
    private UserEntity userEntity;
    /**
     * Set by prepareCropFile before the crop screen starts, and read again when requestCrop
     * returns.
     */
    private String headCropPath;

    public UserInfoPresenter(Context context, UserInfoContract.UserInfoViewContract view) {
        super(context, view);
        userApi = new EducationApi();
    }

    @Override
    public void initData(Intent bundle) {
        super.initData(bundle);
        loadUserInfo();
    }

    /**
     * Reads the user held by the view and shows it only when monoId is non-empty; otherwise
     * neither userEntity nor the view changes.
     */
    private void loadUserInfo() {
        handleDisposable(new BaseDataCallback<UserEntity>() {
            @Override
            public void onSuccess(UserEntity entity) {
                onUserLoaded(entity);
            }

            public void onUserLoaded(UserEntity entity) {
                if (!TextUtils.isEmpty(entity.getMonoId())) {
                    userEntity = entity;
                    mView.showUserInfo(userEntity);
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(String msg) {

            }
        }, new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> emitter) throws Exception {
                UserEntity userEntity = mView.getUserEntity();
                if (userEntity == null)
                    userEntity = new UserEntity();
                emitter.onNext(userEntity);
            }
        });
    }

    /**
     * Entry point after compression: checks the user and the network, shows a loading indicator,
     * and uploads the file. The loading indicator stays up across a successful upload and is
     * hidden in updateAvatar's callbacks.
     */
    private void uploadHead(String localPath) {
        if (userEntity == null)
            return;
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
            return;
        }
        mView.showLoading(R.string.text_is_upload);
        userApi.uploadFile(userEntity.getMonoId(), 3, new File(localPath), new RequestCallback<UploadBean>() {
            @Override
            public void onSuccess(UploadBean entity) throws JSONException {
                onUploadResult(entity);
            }

            public void onUploadResult(UploadBean entity) throws JSONException {
                // Upload success needs a body with both a non-empty URL prefix and a non-empty
                // file path; anything less hides loading and reports a failed head upload.
                if (entity == null || entity.getBody() == null) {
                    mView.hideLoading();
                    mView.showMessage(R.string.user_upload_head_failed);
                } else {
                    String prefix = entity.getBody().getHttpUrl();
                    String suffix = entity.getBody().getFilePath();
                    if (!TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(suffix))
                        updateAvatar(prefix, suffix);
                    else {
                        mView.hideLoading();
                        mView.showMessage(R.string.user_upload_head_failed);
                    }
                }
            }

            @Override
            public void onFailed(int errorCode) {
                mView.hideLoading();
                super.onFailed(errorCode);
            }
        });
    }

    public void updateBirthday(Date date) {
        if (userEntity == null)
            return;
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
            return;
        }
        // Formatted before the request and captured as final, so the callback stores exactly the
        // string the server was sent.
        final String birthday = DateUtil.formatDate(date.getTime(), DateUtil.dateFormat);
        mView.showLoading();
        userApi.updateBirthdate(userEntity.getMonoId(), birthday, new RequestCallback<String>() {
            @Override
            public void onSuccess(String entity) throws JSONException {
                onBirthdaySaved(entity);
            }

            public void onBirthdaySaved(String entity) {
                mView.hideLoading();
                userEntity.setBirthday(birthday);
                mView.showUserInfo(userEntity);
                // After a save, the local database is updated and an action named after the
                // UserEntity class is broadcast locally so other listeners can refresh.
                saveUserCache();
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("educate.fenrorex.common.entity.UserEntity"));
            }

            @Override
            public void onFailed(int errorCode) {
                mView.hideLoading();
                super.onFailed(errorCode);
            }
        });
    }

    public void openCity() {
        Intent intent = new Intent(mContext, CityActivity.class);
        mView.launchActivityForResult(intent, requestCity);
    }

    public void openSchool() {
        // School choice needs a city first: both addressId and address must be non-empty, else the
        // user_city_empty message is shown.
        if (userEntity == null || TextUtils.isEmpty(userEntity.getAddressId()) || TextUtils.isEmpty(userEntity.getAddress())) {
            mView.showMessage(R.string.user_city_empty);
            return;
        }
        Intent intent = new Intent(mContext, SchoolActivity.class);
        mView.launchActivityForResult(intent, requestSchool);
    }

    public void openSignature() {
        Intent intent = new Intent(mContext, MeSignatureActivity.class);
        mView.launchActivityForResult(intent, requestSignature);
    }

    public void openGrade() {
        // Grade and learning-time screens are opened by action string rather than class, with
        // data_from set to 1; RESULT_OK from either one reloads the user.
        Intent intent = new Intent("com.fenrorex.educate.children.login.ChooseGrade");
        intent.putExtra("data_from", 1);
        mView.launchActivityForResult(intent, requestGrade);
    }

    public void openLearningTime() {
        Intent intent = new Intent("com.fenrorex.educate.children.login.LearningTime");
        intent.putExtra("data_from", 1);
        mView.launchActivityForResult(intent, requestLearningTime);
    }

    public void openCamera() {
        // The camera screen is asked to crop itself and hide its album option, so its result_path
        // goes straight to decodePhoto without cropHead.
        Intent intent = new Intent("com.fenrorex.educate.children.main.activity.camera.CameraPhotoActivity");
        intent.putExtra("params_has_crop", true);
        intent.putExtra("params_has_album", false);
        mView.launchActivityForResult(intent, requestCamera);
    }

    public void openAlbum() {
        // Opens a single-choice picker without a camera tile; mContext must be an Activity for the
        // cast, and the result arrives under requestAlbum.
        me.nereo.multi_image_selector.MultiImageSelector.create()
                .showCamera(false)
                .single()
                .origin(new ArrayList<String>())
                .start((Activity) mContext, requestAlbum);
    }

    private void cropHead(String photoPath) {
        // If the target file cannot be created, the crop is silently skipped.
        if (!prepareCropFile()) return;
        Intent intent = new Intent("com.fenrorex.educate.children.main.crop");
        intent.putExtra("params_source", photoPath);
        intent.putExtra("params_data", headCropPath);
        mView.launchActivityForResult(intent, requestCrop);
    }

    private boolean prepareCropFile() {
        // Every crop writes to the same head.jpg in the image directory, so each new crop replaces
        // the previous one.
        headCropPath = FileUtils2.createFile(StoragePaths.imageDir, "head.jpg");
        if (headCropPath == null)
            return false;
        return true;
    }

    private void updateAvatar(final String prefix, final String suffix) {
        // The server gets only the file path; the full URL prefix plus suffix is kept locally as
        // the avatar image.
        userApi.updateAvatar(userEntity.getMonoId(), suffix, new RequestCallback<String>() {
            @Override
            public void onSuccess(String entity) throws JSONException {
                onAvatarSaved(entity);
            }

            public void onAvatarSaved(String entity) {
                mView.hideLoading();
                userEntity.setAvatarImg(prefix + suffix);
                mView.showUserInfo(userEntity);
                saveUserCache();
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("educate.fenrorex.common.entity.UserEntity"));
            }

            @Override
            public void onFailed(int errorCode) {
                mView.hideLoading();
                super.onFailed(errorCode);
            }
        });
    }

    private void saveUserCache() {
        // Writes userEntity to the database with no result callback; an empty string is emitted
        // because RxJava 2 forbids null values.
        handleDisposable(null, new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                UserDbHelper.updateUser(userEntity);
                emitter.onNext("");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Editor screens change the user elsewhere, so on RESULT_OK the user is reloaded and the
        // change is broadcast. Photo results feed decodePhoto or cropHead instead.
        switch (requestCode) {
            case requestCity:
            case requestSchool:
            case requestGrade:
            case requestSignature:
            case requestLearningTime:
                if (resultCode == Activity.RESULT_OK) {
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("educate.fenrorex.common.entity.UserEntity"));
                    loadUserInfo();
                }
                break;
            case requestCamera:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String photoPath = data.getStringExtra("result_path");
                    if (!TextUtils.isEmpty(photoPath))
                        decodePhoto(photoPath);
                }
                break;
            case requestAlbum:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Only the first selected path is used, matching the single-selection picker.
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    if (list != null && !list.isEmpty()) {
                        String photoPath = list.get(0);
                        cropHead(photoPath);
                    }
                }
                break;
            case requestCrop:
                if (resultCode == Activity.RESULT_OK)
                    decodePhoto(headCropPath);
                break;
        }
    }

    /**
     * Compresses the photo when it is large, then uploads the result; if compression fails, the
     * original path is uploaded instead.
     */
    private void decodePhoto(final String photoPath) {
        handleDisposable(new BaseDataCallback<String>() {
            @Override
            public void onSuccess(String entity) {
                onPhotoDecoded(entity);
            }

            public void onPhotoDecoded(String entity) {
                uploadHead(entity);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                // Upload the original file if processing failed
                uploadHead(photoPath);
            }
        }, new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                String path = ImageUtils2.compressIfLarge(mContext, photoPath);
                emitter.onNext(path);
            }
        });
    }

    @Override
    public void onDestroy() {
        // After the base presenter cleans up, the API client's own onDestroy is called as well.
        super.onDestroy();
        if (userApi != null)
            userApi.onDestroy();
    }
}
