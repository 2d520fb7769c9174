/*
 * Shows one pronunciation element at a time in four on-screen slots (head word, left and right
 * phonetic symbols, foot word) and mirrors the presenter's step number in the UI. The presenter
 * drives the lesson by calling playStage, which stores the step in stage, plays the audio through
 * the inherited playUtils and highlights the matching slot. The playback callbacks then animate
 * that slot's speaker and hand control back through advanceStep. Recordings from RecordAudioButton
 * go to the presenter, which answers with showResult and finally finishWithBody. The stage field
 * is shared by playAnimation, updatePlayButtons and setRecordVisible, so playStage must set it
 * before they run.
 */
package com.fenrorex.educate.children.curriculum.activity.pronunciation;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.activity.CurriculumMVPActivity;

import educate.fenrorex.common.bean.ClassInfoBean;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.util.LogUtils;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.widget.audiorecord.RecordAudioButton;

import java.util.List;

/**
 * Stage values map to slots: 0 and 1 to the head word, 2 to the left symbol, 3 to the right symbol
 * and 4 to the foot word; any other value matches no slot in the stage checks below.
 */
public class PronunciationActivity extends CurriculumMVPActivity<PronunciationPresenter>
        implements PronunciationContract.ViewContract {

    private RelativeLayout headLayout;
    private TextView headWordView;
    private ImageView headPlayView;

    private ImageView pictureView;
    private ImageView headShadowView;

    // mark
    private LinearLayout markLayout;
    private TextView leftWordView;
    private ImageView leftPlayView;
    private ImageView leftShadowView;

    private TextView rightWordView;
    private ImageView rightPlayView;
    private ImageView rightShadowView;

    // foot
    private RelativeLayout footLayout;
    private TextView footWordView;
    private ImageView footPlayView;
    private ImageView footShadowView;

    private ImageView yesView;
    private ImageView noView;

    private RecordAudioButton recordButton;

    /**
     * Speaker animations taken from each play view's background; only the one matching stage is
     * started or stopped.
     */
    private AnimationDrawable headAnimation;
    private AnimationDrawable leftAnimation;
    private AnimationDrawable rightAnimation;
    private AnimationDrawable footAnimation;

    /**
     * Last step passed to playStage; it stays 0 until the first audio plays.
     */
    private int stage;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.curriculum_activity_pronunciation;
    }

    @Override
    public int initTitleRes() {
        return R.string.pronunciation_title;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupActivityComponent() {
        // The presenter is created here, so it exists before initData and before any click or
        // record callback reaches it.
        mPresenter = new PronunciationPresenter(this, this);

        headLayout = findViewById(R.id.pronunciation_rl_head);
        headWordView = findViewById(R.id.pronunciation_tv_word_head);
        headPlayView = findViewById(R.id.pronunciation_iv_play_head);

        pictureView = findViewById(R.id.pronunciation_iv_pic);
        headShadowView = findViewById(R.id.pronunciation_iv_shadow_head);

        markLayout = findViewById(R.id.pronunciation_ll_mark);

        leftWordView = findViewById(R.id.pronunciation_tv_word_left);
        leftPlayView = findViewById(R.id.pronunciation_iv_play_left);
        leftShadowView = findViewById(R.id.pronunciation_iv_shadow_left);

        rightWordView = findViewById(R.id.pronunciation_tv_word_right);
        rightPlayView = findViewById(R.id.pronunciation_iv_play_right);
        rightShadowView = findViewById(R.id.pronunciation_iv_shadow_right);

        footLayout = findViewById(R.id.pronunciation_rl_foot);
        footWordView = findViewById(R.id.pronunciation_tv_word_foot);
        footPlayView = findViewById(R.id.pronunciation_iv_play_foot);
        footShadowView = findViewById(R.id.pronunciation_iv_shadow_foot);

        yesView = findViewById(R.id.pronunciation_iv_yes);
        noView = findViewById(R.id.pronunciation_iv_no);

        recordButton = findViewById(R.id.pronunciation_btn_record);

        // Each cast requires the play view's background to be an AnimationDrawable; any other
        // drawable makes setup fail with ClassCastException.
        headAnimation = (AnimationDrawable) headPlayView.getBackground();
        leftAnimation = (AnimationDrawable) leftPlayView.getBackground();
        rightAnimation = (AnimationDrawable) rightPlayView.getBackground();
        footAnimation = (AnimationDrawable) footPlayView.getBackground();

        // The head play view gets no click listener, so only the left, right and foot speakers can
        // trigger a replay.
        leftPlayView.setOnClickListener(this);
        rightPlayView.setOnClickListener(this);
        footPlayView.setOnClickListener(this);

        // Limits are passed as given; the minimum is a long while the other two are ints, and
        // their units are set by RecordAudioButton.
        recordButton.setMaxRecordTime(20);
        recordButton.setRemainedTime(10);
        recordButton.setMinRecordTime(1000L);
        recordButton.initRecorder(0, new RecordAudioButton.RecordCallback() {
            @Override
            public void onError(int e) {
                showMessage(R.string.error_network);
                LogUtils.e("RecordAudioModel  onRecognizerError：" + e);
            }

            @Override
            public void onRecorded(String filePath, int duration) {
                // Every finished recording goes to the presenter, which decides by its own step
                // whether it is scored or just advances the lesson.
                mPresenter.onRecordFinished(filePath, duration);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // empty
    }

    @Override
    public void onPrepared() {
        // Starts the current slot's animation and hides the recorder so the learner cannot record
        // over the prompt.
        super.onPrepared();
        playAnimation(true);
        setRecordVisible(false);
    }

    @Override
    public void onCompletion() {
        // Stops the animation, shows the recorder if stage is 2 to 4, and asks the presenter to
        // move on; advanceStep(false) only moves steps 0 and 1, so later steps wait for a
        // recording.
        super.onCompletion();
        playAnimation(false);
        setRecordVisible(true);
        if (mPresenter != null) mPresenter.advanceStep(false);
    }

    @Override
    public void onError(String error) {
        // A failed playback is handled like a finished one, so the lesson keeps moving instead of
        // stopping on a broken audio file.
        super.onError(error);
        playAnimation(false);
        setRecordVisible(true);
        if (mPresenter != null) mPresenter.advanceStep(false);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Offline, replays are refused with the network message before any presenter call.
        if (!NetworkUtils2.isNetworkConnected(mContext)) {
            showMessage(R.string.error_network);
            return;
        }

        // All three branches replay the presenter's current step, so the sound depends on that
        // step, not on the button; updatePlayButtons enables only the current step's button
        // anyway.
        if (view.getId() == R.id.pronunciation_iv_play_left) {
            mPresenter.replay();
        } else if (view.getId() == R.id.pronunciation_iv_play_right) {
            mPresenter.replay();
        } else if (view.getId() == R.id.pronunciation_iv_play_foot) {
            mPresenter.replay();
        }
    }

    @Override
    public void showElement(ClassInfoBean.BodyBean.ElementInfoBean element) {
        // Head and foot are always shown; the symbol row is shown only for exactly two phonetic
        // symbols, e.g. three symbols leave it INVISIBLE so the layout keeps its space.
        headLayout.setVisibility(View.VISIBLE);
        footLayout.setVisibility(View.VISIBLE);

        ImageLoaderUtil.displayImage(this, element.getPicture(), pictureView);
        headWordView.setText(element.getElement());
        footWordView.setText(element.getElement());

        List<ClassInfoBean.BodyBean.ElementInfoBean.ElementPhoneticSymbolBean> symbols
                = element.getElementPhoneticSymbol();
        if (symbols != null && symbols.size() == 2) {
            markLayout.setVisibility(View.VISIBLE);
            leftWordView.setText(symbols.get(0).getElement());
            rightWordView.setText(symbols.get(1).getElement());
        } else {
            markLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void playStage(String path, int step) {
        // stage is set before playing because onPrepared and updatePlayButtons read it to choose
        // the slot.
        stage = step;
        playUtils.play(path);
        updatePlayButtons();
    }

    /**
     * Removes the shadow over the active slot, covers the others and enables only the active
     * slot's play button; stages 0 and 1 enable none, and any other value changes nothing.
     */
    private void updatePlayButtons() {
        if (stage == 0 || stage == 1) {
            headShadowView.setVisibility(View.GONE);
            leftShadowView.setVisibility(View.VISIBLE);
            rightShadowView.setVisibility(View.VISIBLE);
            footShadowView.setVisibility(View.VISIBLE);

            leftPlayView.setEnabled(false);
            rightPlayView.setEnabled(false);
            footPlayView.setEnabled(false);
        } else if (stage == 2) {
            leftShadowView.setVisibility(View.GONE);
            headShadowView.setVisibility(View.VISIBLE);
            rightShadowView.setVisibility(View.VISIBLE);
            footShadowView.setVisibility(View.VISIBLE);

            leftPlayView.setEnabled(true);
            rightPlayView.setEnabled(false);
            footPlayView.setEnabled(false);
        } else if (stage == 3) {
            rightShadowView.setVisibility(View.GONE);
            headShadowView.setVisibility(View.VISIBLE);
            leftShadowView.setVisibility(View.VISIBLE);
            footShadowView.setVisibility(View.VISIBLE);

            rightPlayView.setEnabled(true);
            leftPlayView.setEnabled(false);
            footPlayView.setEnabled(false);
        } else if (stage == 4) {
            footShadowView.setVisibility(View.GONE);
            headShadowView.setVisibility(View.VISIBLE);
            leftShadowView.setVisibility(View.VISIBLE);
            rightShadowView.setVisibility(View.VISIBLE);

            footPlayView.setEnabled(true);
            leftPlayView.setEnabled(false);
            rightPlayView.setEnabled(false);
        }
    }

    @Override
    public void showResult(boolean passed, int remainingTries) {
        // The recorder returns only for another try: a pass or zero remaining tries hides it, and
        // setRecordVisible still requires stage 2 to 4.
        setRecordVisible(remainingTries > 0 && !passed);

        ImageView flashView = passed ? yesView : noView;
        // The yes or no mark fades in and out over 2000 ms, the same delay the presenter waits
        // before acting on the result.
        ObjectAnimator background = ObjectAnimator.ofFloat(flashView, "alpha", 0.f, 1.f, 0.f);
        background.setDuration(2000);
        background.setInterpolator(new DecelerateInterpolator());
        background.start();

        playWarningTone(passed);
    }

    @Override
    public void finishWithBody(ClassInfoBean.BodyBean body) {
        // Only sets the activity result with the body under class_info; the presenter closes the
        // screen afterwards with killMyself.
        Intent data = new Intent();
        data.putExtra("class_info", body);
        setResult(RESULT_OK, data);
    }

    /**
     * Picks the animation for the current stage; stopping happens only if it is running, then
     * frame 0 is selected so the speaker shows its first image again.
     */
    private void playAnimation(boolean start) {
        AnimationDrawable animation = null;
        if (stage == 0 || stage == 1) {
            animation = headAnimation;
        } else if (stage == 2) {
            animation = leftAnimation;
        } else if (stage == 3) {
            animation = rightAnimation;
        } else if (stage == 4) {
            animation = footAnimation;
        }

        if (animation != null) {
            if (start) animation.start();
            else if (animation.isRunning()) {
                animation.stop();
                animation.selectDrawable(0);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the layout from shifting; e.g. visible true at stage 1
     * still hides it, since steps 0 and 1 only play the word.
     */
    private void setRecordVisible(boolean visible) {
        if (visible && (stage == 2 || stage == 3 || stage == 4)) {
            recordButton.setVisibility(View.VISIBLE);
        } else {
            recordButton.setVisibility(View.INVISIBLE);
        }
    }

}
