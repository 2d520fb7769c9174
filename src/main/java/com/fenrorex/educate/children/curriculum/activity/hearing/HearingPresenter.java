/*
 * Drives the hearing quiz one element at a time: loadElement shows the pictures and plays the
 * clip, the first end of playback triggers one automatic replay a second later, and answers arrive
 * from the view as delayed Handler messages. A correct answer, or a third wrong one, records a
 * ClassPassBean and moves on; after the last element the records are uploaded unless data_from is
 * 5. handleFinish then, by data source and the last-element flag, returns the class info directly,
 * settles a wrong-word answer, or queries class progress before closing.
 */
package com.fenrorex.educate.children.curriculum.activity.hearing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fenrorex.educate.children.curriculum.R;

import educate.dosmono.common.activity.navigation.NavigationPresenter;
import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.bean.ClassInfoBean;
import educate.fenrorex.common.bean.ClassPassBean;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.util.NetworkUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HearingPresenter extends NavigationPresenter<HearingContract.HearingViewContract>
        implements HearingContract.HearingPresenterContract {

    private int dataFrom;
    private int classSid;
    private long startTime;
    private int audioLang;
    private int state; // 0 until the first playback of the element finishes, then 1
    /**
     * Wrong answers still allowed for the current element; loadElement resets it to 3.
     */
    private int remainingChances = 3;
    private int currentIndex;
    private final long monoId;
    private List<ClassInfoBean.BodyBean.ElementInfoBean> elements = new ArrayList<>();
    private List<ClassPassBean> passRecords = new ArrayList<>();
    private ClassInfoBean.BodyBean bodyInfo;
    private ClassInfoBean.BodyBean.ElementInfoBean currentElement;
    private HearingPresenterHandler handler = new HearingPresenterHandler(this);
    private final EducationApi dataRequester = new EducationApi();

    public HearingPresenter(Context context, HearingContract.HearingViewContract view) {
        super(context, view);
        // The stored user id must parse as a long, or construction throws NumberFormatException.
        monoId = Long.parseLong(UserHelper.getMonoId(mContext));
        audioLang = CourseHelper.getAudioLangByCourse(context);
    }

    @Override
    public void initData(Intent xIntent) {
        super.initData(xIntent);
        if (xIntent != null) {
            // Missing extras default to data source 1 and class sid -1; class_info must be present
            // with element info, since it is dereferenced unguarded.
            dataFrom = xIntent.getIntExtra("data_from", 1);
            classSid = xIntent.getIntExtra("class_sid", -1);
            bodyInfo = xIntent.getParcelableExtra("class_info");
            elements.addAll(bodyInfo.getElementInfo());
            // Sentence lessons (sidtype 3) get the sentence title whatever the language; otherwise
            // audio language 3 picks the English title and any other value the Chinese one.
            mView.setTitle(mContext.getString(bodyInfo.getSidtype() == 3 ? R.string.hearing_sentence_title : audioLang == 3 ? R.string.hearing_en_title : R.string.hearing_zh_title));
            loadElement();
        }
    }

    private void loadElement() {
        startTime = System.currentTimeMillis();
        state = 0;
        remainingChances = 3;
        // Throws if elements is empty, so the class info must carry at least one element.
        currentElement = elements.get(currentIndex);
        if (mView != null) {
            mView.showElements(currentElement);
        }
        playCurrentAudio();
    }

    private void playCurrentAudio() {
        if ((state == 0 || state == 1) && mView != null) {
            mView.playAudio(currentElement.getAudio());
        }
    }

    public void onAudioFinished() {
        // Only the first end of playback per element posts message 0 after 1000 ms; later ends,
        // including that replay's and manual replays', do nothing until loadElement resets state.
        if (state == 0) {
            state = 1;
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    public void replayAudio() {
        playCurrentAudio();
    }

    public void scheduleAnswer(boolean success) {
        // Dropping a pending message 0 keeps the automatic replay from starting once the child has
        // answered. arg1 is 0 for right and 1 for wrong, handled 2000 ms later to match the view's
        // answer animation.
        handler.removeMessages(0);
        final Message msg = handler.obtainMessage(1);
        msg.arg1 = success ? 0 : 1;
        handler.sendMessageDelayed(msg, 2000);
    }

    private void recordResult(boolean success) {
        // Pass sign is 0 on success and 1 on failure; the time since loadElement is truncated to
        // whole seconds, so 5400 ms records 5.
        passRecords.add(new ClassPassBean(currentElement.getSid(), currentElement.getSidtype(),
                currentElement.getSubtype(), (!success ? 1 : 0), "",
                (int) (System.currentTimeMillis() - startTime) / 1000, currentElement.getClasstid()));
        advanceOrFinish();
    }

    private void advanceOrFinish() {
        currentIndex++;
        if (currentIndex < elements.size()) {
            loadElement();
        } else {
            submitResults();
        }
    }

    private void submitResults() {
        // Data source 5 skips uploading and goes straight to handleFinish; any other source
        // uploads the records and, when offline or on failure, closes without setting a result.
        if (dataFrom == 5) {
            handleFinish();
        } else {
            if (!NetworkUtils2.isNetworkConnected(mContext)) {
                mView.killMyself();
            } else {
                mView.showLoading();
                dataRequester.settingSpecialCompletion(monoId, dataFrom,
                        bodyInfo.getLearnId(), passRecords, new RequestCallback<String>() {
                            @Override
                            public void onSuccess(String result) throws JSONException {
                                onResult(result);
                            }

                            @Override
                            public void onFailed(int code) {
                                mView.hideLoading();
                                mView.killMyself();
                            }

                            public void onResult(String body) {
                                handleFinish();
                            }
                        });
            }
        }
    }

    private void handleFinish() {
        if (!NetworkUtils2.isNetworkConnected(mContext)) {
            mView.killMyself();
        } else if (dataFrom == 2) {
            returnResult();
        } else if (dataFrom == 5) {
            finalizeAnswer();
        } else {
            // Outside sources 2 and 5, a body whose last flag is not 1 returns at once; the last
            // one first queries class progress.
            if (bodyInfo.getIsLast() != 1) {
                returnResult();
            } else {
                dataRequester.queryClassLearnProcess(monoId, bodyInfo.getClasstid(), classSid, new RequestCallback<ClassInfoBean>() {
                    @Override
                    public void onSuccess(ClassInfoBean result) throws JSONException {
                        onResult(result);
                    }

                    @Override
                    public void onFailed(int code) {
                        if (classSid == -1) {
                            // Base failure handling runs only when no class sid was passed in; the
                            // screen closes either way.
                            super.onFailed(code);
                        }
                        mView.hideLoading();
                        mView.killMyself();
                    }

                    public void onResult(ClassInfoBean info) {
                        mView.hideLoading();
                        if (info != null && info.getBody() != null && shouldReturnBody(info.getBody())) {
                            mView.finishWithClassInfo(info.getBody());
                        }
                        mView.killMyself();
                    }
                });
            }
        }
    }

    private void returnResult() {
        bodyInfo.setSubtype(6);
        mView.hideLoading();
        mView.finishWithClassInfo(bodyInfo);
        mView.killMyself();
    }

    private void finalizeAnswer() {
        int isRight = bodyInfo.getIsRight();
        String sid = "";
        if (isRight == 1) {
            // any failed element (pass sign 1) marks the whole answer as wrong
            for (ClassPassBean record : passRecords) {
                // sid follows the loop, so it ends as the first failed record's sid or, when every
                // record passed, the last record's; for example pass signs 0, 1, 0 stop at the
                // second record with isRight 0.
                sid = record.getSid();
                if (record.getPassSign() == 1) {
                    isRight = 0;
                    break;
                }
            }
        }
        bodyInfo.setIsRight(isRight);

        // Only a right answer on a last, wrong-word body removes that word on the server before
        // returning; every other case returns at once.
        if (bodyInfo.getIsLast() == 1 && bodyInfo.getIsWrongWord() == 1 && isRight == 1) {
            mView.showLoading();
            dataRequester.removeWrongWord(monoId, sid, new RequestCallback<String>() {
                @Override
                public void onSuccess(String result) throws JSONException {
                    onResult(result);
                }

                @Override
                public void onFailed(int code) {
                    mView.hideLoading();
                    super.onFailed(code);
                    mView.killMyself();
                }

                public void onResult(String body) throws JSONException {
                    returnResult();
                }
            });
        } else {
            returnResult();
        }
    }

    private boolean shouldReturnBody(ClassInfoBean.BodyBean body) {
        // The progress body is returned when no class sid was given or its class summary flag is
        // 1; otherwise the screen closes without a result.
        return classSid == -1 || 1 == body.getClassSummary();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (dataRequester != null) {
            dataRequester.onDestroy();
        }
    }

    /**
     * Holds the presenter weakly so queued messages don't keep it alive, and drops messages
     * arriving after it is collected; the no-argument Handler binds to the looper of the thread
     * constructing the presenter.
     */
    private static class HearingPresenterHandler extends Handler {

        WeakReference<HearingPresenter> presenterRef;

        public HearingPresenterHandler(HearingPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (presenterRef != null && presenterRef.get() != null) {
                HearingPresenter presenter = presenterRef.get();
                if (msg.what == 0) {
                    presenter.playCurrentAudio();
                } else if (msg.what == 1) {
                    if (msg.arg1 == 0) {
                        presenter.recordResult(true);
                    } else {
                        // Chances go 3, 2, 1, 0, so only the third wrong tap records a failure and
                        // advances; earlier wrong taps leave the element on screen.
                        presenter.remainingChances--;
                        if (presenter.remainingChances <= 0) {
                            presenter.recordResult(false);
                        }
                    }
                }
            }
        }
    }
}
