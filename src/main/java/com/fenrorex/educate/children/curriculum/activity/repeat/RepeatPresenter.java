/*
 * Drives a repeat-after-me session over the elements of one class. initData reads the class from
 * the intent, sets the evaluation language and category, and loads the first element. Each
 * recording is scored by EvaluationModel, and onEvaluated uses up one of three chances. Two
 * seconds later PresenterHandler either submits a pass, uploading the recording when possible, or
 * records a failure once no chances remain. moveToNext walks the elements, and after the last one
 * finishSession and finishRound send passRecords to the server. They then pick what to return to
 * the caller before closing.
 */
package com.fenrorex.educate.children.curriculum.activity.repeat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.library.evaluation.entity.EvaluateBody;
import com.fenrorex.library.evaluation.entity.EvaluateResult;

import educate.dosmono.common.activity.navigation.NavigationPresenter;
import educate.fenrorex.common.api.EducationApi;
import educate.dosmono.common.api.EvaluationModel;
import educate.fenrorex.common.bean.ClassInfoBean;
import educate.fenrorex.common.bean.ClassPassBean;
import educate.dosmono.common.bean.UploadBean;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.listener.IEvaluateCallback;
import educate.dosmono.common.util.FileUtils2;
import educate.dosmono.common.util.LogUtils;
import educate.fenrorex.common.util.NetworkUtils2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 文件描述：自由跟读页
 */
public class RepeatPresenter extends NavigationPresenter<RepeatContract.View2> implements RepeatContract.Presenter {

    private final EducationApi requestHelper;
    private final EvaluationModel evaluator;
    private final long monoId;
    private final int audioLang;
    /**
     * Defaults to 1 when the extra is absent; values 2 and 5 take their own finishing paths in
     * finishSession and finishRound.
     */
    private int dataFrom;
    /**
     * -1 when the extra is absent, which finishRound's failure handling and shouldShowSummary test
     * for.
     */
    private int classSid;
    private ClassInfoBean.BodyBean classInfo;
    private List<ClassInfoBean.BodyBean.ElementInfoBean> elements = new ArrayList<>();
    private int index;
    private ClassInfoBean.BodyBean.ElementInfoBean currentElement;
    /**
     * Reset to 3 for each element in loadElement and reduced by one per scored attempt, including
     * a scoring error.
     */
    private int remainingChances = 3;
    /**
     * Gets one entry per finished element; passSign 0 marks a pass and 1 a failure. The list is
     * sent in finishSession.
     */
    private List<ClassPassBean> passRecords = new ArrayList<>();
    /**
     * Set when an element loads; each record stores (now - startTime) / 1000 as whole seconds
     * spent on the element.
     */
    private long startTime;
    /**
     * Reused for every attempt, so its audio path is always the latest recording, which
     * submitRecord uploads or deletes.
     */
    private EvaluateBody evaluateBody = new EvaluateBody();
    private PresenterHandler handler = new PresenterHandler(this);

    /**
     * A pass is decided by comparing the total score with the element's own score threshold. A
     * failed score is also shown to the child. A scoring error counts as a failed attempt.
     */
    private final IEvaluateCallback evaluateCallback = new IEvaluateCallback() {
        @Override
        public void onResult(EvaluateResult result) {
            if (!CourseHelper.isPassEvaluation(result.total_score, currentElement.getScore())) {
                mView.showMessage("未通过分数:" + result.total_score);
            }
            onEvaluated(CourseHelper.isPassEvaluation(result.total_score, currentElement.getScore()));
        }

        @Override
        public void onError(int code, String msg) {
            LogUtils.e("onError :" + code + "  text:" + msg);
            mView.showMessage("评分失败");
            onEvaluated(false);
        }
    };

    public RepeatPresenter(Context context, RepeatContract.View2 view) {
        super(context, view);
        requestHelper = new EducationApi();
        // parseLong throws if the stored id is not a decimal number, so construction fails in that
        // case.
        monoId = Long.parseLong(UserHelper.getMonoId(mContext));
        audioLang = CourseHelper.getAudioLangByCourse(context);
        evaluator = new EvaluationModel(context.getApplicationContext());
        evaluator.setCallback(evaluateCallback);

        // audioLang 3 selects English evaluation and any other value Chinese; the title choice in
        // initData uses the same test.
        evaluateBody.setLanguage(audioLang == 3 ? "language_en" : "language_zh");
    }

    @Override
    public void initData(Intent data) {
        super.initData(data);
        // class_info must be present with at least one element, since the next lines and
        // loadElement read it directly. sidtype 3 switches title, category and view into sentence
        // mode.
        if (data != null) {
            dataFrom = data.getIntExtra("data_from", 1);
            classSid = data.getIntExtra("class_sid", -1);
            classInfo = data.getParcelableExtra("class_info");
            elements.addAll(classInfo.getElementInfo());
            mView.setTitle(mContext.getString(classInfo.getSidtype() == 3 ? R.string.repeat_sentence_title :
                    (audioLang != 3 ? R.string.repeat_zh_title : R.string.repeat_en_title)));
            evaluateBody.setCategory(classInfo.getSidtype() == 3 ? "category_sentence" : "category_word");
            mView.setSentenceMode(classInfo.getSidtype() == 3);
            loadElement();
        }
    }

    /**
     * With 4 elements, finishing index 3 makes index 4, which is not below 4, so the session ends.
     */
    private void moveToNext() {
        index += 1;
        if (index < elements.size()) {
            loadElement();
        } else {
            finishSession();
        }
    }

    /**
     * Restarts the timer and chances before showing the element; the audio it plays makes the view
     * hide and then reshow the record button.
     */
    private void loadElement() {
        startTime = System.currentTimeMillis();
        currentElement = elements.get(index);
        remainingChances = 3;
        mView.showElement(currentElement);
        playElementAudio();
    }

    private void playElementAudio() {
        mView.playAudio(currentElement.getAudio());
    }

    public void replayAudio() {
        playElementAudio();
    }

    /**
     * Offline, the recording is deleted without using a chance; the loading shown here is hidden
     * in onEvaluated.
     */
    public void onRecordResult(String filename, int duration) {
        if (!NetworkUtils2.isNetworkConnected(mContext)) {
            FileUtils2.deletePath(filename);
            mView.showMessage(R.string.error_network);
            return;
        }
        mView.showLoading(R.string.text_is_evaluation);
        evaluateBody.setText(currentElement.getElement());
        evaluateBody.setAudioPath(filename);
        evaluateBody.setDuration(duration);
        evaluator.evaluate(evaluateBody);
    }

    /**
     * For example, a first failure leaves 2 chances and deletes the file, and the delayed message
     * then does nothing so the child retries. A third failure leaves 0 and keeps the file, so the
     * handler calls submitRecord(false), which deletes it. A pass keeps the file for upload.
     */
    private void onEvaluated(boolean passed) {
        remainingChances -= 1;
        if (!passed && remainingChances > 0) FileUtils2.deletePath(evaluateBody.getAudioPath());
        mView.hideLoading();
        mView.showResult(passed, remainingChances);
        Message msg = handler.obtainMessage(PresenterHandler.MESSAGE_SHOW_RESULT);
        msg.arg1 = passed ? 0 : 1;
        handler.sendMessageDelayed(msg, 2000);
    }

    /**
     * A failure is recorded with passSign 1 and no file. A pass is recorded without upload when
     * offline or when evaluateBody.isSave() is false. Otherwise the recording is uploaded first
     * and its server path is stored.
     */
    private void submitRecord(boolean status) {
        String recordFilename = evaluateBody.getAudioPath();
        if (!status) {
            passRecords.add(new ClassPassBean(currentElement.getSid(), currentElement.getSidtype(),
                    currentElement.getSubtype(), 1, "", (int) (System.currentTimeMillis() - startTime) / 1000, currentElement.getClasstid()));
            moveToNext();
            FileUtils2.deletePath(recordFilename);
            return;
        }

        if (!NetworkUtils2.isNetworkConnected(mContext) || !evaluateBody.isSave()) {
            // Reached only with status true, so this stores passSign 0 with an empty path.
            passRecords.add(new ClassPassBean(currentElement.getSid(), currentElement.getSidtype(),
                    currentElement.getSubtype(), status ? 0 : 1, "", (int) (System.currentTimeMillis() - startTime) / 1000, currentElement.getClasstid()));
            moveToNext();
            FileUtils2.deletePath(recordFilename);
            return;
        }

        mView.showLoading(R.string.text_is_upload);
        requestHelper.uploadFile("" + monoId, 5, new File(recordFilename), new RequestCallback<UploadBean>() {
            @Override
            public void onSuccess(UploadBean data) throws JSONException {
                onUploaded(data);
            }

            // The stored path is empty when the response or its body is null.
            public void onUploaded(UploadBean data) {
                mView.hideLoading();
                FileUtils2.deletePath(recordFilename);
                passRecords.add(new ClassPassBean(currentElement.getSid(), currentElement.getSidtype(),
                        currentElement.getSubtype(), 0, (data == null || data.getBody() == null ? "" : data.getBody().getFilePath()), (int) (System.currentTimeMillis() - startTime) / 1000, currentElement.getClasstid()));
                moveToNext();
            }

            // A failed upload still counts the element as passed, just without a stored file.
            @Override
            public void onFailed(int code) {
                mView.hideLoading();
                FileUtils2.deletePath(recordFilename);
                passRecords.add(new ClassPassBean(currentElement.getSid(), currentElement.getSidtype(),
                        currentElement.getSubtype(), 0, "", (int) (System.currentTimeMillis() - startTime) / 1000, currentElement.getClasstid()));
                moveToNext();
            }
        });
    }

    /**
     * dataFrom 5 skips the server submission. When offline or when the submission fails, the
     * screen closes without setting a result. On success the loading stays up until finishRound's
     * branch hides it.
     */
    private void finishSession() {
        if (dataFrom == 5) {
            finishRound();
            return;
        }

        if (!NetworkUtils2.isNetworkConnected(mContext)) {
            mView.killMyself();
            return;
        }

        mView.showLoading();
        requestHelper.settingSpecialCompletion(monoId, dataFrom, classInfo.getLearnId(), passRecords, new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) throws JSONException {
                onSubmitted(data);
            }

            public void onSubmitted(String data) {
                finishRound();
            }

            @Override
            public void onFailed(int code) {
                mView.hideLoading();
                mView.killMyself();
            }
        });
    }

    /**
     * Offline closes the screen. dataFrom 2, or a class that is not the last, returns classInfo
     * directly, and dataFrom 5 goes through completeWordRound. Only the last class queries
     * learning progress and returns that body when shouldShowSummary allows.
     */
    private void finishRound() {
        if (!NetworkUtils2.isNetworkConnected(mContext)) {
            mView.killMyself();
            return;
        }

        if (dataFrom == 2) {
            completeBody();
            return;
        }

        if (dataFrom == 5) {
            completeWordRound();
            return;
        }

        if (classInfo.getIsLast() != 1) {
            completeBody();
            return;
        }

        requestHelper.queryClassLearnProcess(monoId, classInfo.getClasstid(), classSid, new RequestCallback<ClassInfoBean>() {
            @Override
            public void onSuccess(ClassInfoBean data) throws JSONException {
                onClassInfoLoaded(data);
            }

            public void onClassInfoLoaded(ClassInfoBean data) {
                mView.hideLoading();
                if (data != null && data.getBody() != null && shouldShowSummary(data.getBody())) {
                    mView.finishWithResult(data.getBody());
                }
                mView.killMyself();
            }

            @Override
            public void onFailed(int code) {
                // RequestCallback's own failure handling runs only when no class sid was passed
                // in.
                if (classSid == -1) {
                    super.onFailed(code);
                }
                mView.hideLoading();
                mView.killMyself();
            }
        });
    }

    private void completeBody() {
        classInfo.setSubtype(4);
        mView.hideLoading();
        mView.finishWithResult(classInfo);
        mView.killMyself();
    }

    /**
     * isRight stays 1 only if it was 1 and no record has passSign 1. sid ends as the last record
     * scanned, so for passes A, B it is B, and for A, failed B, C the loop stops at B with isRight
     * 0. The wrong word is removed only for the last class, a wrong-word class and a clean round.
     */
    private void completeWordRound() {
        int isRight = classInfo.getIsRight();
        String sid = "";
        if (isRight == 1) {
            for (ClassPassBean passRecord : passRecords) {
                sid = passRecord.getSid();
                if (passRecord.getPassSign() == 1) {
                    isRight = 0;
                    break;
                }
            }
        }
        classInfo.setIsRight(isRight);

        if (classInfo.getIsLast() == 1 && classInfo.getIsWrongWord() == 1 && isRight == 1) {
            mView.showLoading();
            requestHelper.removeWrongWord(monoId, sid, new RequestCallback<String>() {
                @Override
                public void onSuccess(String data) throws JSONException {
                    onWordDeleted(data);
                }

                public void onWordDeleted(String data) throws JSONException {
                    completeBody();
                }

                @Override
                public void onFailed(int code) {
                    mView.hideLoading();
                    super.onFailed(code);
                    mView.killMyself();
                }
            });
        } else {
            completeBody();
        }
    }

    /**
     * Without a class sid the body is always returned; otherwise only when its classSummary is 1.
     */
    private boolean shouldShowSummary(ClassInfoBean.BodyBean body) {
        return classSid == -1 || 1 == body.getClassSummary();
    }

    @Override
    public void onDestroy() {
        // Removing queued messages stops a pending delayed result from submitting or advancing
        // after the screen is gone.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (requestHelper != null) {
            requestHelper.onDestroy();
        }
        if (evaluator != null) {
            evaluator.onDestroy();
        }
    }

    /**
     * Static with a weak reference, so a queued delayed message does not keep the presenter alive;
     * messages arriving after it is collected are dropped.
     */
    private static class PresenterHandler extends Handler {

        private static final int MESSAGE_SHOW_RESULT = 0x01 << 1;

        WeakReference<RepeatPresenter> presenterRef;

        public PresenterHandler(RepeatPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (presenterRef == null || presenterRef.get() == null) {
                return;
            }

            RepeatPresenter presenter = presenterRef.get();
            switch (msg.what) {
                case MESSAGE_SHOW_RESULT:
                    // arg1 0 means a pass and is submitted at once. A failure is submitted only
                    // when no chances remain; otherwise nothing happens and the next recording is
                    // awaited.
                    if (msg.arg1 == 0) {
                        presenter.submitRecord(true);
                    } else if (presenter.remainingChances <= 0) {
                        presenter.submitRecord(false);
                    }
                    break;
            }
        }
    }
}
