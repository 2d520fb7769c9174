/*
 * Runs the free repeat-after-me screen, where the child hears an element's audio, sees its text
 * and picture, and records an attempt to be scored. setupActivityComponent builds the presenter
 * and wires the record button so each finished recording goes to mPresenter.onRecordResult. The
 * presenter then drives the screen through the View2 callbacks. Playback callbacks start and stop
 * the text's frame animation and hide the record button while audio plays. iconSize is set by
 * setSentenceMode and read by showElement, so the mode must be set before the first element is
 * shown.
 */
package com.fenrorex.educate.children.curriculum.activity.repeat;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.activity.CurriculumMVPActivity;

import educate.fenrorex.common.bean.ClassInfoBean;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.util.LogUtils;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.widget.TailIconTextView;
import educate.dosmono.common.widget.audiorecord.RecordAudioButton;

/**
 * 文件描述：自由跟读页
 */
public class RepeatActivity extends CurriculumMVPActivity<RepeatPresenter> implements RepeatContract.View2 {

    /**
     * Stays 0 until setSentenceMode runs; showElement uses it both as the icon's size and to pick
     * the drawable, where 60 selects the small play animation and any other value the big one.
     */
    private int iconSize;

    private RelativeLayout rootLayout;
    private TailIconTextView textView;
    private ImageView pictureView;
    private RecordAudioButton recordButton;
    private ImageView yesIcon;
    private ImageView noIcon;

    private io.reactivex.disposables.Disposable disposable;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.curriculum_activity_repeat;
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupActivityComponent() {
        mPresenter = new RepeatPresenter(this, this);
        rootLayout = findViewById(R.id.repeat_rl_layout);
        textView = findViewById(R.id.repeat_tv_text);
        pictureView = findViewById(R.id.repeat_iv_pic);
        recordButton = findViewById(R.id.repeat_btn_record);
        yesIcon = findViewById(R.id.repeat_iv_yes);
        noIcon = findViewById(R.id.repeat_iv_no);

        textView.setOnClickListener(this);

        // 20 is the word-mode limit; setSentenceMode replaces it with 40 for sentences.
        recordButton.setMaxRecordTime(20);
        recordButton.setRemainedTime(10);
        recordButton.setMinRecordTime(1000);
        // Any recorder error code is reported to the child as a network error. A finished
        // recording is passed with its duration to the presenter for scoring.
        recordButton.initRecorder(0, new RecordAudioButton.RecordCallback() {
            @Override
            public void onError(int code) {
                showMessage(R.string.error_network);
                LogUtils.e("RecordAudioModel  onRecognizerError：" + code);
            }

            @Override
            public void onRecorded(String path, int duration) {
                mPresenter.onRecordResult(path, duration);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        setPlaying(true);
        setRecordVisible(false);
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        setPlaying(false);
        setRecordVisible(true);
    }

    /**
     * A playback failure is handled like completion, so the child can still record.
     */
    @Override
    public void onError(String type) {
        super.onError(type);
        setPlaying(false);
        setRecordVisible(true);
    }

    /**
     * Without a connection every click stops here with a message; only a tap on the text replays
     * the audio.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (!NetworkUtils2.isNetworkConnected(mContext)) {
            showMessage(R.string.error_network);
            return;
        }
        if (v.getId() == R.id.repeat_tv_text) {
            mPresenter.replayAudio();
        }
    }

    /**
     * Sentence mode uses smaller text (20 vs 33), a smaller icon (60 vs 90) and a longer recording
     * limit (40 vs 20).
     */
    @Override
    public void setSentenceMode(boolean isSentence) {
        textView.setTextSize(isSentence ? 20 : 33);
        iconSize = isSentence ? 60 : 90;
        recordButton.setMaxRecordTime(isSentence ? 40 : 20);
    }

    @Override
    public void showElement(ClassInfoBean.BodyBean.ElementInfoBean element) {
        textView.setEnabled(true);
        rootLayout.setVisibility(View.VISIBLE);
        textView.setIconText(element.getElement(), ContextCompat.getDrawable(mContext, iconSize == 60 ? R.drawable.curriculum_anim_play : R.drawable.curriculum_anim_play_big),
                iconSize, iconSize);
        ImageLoaderUtil.displayImage(this, element.getPicture(), pictureView);
    }

    @Override
    public void playAudio(String filename) {
        playUtils.play(filename);
    }

    /**
     * The record button and the replay tap stay usable only after a failed attempt with chances
     * left. For example, (false, 2) keeps them, while a pass or (false, 0) locks them until the
     * next element is shown.
     */
    @Override
    public void showResult(boolean passSign, int remainedTime) {
        setRecordVisible(remainedTime > 0 && !passSign);
        textView.setEnabled(remainedTime > 0 && !passSign);
        ImageView iconView = passSign ? yesIcon : noIcon;
        // Fades the tick or cross in and out over 2000 ms, the same delay the presenter waits
        // before acting on the result.
        ObjectAnimator animator = ObjectAnimator.ofFloat(iconView, "alpha", 0f, 1f, 0f);
        animator.setDuration(2000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        playWarningTone(passSign);
    }

    /**
     * Only sets the result; the presenter closes the screen with a separate killMyself call.
     */
    @Override
    public void finishWithResult(ClassInfoBean.BodyBean result) {
        Intent data = new Intent();
        data.putExtra("class_info", result);
        setResult(RESULT_OK, data);
    }

    public void setPlaying(boolean playing) {
        if (playing) {
            textView.startFrameAnimation();
        } else {
            textView.stopFrameAnimation();
        }
    }

    private void setRecordVisible(boolean visible) {
        if (visible) {
            recordButton.setVisibility(View.VISIBLE);
        } else {
            recordButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null && disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }
}
