/*
 * Runs the pronunciation lesson as a step machine per element: steps 0 and 1 play the word twice,
 * steps 2 and 3 play the two phonetic symbols and each wait for a recording, and step 4 plays the
 * word and sends the learner's recording for scoring. Delayed work goes through PlaybackHandler,
 * where message 0 plays the current step's audio and message 1 acts on a scoring result. Each
 * element ends with one ClassPassBean in passList; past the last element the list is submitted and
 * the screen returns a result chosen by fromType. The view's playback callbacks drive the early
 * steps through advanceStep and its recorder drives the rest through onRecordFinished.
 */
package com.fenrorex.educate.children.curriculum.activity.pronunciation;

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
import educate.fenrorex.common.util.NetworkUtils2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PronunciationPresenter extends NavigationPresenter<PronunciationContract.ViewContract>
        implements PronunciationContract.PresenterContract {

    /**
     * Current step 0 to 4 within the element; reset to 0 by showCurrentElement.
     */
    private int step;
    /**
     * Scored attempts left at step 4; reset to 3 per element and decremented once per evaluation.
     */
    private int remainingTries = 3;

    /**
     * From the data_from extra; values 2 and 5 select special endings in finishSession and
     * finishFlow.
     */
    private int fromType;
    /**
     * From the class_sid extra, -1 when absent; read by isResultVisible and the progress query's
     * failure path.
     */
    private int classSid;
    private int audioLang;
    private long monoId;
    /**
     * Start of the current element, used for the elapsed whole seconds in each ClassPassBean.
     */
    private long startTime;

    private int currentIndex;
    private ClassInfoBean.BodyBean classBody;
    private ClassInfoBean.BodyBean.ElementInfoBean currentElement;

    private EducationApi submitter;
    private EvaluationModel evaluator;

    /**
     * One request reused for every step-4 recording; its audio path is read back by onEvaluated
     * and submitRecord.
     */
    private EvaluateBody evaluateBody = new EvaluateBody();

    private List<ClassInfoBean.BodyBean.ElementInfoBean> elements = new ArrayList<>();
    private List<ClassPassBean> passList = new ArrayList<>();

    /**
     * The handler's no-argument constructor binds it to the looper of the thread that creates the
     * presenter.
     */
    private PlaybackHandler handler = new PlaybackHandler(this);

    public PronunciationPresenter(Context context, PronunciationContract.ViewContract view) {
        super(context, view);

        this.submitter = new EducationApi();
        this.evaluator = new EvaluationModel(mContext);
        // evaluateCallback is declared further down but, as a field initializer, is already set
        // when this constructor body runs.
        this.evaluator.setCallback(evaluateCallback);

        // The stored id must be numeric; parseLong throws NumberFormatException otherwise.
        this.monoId = Long.parseLong(UserHelper.getMonoId(mContext));
        this.audioLang = CourseHelper.getAudioLangByCourse(context);

        // Audio language code 3 selects language_en; any other code selects language_zh.
        String language = (this.audioLang == 3) ? "language_en" : "language_zh";
        this.evaluateBody.setLanguage(language);
        this.evaluateBody.setCategory("category_word");
    }

    @Override
    public void initData(Intent data) {
        super.initData(data);
        if (data != null) {
            // class_info must carry a body with a non-null element list holding at least one
            // element, since showCurrentElement reads index 0 at once.
            this.fromType = data.getIntExtra("data_from", 1);
            this.classSid = data.getIntExtra("class_sid", -1);
            this.classBody = data.getParcelableExtra("class_info");

            this.elements.addAll(classBody.getElementInfo());
            this.showCurrentElement();
        }
    }

    /**
     * currentIndex is never reset, so each element is visited once; moving past the last one ends
     * the session.
     */
    private void nextElement() {
        currentIndex++;
        if (currentIndex < elements.size()) showCurrentElement();
        else finishSession();
    }

    /**
     * Per-element state is reset before showing, so timing and tries start fresh for each element.
     */
    private void showCurrentElement() {
        this.startTime = System.currentTimeMillis();
        this.step = 0;
        this.remainingTries = 3;
        this.currentElement = elements.get(currentIndex);
        if (mView != null) mView.showElement(currentElement);
        this.playCurrentAudio();
    }

    /**
     * false moves only the listening steps (0 to 1, 1 to 2) and true only the recording steps (2
     * to 3, 3 to 4); other cases are ignored, e.g. playback ending at step 2 changes nothing. Each
     * move plays the next audio after 1000 ms.
     */
    public void advanceStep(boolean success) {
        if (!success) {
            if (step == 0) {
                step = 1;
                this.scheduleNext(1000);
            } else if (step == 1) {
                step = 2;
                this.scheduleNext(1000);
            }
        } else {
            if (step == 2) {
                step = 3;
                this.scheduleNext(1000);
            } else if (step == 3) {
                step = 4;
                this.scheduleNext(1000);
            }
        }
    }

    private void scheduleNext(int after) {
        // Message 0 makes the handler play audio for whatever step is current when it runs.
        handler.sendEmptyMessageDelayed(0, after);
    }

    /**
     * Steps 0, 1 and 4 play the element's own audio; steps 2 and 3 play the first or second symbol
     * and play nothing unless there are exactly two symbols.
     */
    private void playCurrentAudio() {
        if (step == 0) {
            if (mView != null) mView.playStage(currentElement.getAudio(), step);
        } else if (step == 1) {
            if (mView != null) mView.playStage(currentElement.getAudio(), step);
        } else if (step == 2) {
            List<ClassInfoBean.BodyBean.ElementInfoBean.ElementPhoneticSymbolBean> symbols
                    = currentElement.getElementPhoneticSymbol();
            if (symbols != null && symbols.size() == 2) {
                if (mView != null) mView.playStage(symbols.get(0).getAudio(), step);
            }
        } else if (step == 3) {
            List<ClassInfoBean.BodyBean.ElementInfoBean.ElementPhoneticSymbolBean> symbols
                    = currentElement.getElementPhoneticSymbol();
            if (symbols != null && symbols.size() == 2) {
                if (mView != null) mView.playStage(symbols.get(1).getAudio(), step);
            }
        } else if (step == 4) {
            if (mView != null) mView.playStage(currentElement.getAudio(), step);
        }
    }

    public void replay() {
        // Plays the current step again without changing it.
        this.scheduleNext(0);
    }


    public void onRecordFinished(String filePath, int duration) {
        // Recordings before step 4 are practice only: the file is deleted and the step advances,
        // e.g. from 2 to 3.
        if (step != 4) {
            FileUtils2.deletePath(filePath);
            advanceStep(true);
            return;
        }

        // Offline, the recording is dropped without using up a try.
        if (!NetworkUtils2.isNetworkConnected(mContext)) {
            FileUtils2.deletePath(filePath);
            mView.showMessage(R.string.error_network);
            return;
        }

        // The score comes back through evaluateCallback, which calls onEvaluated.
        mView.showLoading(R.string.text_is_evaluation);
        evaluateBody.setText(currentElement.getElement());
        evaluateBody.setAudioPath(filePath);
        evaluateBody.setDuration(duration);
        evaluator.evaluate(evaluateBody);
    }

    private void onEvaluated(boolean passed) {
        // A failed recording is deleted at once; a passed one is kept because submitRecord uploads
        // it.
        remainingTries--;
        if (!passed) FileUtils2.deletePath(evaluateBody.getAudioPath());

        if (mView != null) {
            mView.hideLoading();
            mView.showResult(passed, remainingTries);
        }

        // arg1 is 0 for pass and 1 for fail; the handler submits a fail only when no tries remain,
        // so with 3 tries the first two fails just let the learner record again.
        Message message = handler.obtainMessage(1);
        message.arg1 = passed ? 0 : 1;
        handler.sendMessageDelayed(message, 2000);
    }

    /**
     * Every branch adds one ClassPassBean and moves to the next element; passSign 1 marks a fail,
     * 0 a pass. The millisecond difference is cast to int before dividing, so 12345 ms gives 12.
     */
    private void submitRecord(final boolean passed) {
        final String filePath = evaluateBody.getAudioPath();
        if (!passed) {
            passList.add(new ClassPassBean(currentElement.getSid(),
                    classBody.getSidtype(),
                    classBody.getSubtype(),
                    1, "", (int) (System.currentTimeMillis() - startTime) / 1000,
                    currentElement.getClasstid()));
            nextElement();
        } else if (!NetworkUtils2.isNetworkConnected(mContext)) {
            passList.add(new ClassPassBean(currentElement.getSid(),
                    classBody.getSidtype(),
                    classBody.getSubtype(),
                    passed ? 0 : 1, "", (int) (System.currentTimeMillis() - startTime) / 1000,
                    currentElement.getClasstid()));
            nextElement();
            FileUtils2.deletePath(filePath);
        } else {
            if (mView != null) mView.showLoading(R.string.text_is_upload);
            // Uploads under the user id with type 5; success stores the returned file path, and
            // failure still counts the element as passed with an empty path.
            submitter.uploadFile(monoId + "", 5, new File(filePath), new RequestCallback<UploadBean>() {
                @Override
                public void onSuccess(UploadBean data) throws JSONException {
                    handleUpload(data);
                }

                public void handleUpload(UploadBean uploadBean) {
                    if (mView != null) mView.hideLoading();
                    FileUtils2.deletePath(filePath);
                    passList.add(new ClassPassBean(currentElement.getSid(),
                            classBody.getSidtype(),
                            classBody.getSubtype(),
                            0, (uploadBean != null && uploadBean.getBody() != null)
                            ? uploadBean.getBody().getFilePath() : "",
                            (int) (System.currentTimeMillis() - startTime) / 1000,
                            currentElement.getClasstid()));
                    nextElement();
                }

                @Override
                public void onFailed(int error) {
                    if (mView != null) mView.hideLoading();
                    FileUtils2.deletePath(filePath);
                    passList.add(new ClassPassBean(currentElement.getSid(),
                            classBody.getSidtype(),
                            classBody.getSubtype(),
                            0, "", (int) (System.currentTimeMillis() - startTime) / 1000,
                            currentElement.getClasstid()));
                    nextElement();
                }
            });
        }
    }

    private void finishSession() {
        // fromType 5 skips submitting passList; offline, the screen closes with nothing sent;
        // otherwise the ending follows only a successful submit.
        if (this.fromType == 5) {
            finishFlow();
        } else if (!NetworkUtils2.isNetworkConnected(mContext)) {
            mView.killMyself();
        } else {
            mView.showLoading();
            this.submitter.settingSpecialCompletion(monoId, fromType, classBody.getLearnId(),
                    passList, new RequestCallback<String>() {
                        @Override
                        public void onSuccess(String data) throws JSONException {
                            handleFinish(data);
                        }

                        public void handleFinish(String body) {
                            finishFlow();
                        }

                        @Override
                        public void onFailed(int error) {
                            mView.hideLoading();
                            mView.killMyself();
                        }
                    });
        }
    }

    /**
     * fromType 2 returns the body marked subtype 2, fromType 5 computes isRight, and other types
     * query class progress and return that body only when isResultVisible allows.
     */
    private void finishFlow() {
        if (!NetworkUtils2.isNetworkConnected(mContext)) {
            mView.killMyself();
        } else if (this.fromType == 2) {
            mView.hideLoading();
            classBody.setSubtype(2);
            mView.finishWithBody(classBody);
            mView.killMyself();
        } else if (this.fromType == 5) {
            finishWithResult();
        } else {
            submitter.queryClassLearnProcess(monoId, classBody.getClasstid(), classSid, new RequestCallback<ClassInfoBean>() {
                @Override
                public void onSuccess(ClassInfoBean data) throws JSONException {
                    handleClassInfo(data);
                }

                public void handleClassInfo(ClassInfoBean body) {
                    mView.hideLoading();
                    if (body != null && body.getBody() != null
                            && isResultVisible(body.getBody()))
                        mView.finishWithBody(body.getBody());
                    mView.killMyself();
                }

                @Override
                public void onFailed(int error) {
                    // With no class_sid extra, the callback's inherited failure handling runs
                    // before closing.
                    if (classSid == -1) {
                        super.onFailed(error);
                    }
                    mView.hideLoading();
                    mView.killMyself();
                }
            });
        }
    }

    /**
     * An isRight of 1 becomes 0 if any element failed, e.g. pass signs 0, 1, 0 give 0; any other
     * stored value is kept. The body returns with subtype 2.
     */
    private void finishWithResult() {
        int isRight = 1;
        if (classBody.getIsRight() == 1) {
            for (ClassPassBean pass : passList) {
                if (pass.getPassSign() == 1) {
                    isRight = 0;
                    break;
                }
            }
        } else {
            isRight = classBody.getIsRight();
        }
        classBody.setIsRight(isRight);
        classBody.setSubtype(2);
        mView.finishWithBody(classBody);
        mView.killMyself();
    }

    private boolean isResultVisible(ClassInfoBean.BodyBean body) {
        // True when no class_sid was given, or when class_sid is 1 and the body's classSummary is
        // 1.
        return classSid == -1 || (classSid == 1 && 1 == body.getClassSummary());
    }

    /**
     * Static with a weak reference so delayed messages do not keep the presenter alive; once it is
     * collected, messages are ignored.
     */
    private static class PlaybackHandler extends Handler {

        WeakReference<PronunciationPresenter> ownerRef;

        public PlaybackHandler(PronunciationPresenter owner) {
            super();
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (ownerRef == null || ownerRef.get() == null)
                return;

            PronunciationPresenter owner = ownerRef.get();
            if (msg.what == 0) {
                owner.playCurrentAudio();
            } else if (msg.what == 1) {
                if (msg.arg1 == 0) {
                    owner.submitRecord(true);
                } else {
                    // A fail with tries left does nothing here; the learner records again.
                    if (owner.remainingTries <= 0) {
                        owner.submitRecord(false);
                    }
                }
            }
        }
    }

    /**
     * CourseHelper decides a pass from the total score and the element's score; a fail shows the
     * score, and a scoring error counts as a failed attempt.
     */
    private final IEvaluateCallback evaluateCallback = new IEvaluateCallback() {
        @Override
        public void onResult(EvaluateResult result) {
            if (!CourseHelper.isPassEvaluation(result.total_score, currentElement.getScore())
                    && mView != null) {
                mView.showMessage("未通过分数:" + result.total_score);
            }

            onEvaluated(CourseHelper.isPassEvaluation(result.total_score, currentElement.getScore()));
        }

        @Override
        public void onError(int code, String err) {
            if (mView != null) {
                mView.showMessage("评分失败");
            }
            onEvaluated(false);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing pending messages stops delayed playback or submission from running after
        // destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (submitter != null) {
            submitter.onDestroy();
        }
        if (evaluator != null) {
            evaluator.onDestroy();
        }
    }
}
