/*
 * Runs a listening quiz screen: audio plays for each element and the child taps one of two
 * pictures. The presenter feeds elements through showElements and playAudio. The activity places
 * the correct picture on side A or B at random and keeps that side in answerIndex. On a tap it
 * flashes a tick or cross overlay, plays a tone and asks the presenter to score the answer two
 * seconds later, while base-class playback callbacks drive the play button's frame animation and
 * report the end of audio to the presenter.
 */
package com.fenrorex.educate.children.curriculum.activity.hearing;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.activity.CurriculumMVPActivity;

import educate.fenrorex.common.bean.ClassInfoBean;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.util.DateUtil;
import educate.fenrorex.common.util.NetworkUtils2;

public class HearingActivity extends CurriculumMVPActivity<HearingPresenter> implements HearingContract.HearingViewContract {

    private ImageView playButton;
    private ImageView picA;
    private ImageView yesA;
    private ImageView noA;
    private ImageView picB;
    private ImageView yesB;
    private ImageView noB;
    private AnimationDrawable playAnimation;
    private int answerIndex;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.curriculum_activity_hearing;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new HearingPresenter(this, this);
        playButton = findViewById(R.id.hearing_iv_play);
        picA = findViewById(R.id.hearing_iv_pic_a);
        yesA = findViewById(R.id.hearing_iv_yes_a);
        noA = findViewById(R.id.hearing_iv_no_a);
        picB = findViewById(R.id.hearing_iv_pic_b);
        yesB = findViewById(R.id.hearing_iv_yes_b);
        noB = findViewById(R.id.hearing_iv_no_b);
        // The play button's background in this layout must be an AnimationDrawable, or this cast
        // throws; setPlaying relies on the field being set here.
        playAnimation = (AnimationDrawable) playButton.getBackground();
        playButton.setOnClickListener(this);
        findViewById(R.id.hearing_rl_a).setOnClickListener(this);
        findViewById(R.id.hearing_rl_b).setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        setPlaying(true);
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        setPlaying(false);
        // Reporting the end lets the presenter schedule its single automatic replay after the
        // first playback; errors take the same path so a failed clip does not stall the element.
        if (mPresenter != null) {
            mPresenter.onAudioFinished();
        }
    }

    @Override
    public void onError(String err) {
        super.onError(err);
        setPlaying(false);
        if (mPresenter != null) {
            mPresenter.onAudioFinished();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        boolean isCorrect;
        // Every tap, answers included, is refused with a message while offline, so no answer is
        // scored without a network.
        if (!NetworkUtils2.isNetworkConnected(mContext)) {
            showMessage(R.string.error_network);
        } else {
            if (v.getId() == R.id.hearing_iv_play) {
                mPresenter.replayAudio();
            } else if (v.getId() == R.id.hearing_rl_a) {
                // ignore taps while the previous answer is still being shown
                if (!DateUtil.isWithinInterval(2100)) {
                    // answerIndex 0 means the correct picture sits on side A; with answerIndex 1,
                    // a tap here gives isCorrect false and flashes noA.
                    isCorrect = (answerIndex == 0);
                    flashAnswer(isCorrect ? yesA : noA, isCorrect);
                    mPresenter.scheduleAnswer(isCorrect);
                }
            } else if (v.getId() == R.id.hearing_rl_b) {
                if (!DateUtil.isWithinInterval(2100)) {
                    isCorrect = (answerIndex == 1);
                    flashAnswer(isCorrect ? yesB : noB, isCorrect);
                    mPresenter.scheduleAnswer(isCorrect);
                }
            }
        }
    }

    /**
     * Stops the play animation, then fades the overlay from invisible to visible and back over
     * 2000 ms, the same delay the presenter waits before acting on the answer.
     */
    private void flashAnswer(ImageView iv, boolean isAnswerRight) {
        setPlaying(false);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(iv, "alpha", 0.0f, 1.0f, 0.0f);
        alpha.setDuration(2000);
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.start();
        playWarningTone(isAnswerRight);
    }

    @Override
    public void showElements(ClassInfoBean.BodyBean.ElementInfoBean info) {
        // pick at random which side shows the correct picture
        answerIndex = (int) (System.currentTimeMillis() % 2);
        // An even millisecond count puts the element's main picture on A and the backup on B; an
        // odd count swaps them.
        ImageLoaderUtil.displayImage(this, answerIndex == 0 ? info.getPicture() : info.getBackupPicture(), picA);
        ImageLoaderUtil.displayImage(this, answerIndex == 0 ? info.getBackupPicture() : info.getPicture(), picB);
    }

    @Override
    public void playAudio(String url) {
        playUtils.play(url);
    }

    @Override
    public void finishWithClassInfo(ClassInfoBean.BodyBean info) {
        // Only sets the result; closing the screen is left to the presenter's following killMyself
        // call.
        Intent intent = new Intent();
        intent.putExtra("class_info", info);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Stopping also rewinds to frame 0 so the button shows its idle frame.
     */
    private void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            playAnimation.start();
        } else if (playAnimation.isRunning()) {
            playAnimation.stop();
            playAnimation.selectDrawable(0);
        }
    }
}
