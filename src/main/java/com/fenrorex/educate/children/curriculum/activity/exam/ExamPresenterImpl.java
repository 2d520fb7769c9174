/*
 * Runs an entrance test over the four word groups fetched for the user, in list order by tid. Each
 * group shows up to four words as a picture grid and names them one at a time for the user to
 * pick. A correct pick moves on after two seconds. A wrong pick, or the third ten-second timeout
 * in a group, submits the current tid, and finishing the third group submits the fourth. The class
 * settings are then fetched, saved and broadcast, and the screen finishes three seconds later.
 * Timers run through a weakly held handler whose word messages carry a word index in arg1.
 */
package com.fenrorex.educate.children.curriculum.activity.exam;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.bean.ClassExamBean;
import com.fenrorex.educate.children.curriculum.bean.ClassSettingBean;

import educate.dosmono.common.activity.navigation.NavigationPresenter;
import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.dosmono.common.util.NetworkUtil;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.PreferenceUtil;
import educate.dosmono.common.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class ExamPresenterImpl extends NavigationPresenter<ExamContract.ExamView> implements ExamContract.ExamPresenter {
    private final long monoId;
    private final EducationApi requester = new EducationApi();
    private List<ClassExamBean.BodyBean.WordsBean> wordList = new ArrayList<>();
    private List<ClassExamBean.BodyBean> bodyList = new ArrayList<>();
    /**
     * Tid of the group being asked. advanceCurrentTid moves it to the next body, and it is the
     * value sent on submission.
     */
    private String currentTid;
    /**
     * Timeouts left in the current group, reset to 3 by prepareWords; correct picks do not change
     * it.
     */
    private int retries = 3;
    /**
     * Re-read from preferences on every showCurrentWord, so it stays false for the first word even
     * after showGuideIfNeeded stores true.
     */
    private boolean guideShown = false;
    /**
     * Set from onPause until onResume, blocking showCurrentWord so no word or timeout starts in
     * the background.
     */
    private boolean paused = false;
    /**
     * Set when a submission starts and never cleared, so no further words are shown afterwards.
     */
    private boolean submitting = false;

    private ExamHandler handler = new ExamHandler(this);

    public ExamPresenterImpl(Context context, ExamContract.ExamView view) {
        super(context, view);
        monoId = Long.parseLong(UserHelper.getMonoId(mContext));
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            ToastUtil.showResId(mContext, R.string.error_network);

        } else {
            mView.showLoading();
            requester.queryEntranceTest(monoId, new RequestCallback<ClassExamBean>() {
                @Override
                public void onSuccess(ClassExamBean result) throws JSONException {
                    handleExamData(result);
                }

                public void handleExamData(ClassExamBean mData) {
                    if (mView != null) {
                        mView.hideLoading();
                    }
                    // Anything but exactly four bodies is rejected, since advanceCurrentTid reads
                    // the body after index 2.
                    if (mData == null || mData.getBody() == null || mData.getBody().size() != 4) {
                        ToastUtil.showError(mContext, -1);
                        return;
                    }
                    bodyList.clear();
                    bodyList.addAll(mData.getBody());
                    currentTid = bodyList.get(0).getTid();
                    prepareWords();
                }

                @Override
                public void onFailed(int errorCode) {
                    super.onFailed(errorCode);
                    if (mView != null) {
                        mView.hideLoading();
                    }
                }
            });
        }
    }

    public boolean checkAnswer(ClassExamBean.BodyBean.WordsBean item) {
        // The pending timeout is removed first so it cannot fire during the two-second wait or
        // after a wrong pick.
        handler.removeMessages(ExamHandler.MSG_WORD);
        boolean result;
        // Matched by word text against wordList at wordIndex, not by object identity.
        if (!wordList.get(wordIndex).getWord().equals(item.getWord())) {
            result = false;
            submitWords(false);
        } else {
            result = true;
            Message msg = handler.obtainMessage(ExamHandler.MSG_WORD);
            // An arg1 of wordIndex plus one differs from the current index, which the handler
            // reads as an advance rather than a timeout.
            msg.arg1 = wordIndex + 1;
            handler.sendMessageDelayed(msg, 2 * DateUtils.SECOND_IN_MILLIS);
        }
        return result;

    }

    public void playCurrentWord() {
        if (mView != null) {
            mView.playWordAudio(wordList.get(wordIndex));
        }
    }

    /**
     * Takes the first body whose tid matches currentTid and keeps at most its first four words. A
     * matching body with no words returns before anything is shown or scheduled.
     */
    private void prepareWords() {
        retries = 3;
        List<ClassExamBean.BodyBean.WordsBean> wordslist = new ArrayList();
        for (ClassExamBean.BodyBean body : bodyList) {
            if (!body.getTid().equals(currentTid)) {
                continue;

            }
            final List<ClassExamBean.BodyBean.WordsBean> mList = body.getWords();
            if (mList == null || mList.isEmpty()) {
                return;
            }
            if (mList.size() > 4) {
                for (int i = 0; i < 4; i++) {
                    final ClassExamBean.BodyBean.WordsBean item = mList.get(i);
                    wordslist.add(item);
                }
            } else {
                wordslist.addAll(mList);
            }
            break;
        }

        if (!wordslist.isEmpty()) {
            // Order matters on the first run. showCurrentWord reads the guide flag as false, shows
            // the word without audio and starts a timeout; showGuideIfNeeded then stores the flag,
            // cancels that timeout and opens the guide. Dismissing the guide calls onResume, which
            // shows the word again with audio.
            showWordList(wordslist);
            showCurrentWord();
            showGuideIfNeeded();
        }
    }

    private void showWordList(List<ClassExamBean.BodyBean.WordsBean> mList) {
        wordList.clear();
        for (ClassExamBean.BodyBean.WordsBean item : mList) {
            // Each word gets its first letter before the sort, which orders wordList by
            // WordsBean's own comparison.
            item.setLetter(NetworkUtil.firstLetter(item.getWord()));
            wordList.add(item);
        }
        Collections.sort(wordList);
        if (mView != null) {
            // The view gets mList in fetched order while questions follow the sorted wordList, so
            // grid order and asking order can differ.
            mView.showWordList(mList);
        }
        wordIndex = 0;

    }

    private int wordIndex = 0;

    private void showCurrentWord() {
        guideShown = (boolean) PreferenceUtil.getValueInScope(mContext, "user_guide_exam", false, false);
        if (wordList.isEmpty() || paused || submitting) {
            return;
        }
        // An index equal to the size means the whole group has been answered.
        if (wordIndex == wordList.size()) {
            advanceCurrentTid();
            return;
        }
        handler.removeMessages(ExamHandler.MSG_WORD);
        final ClassExamBean.BodyBean.WordsBean item = wordList.get(wordIndex);
        if (mView != null) {
            mView.showWord(item);
            // Null means no audio; the view then only stops the play animation.
            mView.playWordAudio(guideShown ? item : null);

        }
        Message msg = handler.obtainMessage(ExamHandler.MSG_WORD);
        msg.arg1 = wordIndex;
        // Ten-second timeout tagged with the current index. If it fires with the index unchanged,
        // the handler counts it as a retry.
        handler.sendMessageDelayed(msg, 10 * DateUtils.SECOND_IN_MILLIS);

    }

    private void showGuideIfNeeded() {
        if (!guideShown) {
            PreferenceUtil.putValueInScope(mContext, "user_guide_exam", true, false);
            handler.removeMessages(ExamHandler.MSG_WORD);
            if (mView != null) {
                mView.showGuide();
            }

        }
    }


    /**
     * Moves currentTid to the body after the matching one. A match at index 2 counts as complete
     * and submits; otherwise the new group is prepared. Example: with tids A, B, C, D, finishing B
     * moves to C and prepares it, and finishing C moves to D and submits D.
     */
    private void advanceCurrentTid() {
        boolean completed = false;
        for (int i = 0; i < bodyList.size(); i++) {
            ClassExamBean.BodyBean body = bodyList.get(i);
            if (!currentTid.equals(body.getTid())) {
                continue;
            }
            currentTid = bodyList.get(i + 1).getTid();
            if (i == 2) {
                completed = true;
            }
            break;
        }

        if (completed) {
            submitWords(true);
        } else {
            prepareWords();
        }
    }

    private void submitWords(boolean passed) {
        // Offline, only a message is shown, and submitting stays false.
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            if (mView != null) {
                mView.showMessage(R.string.error_network);
            }
            return;
        }
        submitting = true;
        if (mView != null) {
            mView.showLoading(R.string.exam_submit);
        }
        // The request carries currentTid, so the group where the test stopped decides what is
        // sent.
        requester.settingStartClass(monoId, currentTid, new RequestCallback<ClassSettingBean>() {
            @Override
            public void onSuccess(ClassSettingBean result) throws JSONException {
                handleSubmitResult(result);
            }

            public void handleSubmitResult(ClassSettingBean bean) {
                fetchSettingsAndFinish();
            }

            @Override
            public void onFailed(int errorCode) {
                super.onFailed(errorCode);
                if (mView != null) {
                    mView.hideLoading();
                }
            }
        });
    }

    private void fetchSettingsAndFinish() {
        requester.querySettingClass(monoId, new RequestCallback<ClassSettingBean>() {
            @Override
            public void onSuccess(ClassSettingBean result) throws JSONException {
                handleSettings(result);
            }

            public void handleSettings(ClassSettingBean bean) {
                // Settings are saved and announced by local broadcast only when a body came back.
                // The finish message is scheduled either way.
                if (bean != null && bean.getBody() != null) {
                    CourseHelper.saveClassInfo(mContext, bean.getBody().getClassLanguage(),
                            bean.getBody().getClassType(), bean.getBody().getVolume(), bean.getBody().getClasstid());
                    Intent intent = new Intent("com.fenrorex.educate.children.curriculum.CourseInfo");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
                handler.sendEmptyMessageDelayed(ExamHandler.MSG_FINISH, 3000);
            }

            @Override
            public void onFailed(int errorCode) {
                // On failure loading is hidden at once; on success it stays until the finish
                // message hides it.
                if (mView != null) {
                    mView.hideLoading();
                }
                handler.sendEmptyMessageDelayed(ExamHandler.MSG_FINISH, 3000);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Nothing is shown while the guide is up, because the guide's dismissal calls onResume
        // again. Resuming shows the current word again and restarts its ten seconds without using
        // a retry.
        if (mView == null || !mView.isGuideShowing()) {
            showCurrentWord();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Cancels any pending word message, whether a timeout or a move to the next word.
        handler.removeMessages(ExamHandler.MSG_WORD);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (requester != null) {
            requester.onDestroy();
        }
    }

    private static class ExamHandler extends Handler {
        private static final int MSG_WORD = 0;
        private static final int MSG_FINISH = 1;
        WeakReference<ExamPresenterImpl> ref;

        public ExamHandler(ExamPresenterImpl presenter) {
            ref = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (ref == null || ref.get() == null) {
                return;
            }
            final ExamPresenterImpl presenter = ref.get();
            if (msg.what == MSG_WORD) {
                // The same index means the word timed out: one retry is used, reaching zero ends
                // the test, and otherwise the word is shown again. A different index comes from a
                // correct pick and advances.
                if (msg.arg1 == presenter.wordIndex) {
                    presenter.retries--;
                    if (presenter.retries == 0) {
                        presenter.submitWords(false);
                    } else {
                        presenter.showCurrentWord();
                    }
                } else {
                    presenter.wordIndex++;
                    presenter.showCurrentWord();
                }
            } else if (msg.what == MSG_FINISH) {
                // Hides loading, sets the result, then closes the screen.
                if (presenter.mView != null) {
                    presenter.mView.hideLoading();
                    presenter.mView.finishWithResult();
                    presenter.mView.killMyself();
                }
            }
        }

    }
}
