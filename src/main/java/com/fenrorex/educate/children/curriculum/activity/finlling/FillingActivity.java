/*
 * Shows one fill-in-the-blank element: a sentence with its blank drawn as underlined spaces, a
 * picture, and two answer buttons whose correct side is picked by the clock. When there is a
 * blank, a choice animates the picked word into it and colours the word and its button green or
 * red. Each choice also fades a yes or no icon, calls playWarningTone and passes the outcome to
 * the presenter, which decides when the next element appears. Base-class playback callbacks start
 * and stop the play button's frame animation, and showResult hands the body back to the caller as
 * the activity result.
 */
package com.fenrorex.educate.children.curriculum.activity.finlling;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.activity.CurriculumMVPActivity;
import com.fenrorex.educate.children.curriculum.weight.GuideExamDialog;

import educate.fenrorex.common.bean.ClassInfoBean;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.util.DateUtil;
import educate.fenrorex.common.util.NetworkUtils2;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 填词游戏.
 */
public class FillingActivity extends CurriculumMVPActivity<BirthdayRequest> implements
    CityContract.CityView {

  private TextView sentenceText;
  private ImageView playButton;
  private ImageView picView;
  private ImageView yesIcon;
  private ImageView noIcon;
  private TextView animText;

  private RelativeLayout leftLayout;
  private TextView leftText;
  private RelativeLayout rightLayout;
  private TextView rightText;

  /**
   * 播放动画.
   */
  private AnimationDrawable playAnimation;

  /**
   * 0 when the correct answer sits on the left button and 1 when it sits on the right.
   */
  private int answerIndex;
  /**
   * Text currently filling the blank. After showElement it is spaces as long as the correct
   * answer; after a choice it is that answer. The end of the animation searches for it and
   * replaces it.
   */
  private String blankText = " ";
  /**
   * Start of the blank in the sentence, or -1 when the element has no usable blank; in that case
   * clicks skip the flying animation and the colouring.
   */
  private int blankIndex = -1;

  @Override
  public int initContextView(Bundle savedInstanceState) {
    return R.layout.curriculum_activity_filling;
  }

  @Override
  public int initTitleRes() {
    return R.string.filling_word_title;
  }

  @Override
  public void setupActivityComponent() {
    mPresenter = new BirthdayRequest(this, this);

    leftLayout = findViewById(R.id.filling_rl_left);
    leftText = findViewById(R.id.filling_tv_left);
    rightLayout = findViewById(R.id.filling_rl_right);
    rightText = findViewById(R.id.filling_tv_right);
    sentenceText = findViewById(R.id.filling_tv_text);
    playButton = findViewById(R.id.filling_iv_play);
    picView = findViewById(R.id.filling_iv_pic);
    yesIcon = findViewById(R.id.filling_iv_yes);
    noIcon = findViewById(R.id.filling_iv_no);

    animText = findViewById(R.id.filling_tv_anim);

    // The play button's background must be an AnimationDrawable, or this cast throws
    // ClassCastException.
    playAnimation = (AnimationDrawable) playButton.getBackground();

    playButton.setOnClickListener(this);
    leftLayout.setOnClickListener(this);
    rightLayout.setOnClickListener(this);
  }

  @Override
  public void initData(Bundle savedInstanceState) {
  }

  @Override
  public void onPrepared() {
    super.onPrepared();

    // The play-button frames run from prepare until completion or error.
    setPlayingAnim(true);
  }

  @Override
  public void onCompletion() {
    super.onCompletion();

    setPlayingAnim(false);
  }

  @Override
  public void onError(String error) {
    super.onError(error);

    setPlayingAnim(false);
  }

  /**
   * 是否播放动画.
   */
  private void setPlayingAnim(boolean anim) {
    if (anim) {
      playAnimation.start();
    } else {
      if (playAnimation.isRunning()) {
        playAnimation.stop();
        // After stopping, frame 0 is selected so the button rests on its first frame; a stop
        // request while not running changes nothing.
        playAnimation.selectDrawable(0);
      }
    }
  }

  @Override
  public void showElement(ClassInfoBean.BodyBean.ElementInfoBean elementInfo) {
    // Reset first, so an element without two usable answers leaves blankIndex at -1.
    blankIndex = -1;

    // 填充数据.
    leftLayout.setBackgroundResource(R.drawable.curriculum_layer_round_bg);
    rightLayout.setBackgroundResource(R.drawable.curriculum_layer_round_bg);
    String sentence = elementInfo.getElement();
    sentenceText.setText(sentence);
    ImageLoaderUtil.displayImage(this, elementInfo.getPicture(), picView);

    // 随机正确的答案，左右各是正确一半.
    answerIndex = (int) (System.currentTimeMillis() % 2);
    String answer0 = null;
    String answer1 = null;
    List<ClassInfoBean.BodyBean.ElementInfoBean.BlanksAnswerBean> blanksAnswerBeans =
        elementInfo.getElementBlanksAnswer();
    // Exactly two answers are needed. The one with state 0 is the correct one, since pass is
    // judged by answerIndex; the one with state 1 is the other choice. answerIndex is the clock in
    // milliseconds modulo 2 and puts the correct one left when 0 and right when 1.
    if (blanksAnswerBeans != null && blanksAnswerBeans.size() == 2) {
      for (ClassInfoBean.BodyBean.ElementInfoBean.BlanksAnswerBean blanksAnswerBean : blanksAnswerBeans) {
        if (blanksAnswerBean.getState() == 0) {
          answer0 = blanksAnswerBean.getElement();
        } else if (blanksAnswerBean.getState() == 1) {
          answer1 = blanksAnswerBean.getElement();
        }
      }

      String blank = elementInfo.getElementBlanks();
      if (answer0 != null && answer1 != null && !TextUtils.isEmpty(blank)) {
        leftText.setText(answerIndex == 0 ? answer0 : answer1);
        rightText.setText(answerIndex != 0 ? answer0 : answer1);

        // The position comes from the first underscore in getElementBlanks but is applied to the
        // displayed sentence, so both strings must line up.
        blankIndex = blank.indexOf("_");

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < answer0.length(); i++) {
          builder.append(" ");
        }
        blankText = builder.toString();

        if (blankIndex != -1) {
          builder.delete(0, builder.length());

          String preStr = sentence.substring(0, blankIndex);
          String postStr = sentence.substring(blankIndex, sentence.length());
          postStr = postStr.substring(blankText.length(), postStr.length());
          builder.append(preStr).append(blankText).append(postStr);

          SpannableString spanText = new SpannableString(builder.toString());
          spanText.setSpan(new UnderlineSpan(), blankIndex, blankIndex + blankText.length(),
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          sentenceText.setText(spanText);
        }
      }
    }
  }

  @Override
  public void playSound(String url) {
    // The presenter sends an empty url while the guide has not been seen, so nothing plays then.
    if (!TextUtils.isEmpty(url)) {
      playUtils.play(url);
    }
  }

  @Override
  public void showResult(ClassInfoBean.BodyBean bodyBean) {
    Intent data = new Intent();
    // Uses the same class_info key the presenter reads from its launch intent. The activity is not
    // finished here; the presenter closes it afterwards.
    data.putExtra("class_info", bodyBean);
    setResult(RESULT_OK, data);
  }

  /**
   * 显示引导图.
   */
  @Override
  public void showGuide() {
    GuideExamDialog dialog = GuideExamDialog.show(getSupportFragmentManager(),
        R.string.filling_guide);
    // Dismissal makes the presenter re-read the stored guide flag, which is now set, so the
    // element's audio plays.
    dialog.setOnDismissListener(new GuideExamDialog.DismissListener() {
      @Override
      public void onDismiss() {
        if (mPresenter != null) {
          mPresenter.onGuideDismissed();
        }
      }
    });
  }

  /**
   * 点击事件.
   */
  @Override
  public void onClick(View v) {
    super.onClick(v);

    // With no network every click, replay included, only shows an error.
    if (!NetworkUtils2.isNetworkAvailable(mContext)) {
      showMessage(R.string.error_network);
    } else {
      if (v.getId() == R.id.filling_iv_play) {
        // 播放音频,播放回调中添加动画.
        mPresenter.replay();
      } else if (v.getId() == R.id.filling_rl_left) {
        // 选择左边，显示结果.
        if (!DateUtil.isWithinInterval(2100L)) {
          // The 2100 ms interval checked here is a little longer than the 2000 ms feedback fade
          // and the presenter's 2000 ms answer delay.
          boolean pass = answerIndex == 0;
          showAnswerAnimation(0, pass);

          // 显示对错提示动画.
          playFeedback(pass);

          // 回答正确或警告检测.
          mPresenter.onAnswer(pass);
        }
      } else if (v.getId() == R.id.filling_rl_right) {
        // 选择右边，显示结果.
        if (!DateUtil.isWithinInterval(2100L)) {
          boolean pass = answerIndex == 1;
          showAnswerAnimation(1, pass);

          // 显示对错提示动画.
          playFeedback(pass);

          // 回答正确或警告检测.
          mPresenter.onAnswer(pass);
        }
      }
    }
  }

  /**
   * 显示飞舞动画.
   *
   * @param index 0 表示左边， 1 表示右边.
   * @param pass 是否正确.
   */
  private void showAnswerAnimation(final int index, final boolean pass) {
    // With no blank there is nowhere to fly to, so the sentence and both button backgrounds stay
    // unchanged.
    if (blankIndex == -1) {
      return;
    }
    String answer;
    if (index == 0) {
      answer = leftText.getText().toString();
    } else {
      answer = rightText.getText().toString();
    }
    animText.setText(answer);

    final int[] startLoc = new int[2];
    if (index == 0) {
      leftText.getLocationInWindow(startLoc);
    } else {
      rightText.getLocationInWindow(startLoc);
    }

    int[] endLoc = new int[2];
    sentenceText.getLocationInWindow(endLoc);
    // The blank's x is estimated as its share of the text length times the view width, as if all
    // characters were equally wide. Index 7 of 14 characters in a 700 px view adds 350 px.
    endLoc[0] += (float) blankIndex
        / (float) (sentenceText.getText().toString()).length() * sentenceText
        .getWidth();

    int[] animLoc = new int[2];
    // TranslateAnimation deltas are offsets from where animText is laid out, so every point is
    // taken relative to its own window position.
    animText.getLocationInWindow(animLoc);

    // 创建平移动画.
    TranslateAnimation translateAnimation = new TranslateAnimation(
        startLoc[0] - animLoc[0],
        endLoc[0] - animLoc[0],
        startLoc[1] - animLoc[1],
        endLoc[1] - animLoc[1]
    );
    translateAnimation.setDuration(500);
    translateAnimation.setInterpolator(new LinearInterpolator());
    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        animText.setText("");

        int color;
        if (pass) {
          color = Color.GREEN;
        } else {
          color = Color.RED;
        }

        String text = sentenceText.getText().toString();
        String preStr = text.substring(0, blankIndex);
        String postStr = text.substring(blankIndex, text.length());
        // Only text from blankIndex on is searched, and both the pattern and the replacement are
        // quoted, so answers are matched and inserted literally. The first match of blankText is
        // the blank.
        text = preStr + postStr.replaceFirst(Pattern.quote(blankText),
            Matcher.quoteReplacement(answer));
        SpannableString spanText = new SpannableString(text);

        // Keeping the chosen word lets a second choice on the same element replace it instead of
        // searching for spaces.
        blankText = answer;

        spanText.setSpan(new ForegroundColorSpan(color), blankIndex,
            blankIndex + answer.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new UnderlineSpan(), blankIndex, blankIndex + answer.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sentenceText.setText(spanText);

        // Only the chosen side is coloured; the other side returns to the neutral background.
        if (index == 0) {
          leftLayout.setBackgroundResource(pass ? R.drawable.curriculum_layer_round_green
              : R.drawable.curriculum_layer_round_red);
          rightLayout.setBackgroundResource(R.drawable.curriculum_layer_round_bg);
        } else {
          leftLayout.setBackgroundResource(R.drawable.curriculum_layer_round_bg);
          rightLayout.setBackgroundResource(pass ? R.drawable.curriculum_layer_round_green
              : R.drawable.curriculum_layer_round_red);
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    animText.startAnimation(translateAnimation);
  }

  /**
   * 显示按钮提示动画.
   *
   * @param pass 是否通过.
   */
  private void playFeedback(boolean pass) {
    // Stops the play-button frames, then fades the yes or no icon in and out over 2000 ms.
    setPlayingAnim(false);
    ObjectAnimator objectAnimator = ObjectAnimator
        .ofFloat(pass ? yesIcon : noIcon, "alpha", 0, 1, 0);
    objectAnimator.setDuration(2000L);
    objectAnimator.setInterpolator(new DecelerateInterpolator());
    objectAnimator.start();

    playWarningTone(pass);
  }
}
