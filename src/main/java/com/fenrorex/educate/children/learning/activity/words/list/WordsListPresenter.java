/*
 * Holds the words passed in by intent, removes entries on request and submits the rest to start a
 * learning session. initData reads the words, an optional audio path and a type, then pushes the
 * list to the view. On submit with an audio path, the file is uploaded first. Its returned path
 * goes with the word ids to queryLearningWordProcess, or an empty string if the upload fails or
 * returns no body. Without audio the words go straight through with an empty string. A returned
 * class-info body opens the curriculum screen through an intent action; a missing body shows a
 * request-failed message.
 */
package com.fenrorex.educate.children.learning.activity.words.list;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.educate.children.learning.R;
import com.fenrorex.educate.children.learning.bean.WordBean;

import educate.fenrorex.common.bean.ClassInfoBean;
import educate.fenrorex.common.bean.LearnWordBean;
import educate.dosmono.common.bean.UploadBean;
import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.fenrorex.common.util.NetworkUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WordsListPresenter extends BasePresenter<WordsListContract.View2> implements WordsListContract.Presenter {

    private final EducationApi requestApi = new EducationApi();
    private final long monoId;
    private final int audioLang;

    /**
     * Changed by removeWord; submitWords sends whatever the list holds at submit time.
     */
    private List<WordBean.BodyBean> words;
    private String audioPath;
    private int type;

    public WordsListPresenter(Context context, WordsListContract.View2 view) {
        super(context, view);
        // The stored user id is parsed to a long here, so a non-numeric id makes the constructor
        // throw NumberFormatException.
        monoId = Long.parseLong(UserHelper.getMonoId(mContext));
        audioLang = CourseHelper.getAudioLangByCourse(context);
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        if (intent != null) {
            // Unchecked cast of the serialized list. It is null if the extra is absent; showWords
            // receives it as is, while removeWord and submit check for null.
            words = (List<WordBean.BodyBean>) intent.getSerializableExtra(WordsListActivity.PARAM_WORDS);
            audioPath = intent.getStringExtra(WordsListActivity.PARAM_PATH);
            // type defaults to 1 when the extra is missing and is sent unchanged with the word
            // request.
            type = intent.getIntExtra(WordsListActivity.PARAM_TYPE, 1);
            mView.showWords(words);
        }
    }

    public void removeWord(int position) {
        // A missing or empty list, or a position at or past the end, is ignored, so a stale click
        // does nothing.
        if (words != null && !words.isEmpty() && position < words.size()) {
            WordBean.BodyBean entity = words.remove(position);
            if (entity != null) {
                // The view gets the size after removal; for example, removing index 2 from 5 words
                // sends (2, 4).
                mView.updateWords(position, words.size());
            }
        }
    }

    public void submit() {
        // An empty list submits nothing, so the study button has no effect once every word is
        // removed.
        if (words != null && !words.isEmpty()) {
            if (!TextUtils.isEmpty(audioPath)) {
                uploadAudio();
            } else {
                submitWords("");
            }
        }
    }

    private void uploadAudio() {
        // Without a network the user only sees a message, and neither the upload nor the word
        // submission happens.
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
        } else {
            if (mView != null) {
                mView.showLoading(R.string.text_is_upload);
            }
            requestApi.uploadFile("" + monoId, 4, new File(audioPath), new RequestCallback<UploadBean>() {
                @Override
                public void onSuccess(UploadBean data) throws JSONException {
                    handleUpload(data);
                }

                public void handleUpload(UploadBean data) {
                    if (mView != null) {
                        mView.hideLoading();
                    }
                    // A missing response or body leaves an empty path, so the words are still
                    // submitted without audio.
                    String filePath = "";
                    if (data != null && data.getBody() != null) {
                        filePath = data.getBody().getFilePath();
                    }
                    submitWords(filePath);
                }

                @Override
                public void onFailed(int code) {
                    if (mView != null) {
                        mView.hideLoading();
                    }
                    // A failed upload does not stop the flow: the words are still submitted with
                    // an empty audio url.
                    submitWords("");
                }
            });
        }
    }


    private void submitWords(String audioUrl) {
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
        } else {
            if (mView != null) {
                mView.showLoading();
            }

            // Only each word's tid and classtid are sent to the server.
            List<LearnWordBean> words1 = new ArrayList<>();
            for (WordBean.BodyBean entity : words) {
                LearnWordBean word = new LearnWordBean(entity.getTid(), entity.getClasstid());
                words1.add(word);
            }
            requestApi.queryLearningWordProcess(monoId, audioUrl, type, audioLang, words1, new RequestCallback<ClassInfoBean>() {
                @Override
                public void onSuccess(ClassInfoBean data) throws JSONException {
                    handleClassInfo(data);
                }

                public void handleClassInfo(ClassInfoBean data) throws JSONException {
                    if (mView != null) {
                        mView.hideLoading();
                    }
                    openCurriculum(data);
                }

                @Override
                public void onFailed(int code) {
                    // The base callback's failure handling runs first, then loading is cleared; no
                    // retry is made.
                    super.onFailed(code);
                    if (mView != null) {
                        mView.hideLoading();
                    }
                }
            });
        }
    }

    private void openCurriculum(ClassInfoBean data) {
        if (data != null && data.getBody() != null) {
            ClassInfoBean.BodyBean body = data.getBody();
            // The screen is opened by intent action rather than by class, carrying data_from 2 and
            // the class-info body, and is launched through the view.
            Intent intent = new Intent("com.educate.children.curriculum.transfer");
            intent.putExtra("data_from", 2);
            intent.putExtra("class_info", body);
            if (mView != null) {
                mView.launchActivity(intent);
            }
        } else {
            if (mView != null) {
                mView.showMessage(R.string.error_request_failed);
            }
        }
    }

    @Override
    public void onDestroy() {
        // After the base cleanup, onDestroy is passed on to requestApi.
        super.onDestroy();
        if (requestApi != null) {
            requestApi.onDestroy();
        }
    }
}
