/*
 * Shows a reading passage with one sentence highlighted at a time, lets the child record each
 * sentence, and plays back either the reference audio or the child's own recordings. Clicks on the
 * play and self buttons go to ReadPresenter through onPlayStateChanged. The presenter drives the
 * screen back through the view contract methods highlightSentence, playAudio, updateSelfButton,
 * showEvaluation and showClassInfo. The selfMode flag records which kind of playback is running,
 * and the player callbacks onPrepared, onCompletion and onError use it to choose between the
 * play-button animation and chaining to the next recording.
 */
package com.fenrorex.educate.children.curriculum.activity.read;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.activity.CurriculumMVPActivity;

import educate.fenrorex.common.bean.ClassInfoBean;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.widget.audiorecord.RecordAudioButton;

/**
 * 朗读 (学 - Read)
 */
public class ReadActivity extends CurriculumMVPActivity<ReadPresenter>
    implements ReadContract.ReadViewContract {
  private RelativeLayout recordLayout;
  private ImageView recordIcon, cancelIcon;
  private TextView recordLabel;
  private TextView contentView;
  private ImageView playButton, selfButton;
  private RecordAudioButton recordButton;

  private AnimationDrawable playAnimation;

  /**
   * True while the self button is playing the child's recordings and false for reference audio;
   * toggleAnimation does nothing while it is true, so the play-button animation only runs for
   * reference audio.
   */
  private boolean selfMode = false;

  @Override
  public int initContextView(Bundle savedInstanceState) {
    return R.layout.curriculum_activity_read;
  }

  @Override
  public int initTitleRes() {
    return R.string.read_title;
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public void setupActivityComponent() {
    // The presenter is created before any listener is attached, so click and record callbacks
    // always find mPresenter set.
    mPresenter = new ReadPresenter(this, this);

    recordLayout = findViewById(R.id.nav_rl_record);
    recordIcon = findViewById(R.id.nav_iv_record);
    cancelIcon = findViewById(R.id.nav_iv_cancel);
    recordLabel = findViewById(R.id.nav_tv_record);

    contentView = findViewById(R.id.read_tv_content);
    playButton = findViewById(R.id.read_iv_play);
    selfButton = findViewById(R.id.read_iv_self);
    recordButton = findViewById(R.id.read_btn_record);

    // The play button's background must be an AnimationDrawable for this cast; toggleAnimation
    // later starts it and rewinds it to frame 0.
    playAnimation = (AnimationDrawable) playButton.getBackground();

    playButton.setOnClickListener(this);
    selfButton.setOnClickListener(this);

    recordButton.setMaxRecordTime(20);
    recordButton.setRemainedTime(10);
    recordButton.setMinRecordTime(1000);
    // A finished clip is handed to the presenter, which stores it, queues it for grading and moves
    // the highlight to the next sentence; a record error only shows the network message and logs
    // the code.
    recordButton.setOnRecordListener(0, new RecordAudioButton.OnRecordListener() {
      @Override
      public void onError(int errorCode) {
        showMessage(R.string.error_network);
        LogUtils.e("RecordAudioModel  onRecognizerError：" + errorCode);
      }

      @Override
      public void onRecorded(String audioPath, int duration) {
        mPresenter.onRecordFinished(audioPath, duration);
      }
    });
  }

  @Override
  public void onPrepared() {
    // The record button is hidden while audio plays, so recording cannot start over playback.
    super.onPrepared();
    toggleAnimation(true);
    setRecordButtonVisible(false);
  }

  @Override
  public void onCompletion() {
    super.onCompletion();
    toggleAnimation(false);
    setRecordButtonVisible(true);
    // In self mode each finished recording chains to the next one; after the last one the
    // presenter switches the self button back to its idle icon.
    if (mPresenter != null && selfMode) {
      mPresenter.playNextRecording();
    }
  }

  @Override
  public void onError(String msg) {
    // A playback error is handled like a completion, so one unplayable recording does not stall
    // the self-mode chain.
    super.onError(msg);
    toggleAnimation(false);
    setRecordButtonVisible(true);
    if (mPresenter != null && selfMode) {
      mPresenter.playNextRecording();
    }
  }

  private void setRecordButtonVisible(boolean visible) {
    // INVISIBLE keeps the button's layout space, whereas hideRecordingUi uses GONE once grading is
    // over.
    recordButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Only reference playback is shown by this animation; stopping also selects frame 0 so the
   * button rests on its first frame.
   */
  public void toggleAnimation(boolean start) {
    if (!selfMode) {
      if (start) {
        playAnimation.start();
      } else if (playAnimation.isRunning()) {
        playAnimation.stop();
        playAnimation.selectDrawable(0);
      }
    }
  }

  @Override
  public void initData(Bundle savedInstanceState) {

  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    // If nothing is playing, the play button starts the reference audio. If audio is playing, the
    // click stops it; when that audio was the self-mode chain, it also switches straight to
    // reference playback.
    if (v.getId() == R.id.read_iv_play) {
      if (!playUtils.isPlaying()) {
        selfMode = false;
        mPresenter.onPlayStateChanged(false);
      } else {
        playUtils.reset();
        toggleAnimation(false);
        setRecordButtonVisible(true);
        if (selfMode) {
          updateSelfButton(false);
          selfMode = false;
          mPresenter.onPlayStateChanged(false);
        }
      }
    } else if (v.getId() == R.id.read_iv_self) {
      // The self button mirrors the play button: when idle it starts the recordings from the first
      // one, though the presenter plays nothing if none exist. Stopping reference audio switches
      // to the recordings, while stopping recordings just stops them.
      if (!playUtils.isPlaying()) {
        selfMode = true;
        mPresenter.onPlayStateChanged(true);
      } else {
        playUtils.reset();
        updateSelfButton(false);
        setRecordButtonVisible(true);
        if (!selfMode) {
          toggleAnimation(false);
          selfMode = true;
          mPresenter.onPlayStateChanged(true);
        }
      }
    }
  }

  @Override
  public void highlightSentence(String content, int offset, int length) {
    SpannableStringBuilder builder = new SpannableStringBuilder(content);
    ForegroundColorSpan orangeSpan = new ForegroundColorSpan(
        ContextCompat.getColor(mContext, R.color.app_orange_text));

    builder.setSpan(orangeSpan, offset, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    if (length < content.length()) {
      ForegroundColorSpan blackSpan;
      blackSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.app_translate));
      // Text after the current sentence gets the app_translate colour, while text before the
      // offset gets no span and keeps the view's default colour.
      builder.setSpan(blackSpan, length, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }
    contentView.setText(builder);
    recordButton.setVisibility(View.VISIBLE);
    // The self icon is refreshed because the previous sentence's recording may have just made
    // hasRecordings true.
    updateSelfButton(false);
  }

  @Override
  public void playAudio(String path) {
    setRecordButtonVisible(false);
    playUtils.play(path);
  }

  @Override
  public void showEvaluation(boolean isPass) {
    // Any running playback is stopped first, so the result tone and colour are not mixed with
    // ongoing audio.
    resumePlayback();
    hideRecordingUi();
    playWarningTone(isPass);
    selfButton.setBackgroundResource(
        isPass ? R.drawable.curriculum_layer_circle_read_green
            : R.drawable.curriculum_layer_circle_read_red);
  }

  private void hideRecordingUi() {
    recordButton.setVisibility(View.GONE);
    // Both buttons are disabled for good, because the presenter closes the screen after submitting
    // the result.
    playButton.setEnabled(false);
    selfButton.setEnabled(false);
  }

  /**
   * Despite its name, this method only stops playback that is running and restores the idle state
   * of whichever button was driving it.
   */
  private void resumePlayback() {
    if (playUtils.isPlaying()) {
      playUtils.reset();
      if (!selfMode) {
        toggleAnimation(false);
      } else {
        updateSelfButton(false);
      }
      setRecordButtonVisible(true);
    }
  }

  @Override
  public void showClassInfo(ClassInfoBean.BodyBean bean) {
    // This only sets the result for the caller; the presenter calls killMyself right afterwards to
    // close the screen.
    Intent intent = new Intent();
    intent.putExtra("class_info", bean);
    setResult(Activity.RESULT_OK, intent);
  }

  @Override
  public void updateSelfButton(boolean isPlaying) {
    // The self button has three states: an orange circle when there are no recordings, a stop icon
    // while recordings play, and a play icon when recordings exist but are idle.
    selfButton.setBackgroundResource(
        mPresenter.hasRecordings() ? isPlaying ? R.drawable.curriculum_layer_circle_read_stop
            : R.drawable.curriculum_layer_circle_read_play
            : R.drawable.curriculum_shape_circle_orange);
  }
}
