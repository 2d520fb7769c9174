/*
 * Runs the identify exercise over the element list from the launch intent. Each element plays its
 * audio twice with the text shown, then shows two pictures and plays it a third time, and the
 * child's pick is recorded. Audio stages advance when the view reports a finished clip through
 * nextAudio. The delayed replays, the screen switch and the delayed answer handling are posted
 * through MyHandler. After the last element, results are uploaded unless data_from is 5. Depending
 * on the launch source and the returned progress, the body bean is handed back with setOk before
 * the view closes itself.
 */
package com.fenrorex.educate.children.curriculum.activity.identify;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fenrorex.educate.children.curriculum.R;

import educate.dosmono.common.activity.navigation.NavigationPresenter;
import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.bean.ClassInfoBean;
import educate.fenrorex.common.bean.ClassInfoBean.BodyBean.ElementInfoBean;
import educate.fenrorex.common.bean.ClassPassBean;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.util.NetworkUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class IdentifyPresenter extends NavigationPresenter<IdentifyContract.View> implements IdentifyContract.Presenter {

    /**
     * Message codes for MyHandler: replay the audio, switch to the choice screen, and handle a
     * delayed answer.
     */
    private static final int WHAT_PLAY = 0;
    private static final int WHAT_SHOW = WHAT_PLAY + 1;
    private static final int WHAT_RESULT = WHAT_SHOW + 1;

    /**
     * Audio stages of one element: A is the first play, B the second, C the play that comes with
     * the choice screen, and D means that play has finished.
     */
    private static final int IDENTIFY_A = 0;
    private static final int IDENTIFY_B = IDENTIFY_A + 1;
    private static final int IDENTIFY_C = IDENTIFY_B + 1;
    private static final int IDENTIFY_D = IDENTIFY_C + 1;

    //延迟间隔
    private static final int RATE = 1000;
    //Yes or No， 两秒
    private static final int RATE_YES_NO = RATE * 2;

    /**
     * Current audio stage, from IDENTIFY_A to IDENTIFY_D.
     */
    private int mAudioIndex;
    /**
     * Index into data of the element being shown.
     */
    private int mCurrentIndex;
    private ElementInfoBean mCurrentBean;
    /**
     * Launch source from "data_from", default 1. The finishing path treats 2, 5 and other values
     * differently.
     */
    private int from;
    private ClassInfoBean.BodyBean bodyBean;
    //课程id
    private int mSidType;
    /**
     * Wrong picks still allowed on the current element. startIdentify resets it to 3, and only the
     * third wrong pick records a failure.
     */
    private int mErrorChance = 3;
    /**
     * Start time of the current element, used for the seconds stored in each result.
     */
    private long mLearningTime;

    private List<ElementInfoBean> data = new ArrayList<>();
    /**
     * One ClassPassBean per finished element. completeIdentify uploads the list and openWordNext
     * scans it.
     */
    private List<ClassPassBean> resultList = new ArrayList<>();

    /**
     * Holds the presenter only through a WeakReference, so pending delayed messages do not keep it
     * reachable.
     */
    private MyHandler mHandler = new MyHandler(this);

    private final long monoId;
    private final EducationApi mHttpModel;

    public IdentifyPresenter(Context context, IdentifyContract.View view) {
        super(context, view);
        mHttpModel = new EducationApi();
        monoId = Long.parseLong(UserHelper.getMonoId(mContext));
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);

        if (intent != null) {
            int languageId = CourseHelper.getLanguageId(mContext);
            from = intent.getIntExtra("data_from", 1);
            // -1 when absent. Later code treats -1 as "skip the class summary check".
            mSidType = intent.getIntExtra("class_sid", -1);
            bodyBean = intent.getParcelableExtra("class_info");
            // startIdentify reads data.get(mCurrentIndex), so the element list needs at least one
            // entry.
            data.addAll(bodyBean.getElementInfo());

            mView.setTitle(mContext.getString(bodyBean.getSidtype() == 3 ? R.string.identify_sentence_title
                    : languageId == 3 ? R.string.identify_en_title : R.string.identify_zh_title));
            // showSentence runs before startIdentify, so the view's text size and play width are
            // set before showData uses them.
            mView.showSentence(bodyBean.getSidtype() == 3);
            startIdentify();
        }
    }

    //开始当前元素：显示内容并播放音频
    private void startIdentify() {
        mLearningTime = System.currentTimeMillis();
        // Each element restarts at stage A with three chances and a fresh timer.
        mAudioIndex = IDENTIFY_A;
        mErrorChance = 3;
        mCurrentBean = data.get(mCurrentIndex);

        if (mView != null) {
            mView.showData(mCurrentBean);
        }
        playAudioByState();
    }

    private void playAudioByState() {
        // Plays the element's audio while the stage is within A to D. Stage D still allows replays
        // from clickAudio.
        if ((mAudioIndex == IDENTIFY_A || mAudioIndex == IDENTIFY_B || mAudioIndex == IDENTIFY_C || mAudioIndex == IDENTIFY_D)
                && mView != null) {
            mView.playAudio(mCurrentBean.getAudio());
        }
    }

    private void showChoose() {
        if (mView != null) {
            mView.showChoice(mCurrentBean);
        }
    }

    @Override
    public void nextAudio() {
        // Trace: stage A finishes, becomes B, and the audio replays after 1000 ms. B finishes,
        // becomes C, and the choice screen appears with a third play after 1000 ms. C finishes and
        // becomes D with nothing scheduled, so later completions change nothing.
        if (mAudioIndex == IDENTIFY_A) {
            mAudioIndex = IDENTIFY_B;
            mHandler.sendEmptyMessageDelayed(WHAT_PLAY, RATE);
        } else if (mAudioIndex == IDENTIFY_B) {
            mAudioIndex = IDENTIFY_C;
            mHandler.sendEmptyMessageDelayed(WHAT_SHOW, RATE);
        } else if (mAudioIndex == IDENTIFY_C) {
            mAudioIndex = IDENTIFY_D;
        }
    }

    @Override
    public void clickAudio() {
        playAudioByState();
    }

    @Override
    public void chooseItem(boolean isRight) {
        Message message = mHandler.obtainMessage(WHAT_RESULT);
        // arg1 carries the answer, 0 for right and 1 for wrong. It is handled 2000 ms later, after
        // the view's mark has faded.
        message.arg1 = isRight ? 0 : 1;
        mHandler.sendMessageDelayed(message, RATE_YES_NO);
    }

    private void saveChoiceResult(boolean isRight) {
        // The pass sign is 0 for right and 1 for wrong. The int cast applies to the millisecond
        // difference before dividing, so 12345 ms is stored as 12 seconds.
        resultList.add(new ClassPassBean(mCurrentBean.getSid(), mCurrentBean.getSidtype(), mCurrentBean.getSubtype(),
                isRight ? 0 : 1, "", (int) (System.currentTimeMillis() - mLearningTime) / 1000, mCurrentBean.getClasstid()));

        nextIdentify();
    }

    private void nextIdentify() {
        // Moves to the next element, or finishes once the index reaches data.size().
        mCurrentIndex++;
        if (mCurrentIndex < data.size()) {
            startIdentify();
        } else {
            completeIdentify();
        }
    }

    private void completeIdentify() {
        // Source 5 skips the upload. Other sources need a connection, and without one the screen
        // just closes.
        if (from == 5) {
            loadNextData();
        } else {
            if (!NetworkUtils2.isConnected(mContext)) {
                mView.killMyself();
            } else {
                mView.showLoading();
                // Sends every collected result. Only success continues to loadNextData; failure
                // closes the screen.
                mHttpModel.settingSpecialCompletion(monoId, from, bodyBean.getLearnId(), resultList,
                        new RequestCallback<String>() {
                            @Override
                            public void onSuccess(String o) {
                                loadNextData();
                            }

                            @Override
                            public void onFailed(int httpCode) {
                                mView.hideLoading();
                                mView.killMyself();
                            }
                        });
            }
        }
    }

    private void loadNextData() {
        if (from == 2) {
            openNext();
        } else if (from == 5) {
            openWordNext();
        } else {
            // For sources other than 2 and 5, only the last part of a class queries the learning
            // progress before returning.
            if (bodyBean.getIsLast() != 1) {
                openNext();
            } else {
                if (!NetworkUtils2.isConnected(mContext)) {
                    mView.killMyself();
                } else {
                    mHttpModel.queryClassLearnProcess(monoId, bodyBean.getClasstid(), mSidType,
                            new RequestCallback<ClassInfoBean>() {
                                @Override
                                public void onSuccess(ClassInfoBean responseBean) {
                                    mView.hideLoading();
                                    if (responseBean != null && responseBean.getBody() != null) {
                                        // The returned body is passed back only when mSidType is
                                        // -1 or its class summary flag is 1. The screen closes
                                        // either way.
                                        if (openNext(responseBean.getBody())) {
                                            mView.setOk(responseBean.getBody());
                                        }
                                    }
                                    mView.killMyself();
                                }

                                @Override
                                public void onFailed(int httpCode) {
                                    // The inherited failure handling runs only when no class sid
                                    // was given.
                                    if (mSidType == -1) {
                                        super.onFailed(httpCode);
                                    }
                                    mView.hideLoading();
                                    mView.killMyself();
                                }
                            });
                }
            }
        }
    }

    private void openWordNext() {
        // sidPass starts as the body's isRight flag. If that flag is 1, the scan updates lastId to
        // each result's sid and stops at the first failing one, setting sidPass to 0. For example,
        // results that pass, fail, pass end with lastId at the second sid and sidPass 0. If every
        // result passes, sidPass stays 1 and lastId is the final sid.
        int sidPass = bodyBean.getIsRight();

        boolean isRight = sidPass == 1;
        String lastId = "";
        if (isRight) {
            for (ClassPassBean bean : resultList) {
                lastId = bean.getSid();
                if (bean.getPassSign() == 1) {
                    sidPass = 0;
                    break;
                }
            }
        }

        bodyBean.setIsRight(sidPass);
        // The word leaves the wrong-word list only when this is the last part, the body is a wrong
        // word, and every result passed. Closing waits for that request.
        if (bodyBean.getIsLast() == 1 && bodyBean.getIsWrongWord() == 1 && sidPass == 1) {
            mView.showLoading();
            mHttpModel.removeWrongWord(monoId, lastId, new RequestCallback<String>() {
                @Override
                public void onSuccess(String o) throws JSONException {
                    openNext();
                }

                @Override
                public void onFailed(int httpCode) {
                    mView.hideLoading();
                    super.onFailed(httpCode);
                    mView.killMyself();
                }
            });
        } else {
            openNext();
        }
    }

    private void openNext() {
        mView.hideLoading();
        // The body is marked with subtype 3 before it is handed back and the screen closes.
        bodyBean.setSubtype(3);
        mView.setOk(bodyBean);
        mView.killMyself();
    }

    private boolean openNext(ClassInfoBean.BodyBean classData) {
        // True when no class sid was given or the returned class summary flag is 1.
        return (mSidType == -1 || 1 == classData.getClassSummary());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops pending replay, switch and answer messages so none runs after destroy. The
            // field is then set to null.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mHttpModel != null) {
            mHttpModel.onDestroy();
        }
    }

    private static class MyHandler extends Handler {
        WeakReference<IdentifyPresenter> weakReference;

        public MyHandler(IdentifyPresenter presenter) {
            this.weakReference = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference != null && weakReference.get() != null) {
                IdentifyPresenter presenter = weakReference.get();
                if (msg.what == WHAT_PLAY) {
                    presenter.playAudioByState();
                } else if (msg.what == WHAT_SHOW) {
                    presenter.showChoose();
                    presenter.playAudioByState();
                } else if (msg.what == WHAT_RESULT) {
                    if (msg.arg1 == 0) {
                        presenter.saveChoiceResult(true);
                    } else {
                        // A wrong pick costs one chance. Until the chances reach 0 nothing is
                        // recorded and the child may pick again. For example, three wrong picks
                        // take the count 3, 2, 1, 0, and the third records the failure.
                        presenter.mErrorChance--;
                        if (presenter.mErrorChance <= 0) {
                            presenter.saveChoiceResult(false);
                        }
                    }
                }
            }
        }
    }
}
