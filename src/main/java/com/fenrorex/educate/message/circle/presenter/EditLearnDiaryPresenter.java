/*
 * Keeps the grid of attachments for a learn diary being edited and turns the results of other
 * screens into grid changes. Each grid entry has a type: 0 is the trailing add slot, 1 a photo and
 * 2 the cover frame of a recorded video, whose file path is kept in videos. loadDraft must run
 * first because it creates the grid, either with one add slot or from the stored unpublished
 * draft. Camera, video and album results arrive through onActivityResult under request codes 1, 2
 * and 3. saveDiary writes the single stored draft record and, when publishing, starts
 * PushLearnCircleService.
 */
package com.fenrorex.educate.message.circle.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.dao.EidtLearnCircleEntityDao;
import com.fenrorex.asmack.entity.EidtLearnCircleEntity;
import com.fenrorex.educate.message.circle.PushLearnCircleService;
import com.fenrorex.educate.message.circle.contract.EditLearnDiaryContract.EditDiaryView;
import com.fenrorex.educate.message.circle.entity.EditLearnDiaryBean;
import com.fenrorex.educate.message.photo.VideoActivity;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.ImageUtils2;
import educate.dosmono.common.util.QuickDialog;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

public class EditLearnDiaryPresenter extends BasePresenter<EditDiaryView> {
    /**
     * Grid entries in display order. It is null until loadDraft runs, so every method that reads
     * it depends on that call.
     */
    private ArrayList<EditLearnDiaryBean> diaries;
    /**
     * Paths of every non-add entry, video cover included. submit rebuilds it, and saveDiary reads
     * it when building the publish intent.
     */
    private ArrayList<String> pictures;
    /**
     * Holds the single video file path set by setVideo. It is replaced with an empty list whenever
     * the video is dropped.
     */
    private ArrayList<String> videos = new ArrayList<>();

    public EditLearnDiaryPresenter(Context context, EditDiaryView view) {
        super(context, view);
    }

    public void openCamera(){
        Intent intent = new Intent("com.fenrorex.educate.children.main.activity.camera.CameraPhotoActivity");
        intent.putExtra("params_has_crop", false);
        intent.putExtra("params_has_album", true);
        // Request code 1 brings the captured photo back to onActivityResult, which compresses it
        // before addPhoto.
        mView.launchActivityForResult(intent,1);
    }

    private void addPhoto(String path){
        if (diaries.size() < 9) {
            // A photo cannot sit beside a video. A grid of [video, add] loses its cover and video
            // path, becoming [add] before the insert.
            if (diaries.get(0) != null && diaries.get(0).getType() == 2) {
                diaries.remove(0);
                videos = new ArrayList<>();
            }
            // Inserts just before the last entry, which is the add slot, so [photo, add] becomes
            // [photo, new, add].
            diaries.add(diaries.size() - 1, new EditLearnDiaryBean(1, path));
        }else {
            // Eight photos plus the add slot already make nine entries, so the add slot at index 8
            // is replaced and the grid ends with nine photos and no add slot.
            diaries.set(8,new EditLearnDiaryBean(1, path));
        }
        mView.refreshDiaries(diaries);
    }

    public void openVideo(){
        mView.launchActivityForResult(new Intent(mContext, VideoActivity.class),2);
    }

    private void setVideo(String url,String imgUrl) {
        // A video replaces every photo: the grid becomes the cover frame followed by the add slot,
        // and videos holds only this path.
        this.videos = new ArrayList<>();
        this.diaries.clear();
        this.videos.add(url);
        // The frame is extracted and written to disk in this call, before the view is refreshed.
        diaries.add(0,new EditLearnDiaryBean(2, extractFrame(url)));
        diaries.add(1,new EditLearnDiaryBean(0,""));
        mView.refreshDiaries(diaries);
    }

    public String extractFrame(String videoPath) {
        Bitmap bitmap = null ;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // With no argument, getFrameAtTime returns a representative frame. A path the
            // retriever rejects leaves bitmap null.
            bitmap = retriever.getFrameAtTime();
        } catch(IllegalArgumentException ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        } finally {
            try { retriever.release(); } catch (java.io.IOException e) { com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e); }
        }
        // A null bitmap is still handed on, so a file path is returned in every case.
        return saveFrame(bitmap);
    }

    private String saveFrame(Bitmap bitmap){
        // Frames go under the app cache directory, in a video/screen subfolder created on first
        // use.
        String path = mContext.getCacheDir()+"/video/screen";
        File dir = new File(path);
        if (!dir.exists()){
            dir.mkdirs();
        }
        // The millisecond timestamp keeps successive frame files from overwriting each other.
        String fName = "Screen" + "_" + System.currentTimeMillis() + ".jpg";
        File target = new File(dir, fName);
        try {
            FileOutputStream ostream = new FileOutputStream(target);
            // With a null bitmap the stream is opened and closed with no data, which leaves an
            // empty file.
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            }
            ostream.flush();
            ostream.close();
        } catch (FileNotFoundException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        // The path is returned even when opening or writing the file failed.
        return target.getAbsolutePath();
    }

    public void openAlbum(){
        int max = 9;
        // Only a grid that starts with a photo reduces the limit. With three photos and the add
        // slot, max is 9 − 3 = 6. A video or an empty grid allows 9, since addPictures then
        // replaces the grid.
        if (diaries.get(0).getType() == 1){
            for (EditLearnDiaryBean diary : diaries) {
                if (diary.getType() == 1){
                    max --;
                }
            }
        }
        MultiImageSelector.create()
                .count(max)
                .showCamera(false)
                .multi()
                .origin(new ArrayList<String>())
                .start((Activity)mContext, 3);
    }

    private void addPictures(ArrayList<String> pictures) {
        // Picking nine, or adding to a grid that holds a video or only the add slot, starts the
        // grid over and drops any video.
        if (pictures.size() == 9 || diaries.get(0).getType() != 1){
            diaries.clear();
            videos = new ArrayList<>();
        }
        // The add slot is removed so the new photos go before it. For example, [p, p, add] plus
        // three picks gives [p, p, n, n, n], then a new add slot makes six entries.
        if (diaries.size() > 0 && diaries.get(diaries.size() - 1).getType() == 0){
            diaries.remove(diaries.size() - 1);
        }
        for (String picture : pictures) {
            diaries.add(new EditLearnDiaryBean(1, picture));
        }
        if (diaries.size() < 9) {
            diaries.add(new EditLearnDiaryBean(0,""));
        }
        mView.refreshDiaries(diaries);
    }

    public void submit(String contents){
        // Rebuilt on each submit so the publish intent carries the current grid, with the add slot
        // left out.
        pictures = new ArrayList<>();
        for (EditLearnDiaryBean diary : diaries) {
            if (diary.getType() != 0){
                pictures.add(diary.getPath());
            }
        }
        if (pictures.isEmpty() && TextUtils.isEmpty(contents)){
            mView.showMessage("没有编辑发布内容");
        }else {
            // Publishing stores the grid with status 1 before the service is started.
            saveDiary(contents,diaries,false,true);
        }
    }

    public void loadDraft() {
        diaries = new ArrayList<>();
        EidtLearnCircleEntity entity = null;
        try {
            // Only an unpublished draft (status 0) is restored. A query that throws is logged and
            // treated as no draft.
            entity = DaoManager.getInstance(mContext).getEidtLearnCircleEntityDao().queryBuilder()
                    .where(EidtLearnCircleEntityDao.Properties.status.eq(0))
                    .build()
                    .unique();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        if (entity == null){
        diaries.add(new EditLearnDiaryBean(0,""));
        }else {
            // The stored JSON replaces the grid, add slot included, as it was when saved.
            diaries = JSON.parseObject(entity.getData(),new TypeReference<ArrayList<EditLearnDiaryBean>>(){});
        }
        mView.refreshDiaries(diaries);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VideoActivity reports a recording with result code 1005, giving the file under url. The
        // first extra is passed on but not used by setVideo.
        if (requestCode == 2 && resultCode == 1005){
            setVideo(data.getStringExtra("url"),data.getStringExtra("first"));
        }else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                final String path = data.getStringExtra("result_path");
                // The photo is compressed before it is added. If compression fails, the
                // uncompressed path is added instead, so the photo is still kept.
                RxUtils.subscribeWithCallback(new BaseDataCallback<String>() {
                    @Override
                    public void onSuccess(String o) {
                        addPhoto(o);
                    }

                    @Override
                    public void onFail(String error) {
                        super.onFail(error);
                        addPhoto(path);
                    }

                    @Override
                    public void onFinish() {
                    }
                }, new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> e) {
                                e.onNext(ImageUtils2.compressIfLarge(mContext,path));
                            }
                        });
            }
        }else if (requestCode == 3) {
            // 选择照片
            if (resultCode == Activity.RESULT_OK && data != null) {
                // This local list shadows the grid field and holds only the newly selected paths.
                ArrayList<String> diaries = data.getStringArrayListExtra("select_result");
                if (diaries != null && diaries.size() > 0) {
                    addPictures(diaries);
                }
            }
        }

    }

    public void onOperateResult(int inputCard){
        mView.onOperateResult(inputCard);
    }

    /**
     * Drops the entry dragged onto the delete area. The grid list is the adapter's own, so the
     * view's removal takes it out of diaries too. A removed video cover drops the video; the add
     * slot comes back when the grid no longer ends with it.
     */
    public void removeItem(int pos){
        // The type is read before the view removes the entry, because after onOperateResult the
        // entry at pos is gone.
        if (diaries.get(pos).getType() == 2) {
            videos = new ArrayList<>();
        }
        onOperateResult(pos);
        if (diaries.isEmpty() || diaries.get(diaries.size() - 1).getType() != 0) {
            diaries.add(new EditLearnDiaryBean(0,""));
            mView.refreshDiaries(diaries);
        }
    }

    public void showSaveDialog(final String content, final List<EditLearnDiaryBean> diaries){
        // Keeping saves the grid as an unpublished draft. Not keeping deletes every stored draft.
        // Neither choice publishes.
        new QuickDialog(mContext).setTitle("提示").setMessage("是否保留此次编辑?").setConfirmButton("保留", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveDiary(content,diaries,false,false);
            }
        }).setCancelButton("不保留", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDiary(content,diaries,true,false);
            }
        }).show();
    }

    private void saveDiary(final String content, final List<EditLearnDiaryBean> diaries, final boolean discard, final boolean publish) {
        RxUtils.subscribeWithCallback(new BaseDataCallback<Long>() {
            // On success, a publish starts the service with the fields set by submit. Any positive
            // count closes the screen.
            @Override
            public void onSuccess(Long count) {
                if (publish){
                    Intent intent = new Intent(mContext,PushLearnCircleService.class);
                    intent.putExtra("content",content);
                    intent.putExtra("videos",videos);
                    intent.putExtra("pictures",pictures);
                    mContext.startService(intent);
                }
                // count is a row id after an insert and 1 in every other path, so the screen
                // closes after each successful save or discard.
                if (count > 0){
                    mView.killMyself();
                }
            }

            @Override
            public void onFinish() {
            }
        }, new ObservableOnSubscribe<Long>() {
                    @Override
                    public void subscribe(ObservableEmitter<Long> e) {
                        // An update or a discard produces no row id, so 1 is the default that
                        // still closes the screen.
                        long count = 1;
                        if (!discard) {
                            // The query has no status filter, so the one stored record is reused
                            // whether it was last saved as a draft or published. unique expects at
                            // most one row.
                            EidtLearnCircleEntity entity = DaoManager.getInstance(mContext).getEidtLearnCircleEntityDao().queryBuilder()
                                    .build()
                                    .unique();
                            if (entity == null) {
                                // The create time and the TId are both set from the current
                                // millisecond clock. The TId is stored as text.
                                count = DaoManager.getInstance(mContext).getEidtLearnCircleEntityDao().insert(new EidtLearnCircleEntity(null, System.currentTimeMillis(), String.valueOf(System.currentTimeMillis()), content, JSON.toJSONString(diaries),0,publish?1:0));
                            }else {
                                entity.setContents(content);
                                entity.setCreateTime(System.currentTimeMillis());
                                entity.setTId(String.valueOf(System.currentTimeMillis()));
                                entity.setData(JSON.toJSONString(diaries));
                                // Status 1 marks a published save. LearnCirclePresenter shows a
                                // record with that status as a local post, and loadDraft skips it.
                                entity.setStatus(publish?1:0);
                                DaoManager.getInstance(mContext).getEidtLearnCircleEntityDao().update(entity);
                            }
                        } else {
                            DaoManager.getInstance(mContext).getEidtLearnCircleEntityDao().deleteAll();
                        }
                        e.onNext(count);
                    }
                });
    }
}
