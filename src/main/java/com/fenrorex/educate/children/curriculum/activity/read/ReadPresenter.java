/*
 * Splits the lesson element's text into sentences and steps through them as the child records each
 * one, grading recordings one at a time through EvaluationModel. Once every sentence has a grade,
 * it averages the grades, shows pass or fail, and after a 2-second handler delay submits the
 * result, refetches the class info and closes the view. The records list acts as a queue whose
 * head is the recording being evaluated; grades collects the results and paths keeps every
 * recording for self playback. The fields sentenceIndex and charOffset advance together, so each
 * highlight starts where the previous one ended.
 */
package com.fenrorex.educate.children.curriculum.activity.read;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.bean.ClassReadBean;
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
import educate.fenrorex.common.util.NetworkUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ReadPresenter extends NavigationPresenter<ReadContract.ReadViewContract> implements
    ReadContract.ReadPresenterContract {
  private int dataFrom;
  private int classSid;

  private ClassInfoBean.BodyBean classInfo;
  private ClassInfoBean.BodyBean.ElementInfoBean elementInfo;

  /**
   * Pieces produced by splitSentences; joined in order, they reproduce the element text except for
   * a trailing blank remainder.
   */
  private List<String> sentences = new ArrayList<>();
  /**
   * Recordings waiting for a grade; index 0 is the one currently with the evaluator, and every add
   * or remove synchronizes on this list.
   */
  private List<ClassReadBean> records = new ArrayList<>();
  /**
   * One entry per graded recording; evaluation finishes when its size reaches the number of
   * sentences.
   */
  private List<ClassReadBean> grades = new ArrayList<>();
  /**
   * Every valid recording path, in recording order, used for self-mode playback; this list is
   * never cleared.
   */
  private List<String> paths = new ArrayList<>();

  /**
   * A single reusable request; evaluateNextRecord overwrites its text, path and duration for each
   * recording.
   */
  private EvaluateBody body = new EvaluateBody();

  private int sentenceIndex; // ready to play text
  /**
   * Start index, within the full element text, of the next sentence to highlight.
   */
  private int charOffset;

  /**
   * Index into paths of the recording now playing; it is -1 while reference audio plays.
   */
  private int audioIndex;

  /**
   * Holds the presenter weakly; onDestroy removes pending messages, so the delayed submission
   * never runs after the presenter is destroyed.
   */
  private ReadHandler handler = new ReadHandler(this);

  private final long monoId;
  private final int audioLanguage;
  private final EducationApi submitter;
  private final EvaluationModel evaluator;

  /**
   * Both outcomes go through onRecordGraded, so the queue always advances; an evaluation error
   * counts as a fixed grade of 3.9.
   */
  private final IEvaluateCallback evaluateCallback = new IEvaluateCallback() {
    @Override
    public void onResult(EvaluateResult result) {
      onRecordGraded(result.total_score);
    }

    @Override
    public void onError(int error, String msg) {
      onRecordGraded(3.9f);
    }
  };
  /**
   * Set at construction; submitEvaluation reports the whole seconds elapsed since then.
   */
  private long startTime;

  public ReadPresenter(Context context, ReadContract.ReadViewContract view) {
    super(context, view);
    submitter = new EducationApi();
    evaluator = new EvaluationModel(mContext);

    evaluator.setCallback(evaluateCallback);
    // parseLong throws NumberFormatException if the stored id is not numeric.
    monoId = Long.parseLong(UserHelper.getMonoId(mContext));
    audioLanguage = CourseHelper.getAudioLangByCourse(context);
    // The English tag is used only when audioLanguage is 3; any other value gets the Chinese tag.
    body.setLanguage(
        audioLanguage == 3 ? "language_en" : "language_zh");
    body.setCategory("category_sentence");

    startTime = System.currentTimeMillis();
  }

  @Override
  public void initData(Intent intent) {
    super.initData(intent);
    if (intent != null) {
      // The defaults are 1 for data_from and -1 for class_sid; shouldShowResult and
      // fetchClassInfo's failure path both test for -1.
      dataFrom = intent.getIntExtra("data_from", 1);
      classSid = intent.getIntExtra("class_sid", -1);
      classInfo = intent.getParcelableExtra("class_info");

      List<ClassInfoBean.BodyBean.ElementInfoBean> elementList;
      // The intent must carry class_info, because it is dereferenced here without a check; only
      // the first element is read.
      elementList = classInfo.getElementInfo();
      if (elementList != null && !elementList.isEmpty()) {
        elementInfo = elementList.get(0);
        splitSentences(elementInfo.getElement());
      }
      // The first sentence is highlighted at once; an empty element leaves nothing highlighted and
      // nothing to record.
      if (!sentences.isEmpty()) {
        highlightCurrentSentence();
      }
    }
  }

  /**
   * advance sentence to play, if there is no sentence, just set loading label
   */
  private void advanceSentence() {
    // After the last sentence the view shows the evaluating label, and grading of queued
    // recordings continues in the background.
    if (++sentenceIndex < sentences.size()) {
      highlightCurrentSentence();
    } else if (mView != null) {
      mView.showLoading(R.string.text_is_evaluation);
    }
  }

  private void highlightCurrentSentence() {
    String sentence = sentences.get(sentenceIndex);
    // For "Hello, Tom." with the sentences "Hello," and " Tom.", the first call highlights [0,6)
    // and sets charOffset to 6, and the second call highlights [6,11).
    int offsetLength = charOffset + sentence.length();

    if (mView != null) {
      mView.highlightSentence(elementInfo.getElement(), charOffset, offsetLength);
    }
    charOffset = offsetLength;
  }

  public void onPlayStateChanged(boolean isSelfMode) {
    if (isSelfMode) {
      if (!paths.isEmpty() && mView != null) {
        mView.updateSelfButton(true);
        audioIndex = 0;
        mView.playAudio(paths.get(0));
      }
    } else {
      // Setting audioIndex to -1 marks reference playback; the view only calls playNextRecording
      // in self mode.
      audioIndex = -1;
      if (mView != null) {
        mView.playAudio(elementInfo.getAudio());
      }
    }
  }

  public boolean hasRecordings() {
    return paths != null && !paths.isEmpty();
  }

  public void playNextRecording() {
    // For example, with 3 paths and audioIndex at 2, the increment gives 3, which is not less than
    // 3, so the index resets to 0 and the idle icon is shown.
    if (!paths.isEmpty() && ++audioIndex < paths.size()) {
      if (mView != null) {
        mView.updateSelfButton(true);
        mView.playAudio(paths.get(audioIndex));
      }
    } else {
      audioIndex = 0;
      if (mView != null) {
        mView.updateSelfButton(false);
      }
    }
  }

  /**
   * split sentence to the list
   * 将句子按照标点符号做切割
   */
  private void splitSentences(String nextSentence) {
    // For "Mr. Li is here. Hi!", the dot at index 2 matches "Mr." and is not a split point. The
    // text then splits at index 14 into "Mr. Li is here." and " Hi!", and the empty remainder is
    // dropped.
    int startIndex = 0;
    for (int i = 0; i < nextSentence.length(); i++) {
      char c = nextSentence.charAt(i);
      // ASCII and full-width punctuation keep surrounding spaces, so sentence lengths add up to
      // offsets in the full text. Text after the last mark becomes the final sentence.
      if (c == '.' || c == ',' || c == '?' || c == '!' || c == ':') {
        boolean isDot = (c == '.');
        boolean isDotWithName = false;

        // The title checks look only backwards from the dot, so a dot that ends any of the listed
        // titles never splits.
        if (isDot && i >= 4) { // special check for period with letter "Miss."
          String eightStr = String.valueOf(nextSentence.charAt(i - 4))
              + String.valueOf(nextSentence.charAt(i - 3))
              + String.valueOf(nextSentence.charAt(i - 2))
              + String.valueOf(nextSentence.charAt(i - 1))
              + String.valueOf(nextSentence.charAt(i));
          isDotWithName = eightStr.equals("Miss.");
        }
        if (isDot && i >= 3) { // Special check for Period with title "Pro., Mrs."
          String tempStr = String.valueOf(nextSentence.charAt(i - 3))
              + String.valueOf(nextSentence.charAt(i - 2))
              + String.valueOf(nextSentence.charAt(i - 1)) + String.valueOf(nextSentence.charAt(i));
          if (tempStr.equals("Mrs.") || tempStr.equals("Pro.")) {
            isDotWithName = true;
          }
        }
        if (isDot && i >= 2) { // Special check for period with title "Mr., Ms., Dr."
          String tempStr = String.valueOf(nextSentence.charAt(i - 2))
              + String.valueOf(nextSentence.charAt(i - 1)) + String.valueOf(nextSentence.charAt(i));
          if (tempStr.equals("Mr.") || tempStr.equals("Ms.") || tempStr.equals("Dr.")) {
            isDotWithName = true;
          }
        }

        if (!isDotWithName) {
          sentences.add(nextSentence.substring(startIndex, i + 1));
          startIndex = i + 1;
        }
      } else if (c == '，' || c == '。' || c == '：' || c == '？' || c == '！') {
        sentences.add(nextSentence.substring(startIndex, i + 1));
        startIndex = i + 1;
      }
    }
    String rest = nextSentence.substring(startIndex);
    if (rest.trim().length() > 0) {
      sentences.add(rest);
    }
  }

  /**
   * For a valid path, the recording is stored and queued, grading starts only if the queue was
   * empty, and the next sentence is highlighted. For an empty path the sentence does not advance,
   * so the child records it again.
   */
  private void saveRecording(String path, int duration) {
    boolean isTaskEmpty;
    boolean validPath = !TextUtils.isEmpty(path);
    if (validPath) {
      paths.add(path);
      synchronized (records) {
        isTaskEmpty = records.isEmpty();
        // The recording is paired with the current sentence, so this must happen before
        // advanceSentence moves sentenceIndex.
        records.add(new ClassReadBean(sentences.get(sentenceIndex), path, duration));
      }
      if (isTaskEmpty) {
        // If the queue already held recordings, onRecordGraded will reach this one, so starting
        // the evaluator again is skipped.
        evaluateNextRecord();
      }
      advanceSentence();
    } else if (mView != null) {
      mView.showMessage(R.string.curriculum_record_failed);
    }
  }

  /**
   * The head is sent without being removed; onRecordGraded removes it once its grade arrives.
   */
  private void evaluateNextRecord() {
    if (!records.isEmpty()) {
      ClassReadBean bean = records.get(0);
      body.setText(bean.getText());
      body.setAudioPath(bean.getLocalPath());
      body.setDuration(bean.getDuration());
      evaluator.evaluate(body);
    }
  }

  public void onRecordFinished(String audioPath, int duration) {
    saveRecording(audioPath, duration);
  }

  private void onRecordGraded(float grade) {
    boolean isContinue;
    synchronized (records) {
      // The size is read before the removal, so a size above 1 means another recording is still
      // waiting.
      isContinue = records.size() > 1;
      ClassReadBean curriculumGradeBean = records.remove(0);
      if (curriculumGradeBean != null) {
        grades.add(new ClassReadBean(curriculumGradeBean.getText(),
            curriculumGradeBean.getLocalPath(), grade, curriculumGradeBean.getDuration()));
      }
    }
    if (isContinue) {
      evaluateNextRecord();
    } else if (grades.size() == sentences.size()) {
      finishEvaluation();
    }
  }

  private void finishEvaluation() {
    if (mView != null) {
      mView.hideLoading();
    }

    // The mean grade is compared with the element's score through CourseHelper.isPassEvaluation;
    // for example, grades of 4.0 and 3.0 give a mean of 3.5.
    float score = 0;
    for (ClassReadBean bean : grades) {
      score += bean.getGrade();
    }
    boolean isTaskComplete = CourseHelper
        .isPassEvaluation(score / grades.size(), elementInfo.getScore());

    if (mView != null) {
      mView.showEvaluation(isTaskComplete);
    }
    // arg1 is 0 for pass and 1 for fail, and the 2000 ms delay lets the result colour and tone
    // show before submission.
    Message msg = handler.obtainMessage(0x02);
    msg.arg1 = isTaskComplete ? 0 : 1;
    handler.sendMessageDelayed(msg, 2000);
  }

  private void submitEvaluation(boolean isPass) {
    // With no network, the screen closes without submitting anything.
    if (!NetworkUtils2.isNetworkAvailable(mContext)) {
      if (mView != null) {
        mView.killMyself();
      }
      return;
    }

    if (mView != null) {
      mView.showLoading();
    }

    List<ClassPassBean> beans = new ArrayList<>();
    // The pass flag is 0 for pass and 1 for fail; the elapsed milliseconds are cast to int before
    // being divided by 1000.
    beans.add(new ClassPassBean(elementInfo.getSid(),
        elementInfo.getSidtype(), elementInfo.getSubtype(), isPass ? 0 : 1, "",
        (int) (System.currentTimeMillis() - startTime) / 1000,
        elementInfo.getClasstid()));

    submitter
        .settingSpecialCompletion(monoId, dataFrom, "", beans, new RequestCallback<String>() {
          @Override
          public void onSuccess(String obj) throws JSONException {
            onSpecialCompletionSaved(obj);
          }

          public void onSpecialCompletionSaved(String s) {
            fetchClassInfo();
          }

          @Override
          public void onFailed(int error) {
            if (mView != null) {
              mView.hideLoading();
              mView.killMyself();
            }
          }
        });
  }

  private void fetchClassInfo() {
    submitter
        .queryClassLearnProcess(monoId, classInfo.getClasstid(), classSid, new RequestCallback<ClassInfoBean>() {
          @Override
          public void onSuccess(ClassInfoBean obj) throws JSONException {
            onClassInfoLoaded(obj);
          }

          public void onClassInfoLoaded(ClassInfoBean bean) {
            if (mView != null) {
              mView.hideLoading();
              // The body goes back to the caller only when shouldShowResult allows it, but the
              // view is closed in every case.
              if (bean != null && bean.getBody() != null && shouldShowResult(bean.getBody())) {
                mView.showClassInfo(bean.getBody());
              }
              mView.killMyself();
            }
          }

          @Override
          public void onFailed(int error) {
            // The superclass failure handling runs only when no class_sid was supplied.
            if (classSid == -1) {
              super.onFailed(error);
            }
            if (mView != null) {
              mView.hideLoading();
              mView.killMyself();
            }
          }
        });

  }

  private boolean shouldShowResult(ClassInfoBean.BodyBean bean) {
    // Returns true when no class_sid was given, or when class_sid is 5 and the body reports a
    // class summary of 1.
    return classSid == -1
        || (classSid == 5 && 1 == bean.getClassSummary());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // A null token removes every pending message, including the delayed submission.
    handler.removeCallbacksAndMessages(null);
    if (submitter != null) {
      submitter.onDestroy();
    }
    if (evaluator != null) {
      evaluator.onDestroy();
    }
  }

  /**
   * The class is static and holds a WeakReference, so a queued delayed message does not keep the
   * presenter alive.
   */
  private static class ReadHandler extends Handler {
    WeakReference<ReadPresenter> activityRef;

    public ReadHandler(ReadPresenter presenter) {
      activityRef = new WeakReference<>(presenter);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (activityRef != null && activityRef.get() != null) {
        ReadPresenter presenter = activityRef.get();
        switch (msg.what) {
          case 0x02: {
            // arg1 equal to 0 means the evaluation passed.
            presenter.submitEvaluation(msg.arg1 == 0);
          }
          default:
            break;
        }
      }
    }
  }
}
