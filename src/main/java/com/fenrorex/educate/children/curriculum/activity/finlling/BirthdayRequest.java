/*
 * Runs a fill-in-the-blank session. initData loads the lesson body from the intent, and
 * showNextElement puts its elements on the view one at a time. A view choice enters through
 * onAnswer and reaches MessageHandler two seconds later. recordAnswer then adds one pass record
 * per element before nextOrFinish advances. After the last element, submitResult and fetchResult
 * pick a path by the data_from mode and then close the view. Element audio plays only once the
 * guide preference is stored, so the first element waits for the guide to close.
 */
package com.fenrorex.educate.children.curriculum.activity.finlling;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import educate.dosmono.common.activity.navigation.NavigationPresenter;
import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.bean.ClassInfoBean;
import educate.fenrorex.common.bean.ClassPassBean;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.PreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BirthdayRequest extends NavigationPresenter<CityContract.CityView> implements
    CityContract.Presenter {

  /**
   * 接口请求来自哪个模式.
   */
  private int dataFrom;
  /**
   * 课程的sid，没有时为-1.
   */
  private int classSid;
  private final long monoId;
  /**
   * Lesson body read from class_info; in mode 5 it is updated in place and returned as the result.
   */
  private ClassInfoBean.BodyBean bodyBean;

  /**
   * 当前的作答数据.
   */
  private ClassInfoBean.BodyBean.ElementInfoBean currentElement;

  /**
   * 该课程要作答的数据.
   */
  private List<ClassInfoBean.BodyBean.ElementInfoBean> elements = new ArrayList<>();
  /**
   * 作答成绩.
   */
  private List<ClassPassBean> passRecords = new ArrayList<>();
  /**
   * 当前作答的下标.
   */
  private int elementIndex;

  private MessageHandler handler;

  /**
   * 是否展示过提示图.
   */
  private boolean guideShown = false;
  /**
   * 作答开始的时间戳.
   */
  private long startTime;
  /**
   * 剩余的机会.
   */
  private int remainingChances = 3;

  private final EducationApi api;

  public BirthdayRequest(Context context, CityContract.CityView view) {
    super(context, view);

    handler = new MessageHandler(this);
    api = new EducationApi();
    // Long.parseLong throws NumberFormatException if the stored id is not numeric, so construction
    // fails then.
    monoId = Long.parseLong(UserHelper.getMonoId(mContext));
  }

  @Override
  public void initData(Intent intent) {
    super.initData(intent);

    // Missing extras give mode 1 and class sid -1, which means no class.
    dataFrom = intent.getIntExtra("data_from", 1);
    classSid = intent.getIntExtra("class_sid", -1);
    bodyBean = intent.getParcelableExtra("class_info");

    // The body must hold at least one element, since showNextElement shows index 0 at once.
    elements.addAll(bodyBean.getElementInfo());

    showNextElement();
  }

  /**
   * 显示下一个题目.
   */
  private void showNextElement() {
    startTime = System.currentTimeMillis();
    // Both the start time and the three chances are reset for each element.
    remainingChances = 3;

    currentElement = elements.get(elementIndex);
    if (mView != null) {
      mView.showElement(currentElement);
    }

    // Must come before showGuideIfNeeded, which checks the guideShown read here. On first use the
    // flag is false, so no audio plays and the guide shows instead.
    loadGuideState();

    showGuideIfNeeded();
  }

  /**
   * 显示引导图.
   */
  private void showGuideIfNeeded() {
    if (!guideShown) {
      // The flag is stored before the guide is shown, so the reload from onGuideDismissed finds it
      // true and plays the audio. Later elements skip the guide.
      PreferenceUtil.putValueInScope(mContext, "user_guide_filling", true, false);

      if (mView != null) {
        mView.showGuide();
      }
    }
  }

  /**
   * 获取引导图是否有展示过，如果展示过才能播音频.
   */
  private void loadGuideState() {
    guideShown = (boolean) PreferenceUtil
        .getValueInScope(mContext, "user_guide_filling", false, false);

    if (mView != null) {
      // An empty url stands for silence; the view's playSound skips empty urls.
      mView.playSound(guideShown ? currentElement.getAudio() : "");
    }
  }

  /**
   * 回放音频.
   */
  public void replay() {
    loadGuideState();
  }

  /**
   * 引导图关闭后，播放音频.
   */
  public void onGuideDismissed() {
    loadGuideState();
  }

  /**
   * 点击后，答题.
   */
  public void onAnswer(boolean pass) {
    Message msg;
    msg = handler.obtainMessage(0);
    // arg1 is 0 for correct and 1 for wrong, the same coding used for the pass sign in
    // recordAnswer.
    msg.arg1 = pass ? 0 : 1;
    // The 2000 ms delay matches the view's 2000 ms yes/no fade, so any move to the next element
    // comes after the feedback.
    handler.sendMessageDelayed(msg, 2000);
  }

  /**
   * 处理作答答案.
   */
  private void recordAnswer(boolean pass) {
    // Pass sign is 0 for correct and 1 for wrong. The int cast applies before the division, so the
    // time is in whole seconds, truncated: 4,750 ms gives 4.
    passRecords.add(new ClassPassBean(
        currentElement.getSid(),
        currentElement.getSidtype(),
        currentElement.getSubtype(),
        pass ? 0 : 1,
        "",
        (int) (System.currentTimeMillis() - startTime) / 1000,
        currentElement.getClasstid()
    ));
    nextOrFinish();
  }

  /**
   * 如果下题则进入，若本次练习完成，则提交作答结果.
   */
  private void nextOrFinish() {
    ++elementIndex;
    // Each element is recorded once, so after the last one elementIndex equals the list size and
    // the session is submitted.
    if (elementIndex < elements.size()) {
      showNextElement();
    } else {
      submitResult();
    }
  }

  /**
   * 提交测试.
   */
  private void submitResult() {
    // 错词复习走完流程，重新刷数据
    if (dataFrom == 5) {
      fetchResult();
    } else {
      // 提交测试.
      if (!NetworkUtils2.isNetworkAvailable(mContext)) {
        // Without a network the view closes and the pass records are never sent.
        if (mView != null) {
          mView.killMyself();
        }
      } else {
        mView.showLoading();

        api.settingSpecialCompletion(monoId, dataFrom, bodyBean.getLearnId(),
            passRecords, new RequestCallback<String>() {
              @Override
              public void onSuccess(String obj) throws JSONException {
                handleSubmitted(obj);
              }

              /**
               * 提交成功.
               */
              public void handleSubmitted(String result) {
                fetchResult();
              }

              @Override
              public void onFailed(int code) {
                if (mView != null) {
                  mView.hideLoading();
                  mView.killMyself();
                }
              }
            });
      }
    }
  }

  /**
   * 刷新数据.
   */
  private void fetchResult() {
    if (!NetworkUtils2.isNetworkAvailable(mContext)) {
      if (mView != null) {
        mView.killMyself();
      }
    } else {
      // Mode 2 closes right after a successful submit, without querying progress or returning a
      // result.
      if (dataFrom == 2) {
        mView.hideLoading();
        mView.killMyself();
      } else {
        if (dataFrom == 5) {
          handleResult();
        } else {
          api.queryClassLearnProcess(monoId, bodyBean.getClasstid(), classSid,
              new RequestCallback<ClassInfoBean>() {
                @Override
                public void onSuccess(ClassInfoBean obj) throws JSONException {
                  handleFetched(obj);
                }

                /**
                 * 刷新数据成功.
                 */
                public void handleFetched(ClassInfoBean info) {
                  if (mView != null) {
                    mView.hideLoading();
                    if (info != null && info.getBody() != null) {
                      // The refreshed body is returned only when isPassed holds; the view closes
                      // either way.
                      if (isPassed(info.getBody())) {
                        mView.showResult(info.getBody());
                      }
                    }
                    mView.killMyself();
                  }
                }

                @Override
                public void onFailed(int code) {
                  if (classSid == -1) {
                    // The base failure handling runs only when no class sid was given.
                    super.onFailed(code);
                  }

                  if (mView != null) {
                    mView.hideLoading();
                    mView.killMyself();
                  }
                }
              });
        }
      }
    }
  }

  /**
   * 错词复习，直接从本地计算结果.
   */
  private void handleResult() {
    // A stored 1 drops to 0 if any record has pass sign 1 (wrong); signs 0 then 1 give 0. sid ends
    // as the sid of the last record examined, either the failing one or the final one.
    int result = bodyBean.getIsRight();
    String sid = "";
    if (result == 1) {
      for (ClassPassBean passBean : passRecords) {
        sid = passBean.getSid();
        if (passBean.getPassSign() == 1) {
          result = 0;
          break;
        }
      }
    }
    // 刷新结果
    bodyBean.setIsRight(result);
    // 刷新是否最后一句
    bodyBean.setIsLast(1);

    // Only a wrong-word item answered fully right is removed on the server before the body is
    // returned; otherwise the view closes with no result set.
    if (bodyBean.getIsWrongWord() == 1 && result == 1) {
      // 移除错词.
      mView.showLoading();
      api.removeWrongWord(monoId, sid, new RequestCallback<String>() {
        @Override
        public void onSuccess(String obj) throws JSONException {
          handleRemoved(obj);
        }

        /**
         * 错词删除成功.
         */
        public void handleRemoved(String result) throws JSONException {
          mView.hideLoading();
          mView.showResult(bodyBean);
          mView.killMyself();
        }

        @Override
        public void onFailed(int code) {
          mView.hideLoading();
          super.onFailed(code);
          mView.killMyself();
        }
      });
    } else {
      mView.killMyself();
    }
  }

  /**
   * 检查是否等级通过.
   */
  private boolean isPassed(ClassInfoBean.BodyBean body) {
    // Without a class sid any refreshed body counts as passed; with one, classSummary must equal
    // 1.
    return classSid == -1 || 1 == body.getClassSummary();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (handler != null) {
      // Clearing queued messages keeps a pending answer from reaching recordAnswer after destroy.
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
    if (api != null) {
      api.onDestroy();
    }
  }

  /**
   * 处理消息.
   */
  private static class MessageHandler extends Handler {
    /**
     * Held weakly so a pending delayed message does not keep the presenter reachable; once it has
     * been collected, messages are ignored.
     */
    WeakReference<BirthdayRequest> presenterRef;

    public MessageHandler(BirthdayRequest presenter) {
      presenterRef = new WeakReference<>(presenter);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      if (presenterRef != null && presenterRef.get() != null) {
        BirthdayRequest presenter = presenterRef.get();

        switch (msg.what) {
          case 0:
            if (msg.arg1 == 0) {
              presenter.recordAnswer(true);
            } else {
              // A wrong choice costs one chance. The third wrong choice records the element as
              // failed and moves on, since showNextElement resets the count to 3.
              --presenter.remainingChances;
              if (presenter.remainingChances <= 0) {
                presenter.recordAnswer(false);
              }
            }
            break;

          default:
            break;
        }
      }
    }
  }

}
