/*
 * Runs a spoken dialogue lesson one element at a time. Each element appends its prompt line to
 * dialogueList and has the view play its audio. When that audio ends, a delayed handler message
 * switches to the read-along stage and appends the expected answer line. A recording given to
 * submitRecording is scored by the evaluator, whose callback marks the newest line passed or
 * failed and schedules a result message. A pass, or a fail with no chances left, records a
 * ClassPassBean and moves on. After the last element the pass list is submitted and class progress
 * is fetched before the view closes.
 */
package com.fenrorex.educate.children.curriculum.activity.dialogue;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.bean.ClassDialogueBean;
import com.fenrorex.library.evaluation.entity.EvaluateBody;
import com.fenrorex.library.evaluation.entity.EvaluateResult;

import educate.dosmono.common.activity.navigation.NavigationPresenter;
import educate.fenrorex.common.api.EducationApi;
import educate.dosmono.common.api.EvaluationModel;
import educate.fenrorex.common.bean.ClassInfoBean;
import educate.fenrorex.common.bean.ClassPassBean;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.listener.IEvaluateCallback;
import educate.dosmono.common.util.FileUtils2;
import educate.fenrorex.common.util.NetworkUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DialoguePresenter extends NavigationPresenter<DialogueContract.View2> implements DialogueContract.Presenter {

    /**
     * Read from the "data_from" extra, 1 when absent, and sent unchanged with the completion
     * submission.
     */
    private int dataFrom;
    /**
     * -1 when the intent has no "class_sid". It decides whether fetched class info is returned and
     * whether default failure handling runs.
     */
    private int classSid;
    private ClassInfoBean.BodyBean classInfo;//课程信息
    private long startTime;//开始计时

    /**
     * Position in elementList. It only grows, and reaching the list size triggers the final
     * submission instead of another element.
     */
    private int elementIndex;
    /**
     * Only onDialogueAudioEnd sets 1 and startElement resets it to 0; replayDialogue works only in
     * 1.
     */
    private int stage;//0对话，1跟说
    /**
     * Reset to 3 by startElement and lowered once per evaluation, evaluator errors included. Three
     * failed attempts take it 2, 1, 0, and only at 0 is the element recorded as failed.
     */
    private int remainingChances = 3;//剩余机会
    private ClassInfoBean.BodyBean.ElementInfoBean currentElement;

    /**
     * Shown lines in order, passed once to showDialogues; each later change is followed by
     * refreshDialogue. Its indexes are the positions used by replayDialogue and onSpeechResult.
     */
    private List<ClassDialogueBean> dialogueList = new ArrayList<>();
    private List<ClassInfoBean.BodyBean.ElementInfoBean> elementList = new ArrayList<>();
    private List<ClassPassBean> passList = new ArrayList<>();
    /**
     * Reused for every recording: language and category are fixed in the constructor, while text,
     * audio path and duration are overwritten per submission. The path is read back in
     * finishEvaluation.
     */
    private EvaluateBody evaluateBody = new EvaluateBody();
    private DialogueHandler handler = new DialogueHandler(this);
    private final long monoId;
    private final int audioLang;
    /**
     * Both outcomes end in finishEvaluation, so every score or error uses up one chance. Only a
     * failing score is shown, with its value, and an evaluator error counts as a fail.
     */
    private final IEvaluateCallback evaluateCallback = new IEvaluateCallback() {
        @Override
        public void onResult(EvaluateResult result) {
            if (!CourseHelper.isPassEvaluation(result.total_score, currentElement.getScore())
                    && mView != null) {
                mView.showMessage("未通过分数:" + result.total_score);
            }
            finishEvaluation(CourseHelper.isPassEvaluation(result.total_score, currentElement.getScore()));
        }

        @Override
        public void onError(int code, String message) {
            if (mView != null) {
                mView.showMessage("评分失败");
            }
            finishEvaluation(false);
        }
    };
    private final EducationApi classRequester = new EducationApi();
    private final EvaluationModel evaluator;

    public DialoguePresenter(Context context, DialogueContract.View2 mView) {
        super(context, mView);
        evaluator = new EvaluationModel(mContext);
        evaluator.setCallback(evaluateCallback);
        // The stored id must parse as a decimal long, or Long.parseLong throws.
        monoId = Long.parseLong(UserHelper.getMonoId(mContext));
        audioLang = CourseHelper.getAudioLangByCourse(context);
        // An audio language of 3 selects English evaluation; every other value selects Chinese.
        evaluateBody.setLanguage(audioLang == 3 ? "language_en" : "language_zh");
        evaluateBody.setCategory("category_sentence");
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        if (intent != null) {
            dataFrom = intent.getIntExtra("data_from", 1);
            classSid = intent.getIntExtra("class_sid", -1);
            classInfo = intent.getParcelableExtra("class_info");

            // The class info extra must be present with at least one element, since startElement
            // reads index 0 straight away.
            elementList.addAll(classInfo.getElementInfo());
            mView.showDialogues(dialogueList);
            startElement();
        }
    }

    private void moveToNextElement() {
        elementIndex++;
        if (elementIndex < elementList.size()) {
            startElement();
        } else {
            submitClassResult();
        }
    }

    /**
     * Restarts the timer, the stage and the chances for each element, so time and attempts are
     * counted per element.
     */
    private void startElement() {
        startTime = System.currentTimeMillis();
        stage = 0;
        currentElement = elementList.get(elementIndex);
        remainingChances = 3;
        playCurrentStage();
    }

    /**
     * Type 0 adds the prompt with its lesson audio. Type 1 adds the expected answer with an empty
     * audio path, which finishEvaluation later replaces with the user's recording.
     */
    private void addDialogueItem(int type) {
        dialogueList.add(new ClassDialogueBean(
                type, -1,
                type == 0 ? currentElement.getDialogue() : currentElement.getDialogueAnswer(),
                currentElement.getSid(),
                currentElement.getSidtype(),
                currentElement.getSubtype(),
                type == 0 ? currentElement.getDialogueAudio() : ""));
        mView.refreshDialogue();
    }

    private void playCurrentStage() {
        if (stage == 0) {
            addDialogueItem(0);//对话一
            if (mView != null){
                mView.onSpeechResult(currentElement.getDialogueAudio(), dialogueList.size() - 1);
            }
        } else if (stage == 1) {
            addDialogueItem(1);//跟说
        }
    }

    /**
     * Reacts only in stage 0, so audio replayed during read-along does not add lines again. The
     * one-second delay separates the prompt from the read-along line.
     */
    public void onDialogueAudioEnd() {
        if (stage == 0) {
            stage = 1;
            handler.sendEmptyMessageDelayed(DialogueHandler.MSG_READ_ALONG, 1000);
        }
    }

    /**
     * Ignored until read-along starts. The position indexes dialogueList, and for an answer line
     * the audio is the latest recording.
     */
    public void replayDialogue(int position) {
        if (stage == 1) {
            ClassDialogueBean item = dialogueList.get(position);
            if (mView != null) {
                mView.onSpeechResult(item.getAudio(), position);
            }
        }
    }

    public void submitRecording(String audioPath, int audioDuration) {
        // Offline, the recording is deleted and no chance is used, so the user can simply record
        // again.
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            FileUtils2.deletePath(audioPath);
            mView.showMessage(R.string.error_network);
        } else {
            mView.showLoading(R.string.text_is_evaluation);
            evaluateBody.setText(currentElement.getDialogueAnswer());
            evaluateBody.setAudioPath(audioPath);
            evaluateBody.setDuration(audioDuration);
            evaluator.evaluate(evaluateBody);
        }
    }

    private void finishEvaluation(boolean result) {
        remainingChances--;
        // The newest line is the read-along line added for this element, since lines are only ever
        // appended.
        ClassDialogueBean item = dialogueList.get(dialogueList.size() - 1);
        if (item != null) {
            // Pass type 0 means passed and 1 failed, the same coding used for ClassPassBean and
            // for the handler's arg1.
            item.setPassType(result ?
                    0 : 1);
            // Prompt lines (type 0) keep their lesson audio. For an answer line the previous
            // recording is deleted unless it is the same file, so only the latest attempt stays on
            // disk.
            if (item.getItemType() != 0 && !TextUtils.isEmpty(item.getAudio())
                    && !item.getAudio().equals(evaluateBody.getAudioPath())) {
                FileUtils2.deletePath(item.getAudio());
            }
            item.setAudio(evaluateBody.getAudioPath());
            dialogueList.set(dialogueList.size() - 1, item);
            mView.refreshDialogue();
        }
        mView.hideLoading();
        mView.showRecordState(result, remainingChances);
        Message msg = handler.obtainMessage(DialogueHandler.MSG_RESULT);
        msg.arg1 = result ? 0 : 1;
        // The two-second delay lets the user see the result before the handler records it or waits
        // for another attempt.
        handler.sendMessageDelayed(msg, 2000);
    }

    private void recordResult(boolean isPass) {
        // The elapsed value is cast to int before the division by 1000, so 12,345 ms is stored as
        // 12 s.
        passList.add(new ClassPassBean(
                currentElement.getSid(),
                currentElement.getSidtype(),
                currentElement.getSubtype(),
                isPass ? 0 : 1,
                "",
                //耗时，毫秒转为秒
                (int) (System.currentTimeMillis() - startTime) / 1000,
                currentElement.getClasstid()));

        moveToNextElement();
    }

    private void submitClassResult() {
        // Offline, the results are not sent and the view just closes.
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            if (mView != null) {
                mView.killMyself();
            }
            return;
        }
        if (mView != null) {
            mView.showLoading();
        }
        classRequester.settingSpecialCompletion(monoId, dataFrom, "", passList, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) throws JSONException {
                handleSubmitted(result);
            }

            public void handleSubmitted(String result) {
                loadClassInfo();
            }

            @Override
            public void onFailed(int errorCode) {
                if (mView != null) {
                    mView.hideLoading();
                    mView.killMyself();
                }
            }
        });
    }

    private void loadClassInfo() {
        classRequester.queryClassLearnProcess(monoId, classInfo.getClasstid(), classSid, new RequestCallback<ClassInfoBean>() {
            @Override
            public void onSuccess(ClassInfoBean result) throws JSONException {
                handleClassInfo(result);
            }

            public void handleClassInfo(ClassInfoBean bean) {
                if (mView != null) {
                    mView.hideLoading();
                    if (bean != null && bean.getBody() != null) {
                        if (canShowBody(bean.getBody())) {
                            mView.returnClassInfo(bean.getBody());
                        }
                    }
                    mView.killMyself();
                }
            }

            @Override
            public void onFailed(int errorCode) {
                // Default failure handling runs only when no class_sid was given; the view closes
                // in both cases.
                if (classSid == -1) {
                    super.onFailed(errorCode);
                }
                if (mView != null) {
                    mView.hideLoading();
                    mView.killMyself();
                }
            }
        });
    }

    /**
     * && binds tighter than ||. The result is true for classSid -1, or for classSid 4 when
     * getClassSummary() is 1; classSid 4 with summary 0, or any other sid, gives false.
     */
    private boolean canShowBody(ClassInfoBean.BodyBean body) {
        return classSid == -1 ||
                classSid == 4 && 1 == body.getClassSummary();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes every user recording still referenced. Prompt lines are skipped because their
        // audio belongs to the lesson.
        for (ClassDialogueBean item : dialogueList) {
            if (item.getItemType() != 0
                    && !TextUtils.isEmpty(item.getAudio())) {
                FileUtils2.deletePath(item.getAudio());
            }
        }
        // Dropping pending messages stops a delayed result or read-along step from running after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        if (classRequester != null) {
            classRequester.onDestroy();
        }
        if (evaluator != null) {
            evaluator.onDestroy();
        }
    }

    /**
     * Holds the presenter weakly, so queued delayed messages do not keep it alive; once it is
     * collected, messages are dropped.
     */
    private static class DialogueHandler extends Handler {
        private static final int MSG_RESULT = 1;
        private static final int MSG_READ_ALONG = 2;
        WeakReference<DialoguePresenter> ref;

        public DialogueHandler(DialoguePresenter presenter) {
            ref = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (ref == null || ref.get() == null) {
                return;
            }
            DialoguePresenter presenter = ref.get();
            if (msg.what == MSG_RESULT) {
                if (msg.arg1 == 0) {
                    //当前环节通过
                    presenter.recordResult(true);
                } else {
                    // A fail with chances left does nothing here, and the user records again for
                    // the same element.
                    if (presenter.remainingChances <= 0) {
                        presenter.recordResult(false);
                    }
                }

            } else if (msg.what == MSG_READ_ALONG) {
                presenter.playCurrentStage();
            }
        }
    }
}
